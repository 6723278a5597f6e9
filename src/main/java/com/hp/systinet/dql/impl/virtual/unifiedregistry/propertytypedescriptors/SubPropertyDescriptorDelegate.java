package com.hp.systinet.dql.impl.virtual.unifiedregistry.propertytypedescriptors;

import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

/**
 * Wraps a sub-property descriptor so it reports the given parent type descriptor instead of the
 * one the wrapped descriptor came from.
 */
public class SubPropertyDescriptorDelegate implements SubPropertyDescriptor {

    protected SubPropertyDescriptor target;
    protected PropertyTypeDescriptor parent;

    public SubPropertyDescriptorDelegate(PropertyTypeDescriptor parent, SubPropertyDescriptor target) {
        this.target = target;
        this.parent = parent;
    }

    /**
     * Looks the parent up again by field path in the wrapping parent, so the result belongs to the
     * wrapping tree and not the wrapped one. A top-level sub-property has no parent and gives null.
     */
    public SubPropertyDescriptor getParentSubPropertyDescriptor() {
        SubPropertyDescriptor originalParent = target.getParentSubPropertyDescriptor();
        return originalParent == null ? null : parent.getSubPropertyDescriptor(originalParent.getFieldPath());
    }

    public PropertyTypeDescriptor getParentPropertyTypeDescriptor() {
       return parent;
    }

    public Class getFieldClass() {
        return target.getFieldClass();
    }

    public String[] getFieldPath() {
        return target.getFieldPath();
    }

    public boolean isMultiple() {
        return target.isMultiple();
    }

    public boolean isLeaf() {
        return target.isLeaf();
    }
}
