// Stand-in for the host's data model: the plain sub-property descriptor.
package com.hp.systinet.platform.sdm.reflection.properties.impl;

import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

import java.util.Arrays;

/**
 * Sub-property given by its field class, full path, multiplicity, leaf flag and owning type. The
 * parent sub-property is looked up in the owning type by the path without its last element.
 */
public class SubPropertyDescriptorImpl implements SubPropertyDescriptor {

    /**
     * Java class of the field's value (of one element when multiple).
     */
    private final Class<?> fieldClass;

    /**
     * Full path from the type root.
     */
    private final String[] fieldPath;

    /**
     * True when the field holds a list.
     */
    private final boolean multiple;

    /**
     * True when the field has no sub-properties of its own.
     */
    private final boolean leaf;

    /**
     * The type this sub-property belongs to.
     */
    private final PropertyTypeDescriptor parentType;

    public SubPropertyDescriptorImpl(Class<?> fieldClass, String[] fieldPath, boolean multiple, boolean leaf,
                                     PropertyTypeDescriptor parentType) {
        this.fieldClass = fieldClass;
        this.fieldPath = fieldPath;
        this.multiple = multiple;
        this.leaf = leaf;
        this.parentType = parentType;
    }

    public SubPropertyDescriptor getParentSubPropertyDescriptor() {
        if (fieldPath.length == 1) {
            return null;
        }
        return parentType.getSubPropertyDescriptor(Arrays.copyOf(fieldPath, fieldPath.length - 1));
    }

    public PropertyTypeDescriptor getParentPropertyTypeDescriptor() {
        return parentType;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }

    public String[] getFieldPath() {
        return fieldPath;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isLeaf() {
        return leaf;
    }
}
