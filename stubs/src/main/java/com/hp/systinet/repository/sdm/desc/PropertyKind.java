// Stand-in for the host's data model: the kinds of properties.
package com.hp.systinet.repository.sdm.desc;

/**
 * PRIMITIVE_WRAPPER is a scalar; the other kinds have sub-properties.
 */
public enum PropertyKind {
    PRIMITIVE_WRAPPER,
    GENERAL,
    CATEGORY,
    RELATIONSHIP
}
