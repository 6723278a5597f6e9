// Stand-in for the host's data model: the registry of property groups.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;

import java.util.List;

/**
 * Every property group of one model.
 */
public interface PropertyGroupRegistry {

    List<PropertyGroupDescriptor> enumeratePropertyGroupDescriptors();
}
