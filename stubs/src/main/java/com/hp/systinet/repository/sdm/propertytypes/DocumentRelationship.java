// Stand-in for the host's data model: the type class of relationship properties.
package com.hp.systinet.repository.sdm.propertytypes;

/**
 * Marks the relationship property type; relationships are read as sub-properties, never as one value.
 */
public class DocumentRelationship {
}
