// Stand-in for the host's table mapping: a field mapping tree node named after its field.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

/**
 * Tree node whose name is the field name of its content.
 */
public class NamedFieldMappingNode extends NamedTreeNodeTemplate<FieldMappingInfo> {

    public NamedFieldMappingNode(FieldMappingInfo info) {
        super(info.getFieldName(), info);
    }
}
