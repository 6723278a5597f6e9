// Stand-in for the host's table mapping: a field stored in one column of its table.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

/**
 * Field stored in a column of the leaf table of its chain.
 */
public class FieldMapping2Column extends FieldMappingInfo {

    /**
     * Column holding the field value.
     */
    private final String columnName;

    public FieldMapping2Column(String fieldName, String className, AnonymousTableMappingNode tableNode, String columnName, boolean multiple) {
        super(fieldName, className, tableNode, multiple);
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
