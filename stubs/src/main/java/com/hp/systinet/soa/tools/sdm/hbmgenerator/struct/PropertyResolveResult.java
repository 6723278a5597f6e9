// Stand-in for the host's table mapping: where the sub-properties of a complex property are stored.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;

/**
 * Field mapping tree of a complex property, with the property's own table node when it has one.
 */
public class PropertyResolveResult {

    /**
     * One named node per sub-property.
     */
    private final NamedSubTree<FieldMappingInfo> fieldMappingTree;

    /**
     * Table holding the property, null for a mapping without a property table.
     */
    private final AnonymousTableMappingNode tableNode;

    public PropertyResolveResult(NamedSubTree<FieldMappingInfo> fieldMappingTree) {
        this(fieldMappingTree, null);
    }

    public PropertyResolveResult(NamedSubTree<FieldMappingInfo> fieldMappingTree, AnonymousTableMappingNode tableNode) {
        this.fieldMappingTree = fieldMappingTree;
        this.tableNode = tableNode;
    }

    public NamedSubTree<FieldMappingInfo> getFieldMappingTree() {
        return fieldMappingTree;
    }

    public AnonymousTableMappingNode getTableNode() {
        return tableNode;
    }
}
