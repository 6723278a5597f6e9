// Stand-in for the host's data model: the value of a single-valued property.
package com.hp.systinet.repository.sdm.properties;

/**
 * One value of a property type.
 */
public interface SinglePropertyValue extends PropertyValue {

    Object getValue();
}
