// Stand-in for the host's data model: the description of one artifact type.
package com.hp.systinet.repository.sdm.desc;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One artifact type: its place in the hierarchy, its property groups and its properties.
 * Property descriptors reached through an artifact carry the artifact's cardinality.
 */
public interface ArtifactDescriptor {

    String getSdmName();

    /**
     * True only for the root of all artifacts.
     */
    boolean isArtifactBase();

    boolean isAbstract();

    boolean isDeprecated();

    String getModelId();

    /**
     * @return the parent artifact, or null for the root
     */
    ArtifactDescriptor getExtendedArtifactDescriptor();

    /**
     * @return all descendants, not only the direct children
     */
    Set<ArtifactDescriptor> getChildrenArtifacts();

    /**
     * True for the artifact itself and each of its ancestors.
     */
    boolean isInstanceOfArtifactSdmType(String artifactSdmName);

    /**
     * True when this artifact or an ancestor includes the group.
     */
    boolean includesPropertyGroup(String groupName);

    /**
     * @return the descriptor with this artifact's cardinality, the same instance on every call, or
     * null when the property is not defined on this artifact
     */
    PropertyDescriptor getPropertyDescriptor(String propertyName);

    boolean isPropertyDefined(String propertyName);

    /**
     * @return own, inherited and group properties
     */
    List<PropertyDescriptor> enumerateProperties();

    /**
     * @return the properties the artifact declares itself
     */
    List<PropertyDescriptor> enumerateIntrinsicProperties();

    /**
     * @return the groups of the artifact and of its ancestors
     */
    List<PropertyGroupDescriptor> enumeratePropertyGroups();

    /**
     * @return never null
     */
    Map<String, String> getAnnotations();
}
