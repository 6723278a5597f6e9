// Stand-in for the host's data model: the value of a property.
package com.hp.systinet.repository.sdm.properties;

/**
 * Common type of single and multiple property values.
 */
public interface PropertyValue {
}
