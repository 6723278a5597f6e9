// Stand-in for the host's data model: the description of one sub-property of a complex type.
package com.hp.systinet.repository.sdm.desc;

/**
 * One field of a complex property type, possibly nested in another sub-property.
 */
public interface SubPropertyDescriptor {

    /**
     * @return the enclosing sub-property, or null at the top level of the type
     */
    SubPropertyDescriptor getParentSubPropertyDescriptor();

    PropertyTypeDescriptor getParentPropertyTypeDescriptor();

    Class<?> getFieldClass();

    /**
     * @return the full path from the type root
     */
    String[] getFieldPath();

    boolean isMultiple();

    boolean isLeaf();
}
