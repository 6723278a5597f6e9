// Stand-in for the host's data model: the registry of properties.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.List;

/**
 * Every property of one model, relationship inverses included.
 */
public interface PropertyRegistry {

    /**
     * The listed descriptors carry no cardinality (null); it belongs to an artifact or group.
     */
    List<PropertyDescriptor> enumeratePropertyDescriptors();
}
