// Stand-in for the host's naming strategy trees: the ordered children of a named tree node.
package com.hp.systinet.soa.tools.sdm.namingstrategy.trees;

import java.util.ArrayList;
import java.util.List;

/**
 * Named nodes in insertion order.
 */
public class NamedSubTree<T> {

    /**
     * The nodes, in insertion order.
     */
    private final List<NamedTreeNodeTemplate<T>> subNodes = new ArrayList<NamedTreeNodeTemplate<T>>();

    public List<NamedTreeNodeTemplate<T>> getSubNodes() {
        return subNodes;
    }

    public void addSubNode(NamedTreeNodeTemplate<T> subNode) {
        subNodes.add(subNode);
    }

    /**
     * @return the first node with the name, or null
     */
    public NamedTreeNodeTemplate<T> getSubNode(String name) {
        for (NamedTreeNodeTemplate<T> subNode : subNodes) {
            if (subNode.getNodeName().equals(name)) {
                return subNode;
            }
        }
        return null;
    }
}
