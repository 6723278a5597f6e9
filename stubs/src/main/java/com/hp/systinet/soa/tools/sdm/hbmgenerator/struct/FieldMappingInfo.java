// Stand-in for the host's table mapping: where one sub-property (field) of a complex property is stored.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

/**
 * Storage of one field: the leaf of the field's table chain, the field's value class and multiplicity.
 */
public abstract class FieldMappingInfo {

    /**
     * Sub-property name.
     */
    private final String fieldName;

    /**
     * Canonical class name of the field value.
     */
    private final String className;

    /**
     * Leaf of the table chain holding the field.
     */
    private final AnonymousTableMappingNode tableNode;

    /**
     * Whether the field holds several values.
     */
    private final boolean multiple;

    protected FieldMappingInfo(String fieldName, String className, AnonymousTableMappingNode tableNode, boolean multiple) {
        this.fieldName = fieldName;
        this.className = className;
        this.tableNode = tableNode;
        this.multiple = multiple;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getClassName() {
        return className;
    }

    public AnonymousTableMappingNode getTableNode() {
        return tableNode;
    }

    public boolean isMultiple() {
        return multiple;
    }
}
