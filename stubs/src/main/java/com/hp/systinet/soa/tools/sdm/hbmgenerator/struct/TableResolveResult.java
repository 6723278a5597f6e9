// Stand-in for the host's table mapping: the table chain of an artifact or primitive property.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

/**
 * Table chain given by its leaf node.
 */
public class TableResolveResult {

    /**
     * Most derived table of the chain.
     */
    private final AnonymousTableMappingNode leafTableNode;

    public TableResolveResult(AnonymousTableMappingNode leafTableNode) {
        this.leafTableNode = leafTableNode;
    }

    public AnonymousTableMappingNode getLeafTableNode() {
        return leafTableNode;
    }
}
