// Stand-in for the host's naming strategy trees: a named tree node with optional content and children.
package com.hp.systinet.soa.tools.sdm.namingstrategy.trees;

/**
 * Named node; its children are created with the first added child.
 */
public class NamedTreeNodeTemplate<T> {

    /**
     * Node name, matched exactly.
     */
    private final String nodeName;

    /**
     * Node content, may be null.
     */
    private final T nodeContent;

    /**
     * Children, null while the node has none.
     */
    private NamedSubTree<T> subNodes;

    public NamedTreeNodeTemplate(String nodeName) {
        this(nodeName, null);
    }

    public NamedTreeNodeTemplate(String nodeName, T nodeContent) {
        this.nodeName = nodeName;
        this.nodeContent = nodeContent;
    }

    public String getNodeName() {
        return nodeName;
    }

    public T getNodeContent() {
        return nodeContent;
    }

    public NamedSubTree<T> getSubNodes() {
        return subNodes;
    }

    public void setSubNodes(NamedSubTree<T> subNodes) {
        this.subNodes = subNodes;
    }

    public void addSubNode(NamedTreeNodeTemplate<T> subNode) {
        if (subNodes == null) {
            subNodes = new NamedSubTree<T>();
        }
        subNodes.addSubNode(subNode);
    }

    /**
     * @return the first child with the name, or null
     */
    public NamedTreeNodeTemplate<T> getSubNode(String name) {
        return subNodes == null ? null : subNodes.getSubNode(name);
    }

    public boolean isLeaf() {
        return subNodes == null || subNodes.getSubNodes().isEmpty();
    }
}
