// Stand-in for the host's table mapping: one node of a table chain, linked upwards to its parent table.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

/**
 * Node of a table chain; the chain is linked from the leaf up to the root.
 */
public class AnonymousTableMappingNode {

    /**
     * The table of this node.
     */
    private final TableMappingInfo nodeContent;

    /**
     * The parent table node, null for the root; returned as the very object given.
     */
    private AnonymousTableMappingNode parentNode;

    public AnonymousTableMappingNode(TableMappingInfo nodeContent) {
        this.nodeContent = nodeContent;
    }

    public AnonymousTableMappingNode(TableMappingInfo nodeContent, AnonymousTableMappingNode parentNode) {
        this.nodeContent = nodeContent;
        this.parentNode = parentNode;
    }

    public TableMappingInfo getNodeContent() {
        return nodeContent;
    }

    public AnonymousTableMappingNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(AnonymousTableMappingNode parentNode) {
        this.parentNode = parentNode;
    }
}
