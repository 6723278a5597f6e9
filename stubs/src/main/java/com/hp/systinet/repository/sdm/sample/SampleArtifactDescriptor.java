// Stand-in for the host's data model: an artifact type of the sample model.
package com.hp.systinet.repository.sdm.sample;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An artifact type of the sample model, with single inheritance. Its parent must be complete
 * before it is created, because the parent's properties are copied at construction.
 */
public class SampleArtifactDescriptor implements ArtifactDescriptor {

    private final String sdmName;

    /**
     * Null for the root.
     */
    private final SampleArtifactDescriptor parent;

    private final boolean isAbstract;

    /**
     * Properties the artifact declares itself, with their cardinality here.
     */
    private final List<PropertyDescriptor> intrinsicProperties = new ArrayList<PropertyDescriptor>();

    /**
     * Groups the artifact includes itself.
     */
    private final List<PropertyGroupDescriptor> propertyGroups = new ArrayList<PropertyGroupDescriptor>();

    /**
     * Every property in effect by name: inherited, from groups and own.
     */
    private final Map<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();

    /**
     * All descendants; each new artifact adds itself to all of its ancestors.
     */
    private final Set<ArtifactDescriptor> childrenArtifacts = new LinkedHashSet<ArtifactDescriptor>();

    public SampleArtifactDescriptor(String sdmName, SampleArtifactDescriptor parent, boolean isAbstract) {
        this.sdmName = sdmName;
        this.parent = parent;
        this.isAbstract = isAbstract;
        if (parent != null) {
            properties.putAll(parent.properties);
        }
        for (SampleArtifactDescriptor ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
            ancestor.childrenArtifacts.add(this);
        }
    }

    void addPropertyGroup(PropertyGroupDescriptor group) {
        propertyGroups.add(group);
        for (PropertyDescriptor property : group.enumerateProperties()) {
            properties.put(property.getSdmName(), property);
        }
    }

    void addProperty(PropertyDescriptor property) {
        intrinsicProperties.add(property);
        properties.put(property.getSdmName(), property);
    }

    public String getSdmName() {
        return sdmName;
    }

    public boolean isArtifactBase() {
        return parent == null;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isDeprecated() {
        return false;
    }

    public String getModelId() {
        return SampleModelRegistry.MODEL_ID;
    }

    public ArtifactDescriptor getExtendedArtifactDescriptor() {
        return parent;
    }

    public Set<ArtifactDescriptor> getChildrenArtifacts() {
        return Collections.unmodifiableSet(childrenArtifacts);
    }

    public boolean isInstanceOfArtifactSdmType(String artifactSdmName) {
        return sdmName.equals(artifactSdmName) || parent != null && parent.isInstanceOfArtifactSdmType(artifactSdmName);
    }

    public boolean includesPropertyGroup(String groupName) {
        for (PropertyGroupDescriptor group : propertyGroups) {
            if (group.getSdmName().equals(groupName)) {
                return true;
            }
        }
        return parent != null && parent.includesPropertyGroup(groupName);
    }

    public PropertyDescriptor getPropertyDescriptor(String propertyName) {
        return properties.get(propertyName);
    }

    public boolean isPropertyDefined(String propertyName) {
        return properties.containsKey(propertyName);
    }

    public List<PropertyDescriptor> enumerateProperties() {
        return new ArrayList<PropertyDescriptor>(properties.values());
    }

    public List<PropertyDescriptor> enumerateIntrinsicProperties() {
        return new ArrayList<PropertyDescriptor>(intrinsicProperties);
    }

    /**
     * Groups of this artifact first, then those of its ancestors, nearest first.
     */
    public List<PropertyGroupDescriptor> enumeratePropertyGroups() {
        List<PropertyGroupDescriptor> result = new ArrayList<PropertyGroupDescriptor>();
        for (SampleArtifactDescriptor artifact = this; artifact != null; artifact = artifact.parent) {
            result.addAll(artifact.propertyGroups);
        }
        return result;
    }

    public Map<String, String> getAnnotations() {
        return Collections.emptyMap();
    }
}
