// Stand-in for the host's data model: the registry of property types.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;

/**
 * Property types of one model, looked up by type name (e.g. "text", "category").
 */
public interface PropertyTypeRegistry {

    /**
     * @return null for an unknown type name
     */
    PropertyTypeDescriptor getPropertyTypeDescriptor(String typeName);
}
