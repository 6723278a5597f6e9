/*
 * Adds to AnonymousTableMappingNode a multiple flag, which is false until set, and requires the
 * linked mapping node passed to the constructor to be of this extended type too.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;

/**
 * Extended table mapping node
 */
public class TableMappingNodeExtended extends AnonymousTableMappingNode {

    private boolean multiple;

    public TableMappingNodeExtended(TableMappingInfo tableMappingInfo, TableMappingNodeExtended mappingNode) {
        super(tableMappingInfo, mappingNode);
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }
}
