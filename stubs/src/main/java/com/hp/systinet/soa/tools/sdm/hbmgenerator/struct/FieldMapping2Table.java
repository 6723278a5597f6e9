// Stand-in for the host's table mapping: a structured field whose sub-fields are stored in a table.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

/**
 * Structured field; its sub-fields live in the leaf table of its chain.
 */
public class FieldMapping2Table extends FieldMappingInfo {

    public FieldMapping2Table(String fieldName, String className, AnonymousTableMappingNode tableNode, boolean multiple) {
        super(fieldName, className, tableNode, multiple);
    }
}
