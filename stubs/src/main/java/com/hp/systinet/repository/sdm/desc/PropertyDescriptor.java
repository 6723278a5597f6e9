// Stand-in for the host's data model: the description of one property.
package com.hp.systinet.repository.sdm.desc;

import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.List;
import java.util.Map;

/**
 * One property: its type and kind, the cardinality it has where it was reached, and for a
 * relationship its inverse and the artifacts on both sides.
 */
public interface PropertyDescriptor {

    PropertyTypeDescriptor getPropertyTypeDescriptor();

    PropertyKind getPropertyKind();

    /**
     * Taxonomy of a CATEGORY property; null for other kinds.
     */
    String getTaxonomyUri();

    /**
     * Same value as {@link #getSdmName()}.
     */
    String getPropertyName();

    /**
     * Null when the descriptor was not reached through an artifact or group.
     */
    Cardinality getPropertyCardinality();

    boolean isSystemProperty();

    boolean isDeprecated();

    /**
     * True exactly when the kind is RELATIONSHIP.
     */
    boolean isRelationship();

    /**
     * True on the incoming side of a relationship pair.
     */
    boolean isIncomingRelationship();

    boolean couldBeCrossModelRelationship();

    PropertyDescriptor getInversePropertyDescriptor();

    /**
     * Artifacts declaring the outgoing side of the relationship.
     */
    List<ArtifactDescriptor> getSourceArtifactDescriptors();

    /**
     * Artifacts declaring the incoming side of the relationship.
     */
    List<ArtifactDescriptor> getTargetArtifactDescriptors();

    SinglePropertyValue getDefaultValue();

    MultiplePropertyValue getDefaultMultipleValue();

    SinglePropertyValue newSingleValue();

    MultiplePropertyValue newMultiValue();

    Map<String, String> getAnnotations();

    String getModelId();

    String getSdmName();
}
