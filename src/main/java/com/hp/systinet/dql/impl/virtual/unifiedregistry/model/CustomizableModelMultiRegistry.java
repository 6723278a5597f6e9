/*
 * Provides artifact, property and property-group lookups over a private, editable copy of a
 * metadata model. The constructor fills `cm` in one of two ways: it clones the model of a
 * predecessor that exposes one of these registries, or it copies the predecessor's three
 * registries. It then calls the subclass's `edit()` to change that copy. Lookups return small
 * delegate objects that read from `cm.modelCache`. Any cross-reference they follow (parent,
 * children, inverse, groups) goes back through this registry's caching getters, so related
 * descriptors resolve against the same edited model and reuse the same delegate instances.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.model;

import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.collection.FilterCollection;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.UnifiedRegistryLayer;
import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply only `edit()`. All registry methods are answered from `cm` once construction
 * has finished.
 */
public abstract class CustomizableModelMultiRegistry implements ArtifactRegistry, PropertyRegistry, PropertyGroupRegistry {

    protected UnifiedRegistryLayer predecessor;
    /**
     * Model read by every delegate. It is replaced by a clone or a copy in the constructor before
     * `edit()` runs.
     */
    protected CustomizableModel cm;
    
    /**
     * Use the predecessor registry to get the original model
     * Call edit() to modify the model
     * Use this as a registry
     *
     * @param predecessor
     */
    public CustomizableModelMultiRegistry(UnifiedRegistryLayer predecessor) {
        this.predecessor = predecessor;
        // A fresh model is created first. In the getter branch it is discarded and replaced by the
        // clone.
        cm = new CustomizableModel();
        // When the predecessor is itself backed by one of these registries, its model has already
        // been through its own `edit()`. Cloning it lets this layer's edits stack on top of the
        // predecessor's instead of starting again from the raw registries.
        if (predecessor instanceof CustomizableModelMultiRegistryGetter) {
            try {
                cm = (CustomizableModel) ((CustomizableModelMultiRegistryGetter) predecessor).getCustomizableModelMultiRegistry().cm.clone();
            } catch (CloneNotSupportedException e) {
                // The checked exception is wrapped so the constructor declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        } else {
            cm.copyModelFromRegistries(predecessor.getArtifactRegistry(), predecessor.getPropertyRegistry(), predecessor.getPropertyGroupRegistry());
        }
        // `edit()` runs inside this constructor, after `cm` is set. This class's cache fields are
        // already initialised at that point, but a subclass's own field initialisers have not run
        // yet, so `edit()` must not rely on them.
        edit();
    }


    /**
     * Implementations change `cm`. It is called exactly once per instance, from the constructor.
     */
    public abstract void edit();


    /**
     * Returns the live model, so changes made through it are seen by every delegate that reads
     * `cm`.
     */
    public CustomizableModel getCm() {
        return cm;
    }


    /**
     * Delegates artifact descriptor methods either to self model of delegating registry (for intrinsic properties and hierarchies) / to extended artifact descriptor
     */
    public class ArtifactDescriptorDelegate implements ArtifactDescriptor {

        private String artifactSdmName;
        /**
         * Looked up once, at construction. The outer getters build this delegate only after
         * checking that the name is present in `nameToArtifact`.
         */
        private CustomizableModel.CustomizableArtifactDescriptor artifact;
        public ArtifactDescriptorDelegate(String artifactSdmName) {
            this.artifactSdmName = artifactSdmName;
            artifact = cm.modelCache.nameToArtifact.get(artifactSdmName);
        }
        public boolean isArtifactBase() {
            return artifact.isArtifactBase;
        }
        public boolean isVirtual() {
            return artifact.isVirtual;
        }
        public ArtifactDescriptor getExtendedArtifactDescriptor() {
            // Resolved through the outer caching getter, so repeated calls return the same parent
            // delegate instance.
            return CustomizableModelMultiRegistry.this.getArtifactDescriptor(artifact.primaryParentArtifactName);
        }
        public Set<ArtifactDescriptor> getDirectChildrenArtifacts() {
            return getSomeChildrenArtifacts(true);
        }
        private Set<ArtifactDescriptor> getSomeChildrenArtifacts(boolean direct) {
            // `direct` chooses between the immediate-children map and the transitive one. A name
            // with no entry, such as a leaf artifact, yields an empty set rather than null.
            Set<String> childrenNames = (direct? cm.modelCache.artifactNameToChildrenArtifactNames: cm.modelCache.artifactNameToAllChildrenArtifactNames).get(artifactSdmName);
            HashSet<ArtifactDescriptor> childrenArtifactDescriptors = new HashSet<ArtifactDescriptor>();
            if (childrenNames != null) {
                for (String childName: childrenNames) {
                    childrenArtifactDescriptors.add(getArtifactDescriptor(childName));
                }
            }
            return childrenArtifactDescriptors;
        }
        public Set<ArtifactDescriptor> getChildrenArtifacts() {
            return getSomeChildrenArtifacts(false);
        }
        public String getModelId() {
            return artifact.modelId;
        }
        /**
         * Walks up the primary-parent chain recursively. For example, if X extends Y and Y extends
         * Z, `X.isInstanceOfArtifactSdmType("Z")` checks X, then Y, then Z and returns true. It
         * stops with false at an artifact that has no parent.
         */
        public boolean isInstanceOfArtifactSdmType(final String artifactSdmName) {
            if (this.artifactSdmName.equals(artifactSdmName))
                return true;
            if (artifact.primaryParentArtifactName == null)
                return false;
            return getExtendedArtifactDescriptor().isInstanceOfArtifactSdmType(artifactSdmName);
        }
        /**
         * Same recursive walk as the type check: the group counts if this artifact or any primary
         * ancestor lists it among its own intrinsic groups.
         */
        public boolean includesPropertyGroup(String propertyGroupName) {
            if (artifact.myIntrinsicPropertyGroups.contains(propertyGroupName)) {
                return true;
            }
            if (artifact.primaryParentArtifactName == null)
                return false;
            return getExtendedArtifactDescriptor().includesPropertyGroup(propertyGroupName);
        }
        public String getArtifactSdmName() {
            return artifactSdmName;
        }
        public String getSdmName() {
            return artifactSdmName;
        }
        public boolean isAbstract() {
            return artifact.isAbstract;
        }
        public boolean isDeprecated() {
            return artifact.isDeprecated;
        }

        /**
         * @param propertyName
         * @return null if propertyDescriptor not found
         */
        public PropertyDescriptor getPropertyDescriptor(String propertyName) {
            // Cardinality is stored per artifact. The same property can therefore produce a
            // different cached delegate here than under another artifact or a property group. The
            // first `get` assumes every artifact has a row in this map.
            final Cardinality cardinality = cm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactSdmName).get(propertyName);
            if (cardinality == null) {
                // property not found
                return null;
            }
            return CustomizableModelMultiRegistry.this.getPropertyDescriptorWithCardinality(propertyName, cardinality);
        }

        public boolean isPropertyDefined(String propertyName) {
            return cm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactSdmName).containsKey(propertyName);
        }

        public boolean isIntrinsicPropertyDefined(String propertyName) {
             // Consults only the inheritable intrinsic names. The non-inheritable set is not
             // checked here.
             return cm.modelCache.artifactNameToIntrinsicInheritablePropertyNames.get(artifactSdmName).contains(propertyName);
        }

        /**
         * Each name goes through `getPropertyDescriptor`, which returns null when no cardinality
         * is recorded. Such a name would add a null element to the list.
         */
        protected List<PropertyDescriptor> enumeratePropertiesBasedOnNames(Set<String> names) {
            final ArrayList<PropertyDescriptor> propertyDescriptorArrayList = new ArrayList<PropertyDescriptor>();
            for (String propertyName: names) {
                propertyDescriptorArrayList.add(getPropertyDescriptor(propertyName));
            }
            return propertyDescriptorArrayList;
        }

        public List<PropertyDescriptor> enumerateProperties() {
            // List order follows the iteration order of that map's key set.
            return enumeratePropertiesBasedOnNames(cm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactSdmName).keySet());
        }

        public List<PropertyDescriptor> enumerateIntrinsicProperties() {
            final List<PropertyDescriptor> propertyDescriptorList = enumeratePropertiesBasedOnNames(cm.modelCache.artifactNameToIntrinsicInheritablePropertyNames.get(artifactSdmName));
            // Inheritable intrinsic properties come first, followed by the non-inheritable ones.
            propertyDescriptorList.addAll(enumeratePropertiesBasedOnNames(cm.modelCache.artifactNameToIntrinsicNonInheritablePropertyNames.get(artifactSdmName)));
            return propertyDescriptorList;
        }

        public List<PropertyDescriptor> enumerateRelations() {
            return FilterCollection.filterToArrayList(enumerateProperties(), new Filter<PropertyDescriptor>() {
                public boolean accept(PropertyDescriptor propertyDescriptor) {
                    return propertyDescriptor.isRelationship();
                }
            });
        }

        public List<PropertyDescriptor> enumerateCategories() {
            return FilterCollection.filterToArrayList(enumerateProperties(), new Filter<PropertyDescriptor>() {
                public boolean accept(final PropertyDescriptor propertyDescriptor) {
                    return propertyDescriptor.getPropertyKind() == PropertyKind.CATEGORY;
                }
            });
        }

        public List<PropertyDescriptor> enumerateRelations(final boolean incoming) {
            return FilterCollection.filterToArrayList(enumerateProperties(), new Filter<PropertyDescriptor>() {
                public boolean accept(PropertyDescriptor propertyDescriptor) {
                    // `isIncoming ^ !incoming` keeps relations whose direction matches the flag.
                    // With `incoming` true it reduces to `isIncoming`. With `incoming` false it
                    // reduces to `!isIncoming`, so only outgoing relations remain.
                    return propertyDescriptor.isRelationship() && (propertyDescriptor.isIncomingRelationship() ^ ! incoming);
                }
            });
        }

        /**
         * Walks from this artifact up through its primary parents. Each level's own groups are
         * appended in turn, so the artifact's own groups come first and the root's come last.
         */
        public List<PropertyGroupDescriptor> enumeratePropertyGroups() {
            final ArrayList<PropertyGroupDescriptor> groupDescriptors = new ArrayList<PropertyGroupDescriptor>();
            String tempArtifactName = artifactSdmName;
            while (tempArtifactName != null) {
                final CustomizableModel.CustomizableArtifactDescriptor descriptor = cm.modelCache.nameToArtifact.get(tempArtifactName);
                for (String groupName: descriptor.myIntrinsicPropertyGroups) {
                    groupDescriptors.add(CustomizableModelMultiRegistry.this.getPropertyGroupDescriptor(groupName));
                }
                tempArtifactName = descriptor.primaryParentArtifactName;
            }
            return groupDescriptors;
        }
        public Map<String, String> getAnnotations() {
            // A read-only view: later changes to the underlying map remain visible through it.
            return Collections.unmodifiableMap(artifact.annotations);
        }
         @Override
        public String toString() {
            final String TAB = "    ";

            StringBuilder retValue = new StringBuilder();

            // The `extendedArtifactDescriptor` label prints only the parent's name, not a full
            // descriptor.
            retValue.append("ArtifactDescriptorDelegate ( ")
                .append("name = ").append(this.artifactSdmName).append(TAB)
                .append("extendedArtifactDescriptor = ").append(this.artifact.primaryParentArtifactName).append(TAB)
                .append("isAbstract = ").append(this.artifact.isAbstract).append(TAB)
                .append("propertyDescriptors = ( ");
                for (PropertyDescriptor propertyDescriptor: enumerateProperties()) {
                    retValue.append(propertyDescriptor.getSdmName()).append(", ");
                }
                retValue.append(") propertyGroups = (");
                for (PropertyGroupDescriptor propertyGroupDescriptor: enumeratePropertyGroups()) {
                    retValue.append(propertyGroupDescriptor.getSdmName()).append(", ");
                }

                retValue.append(")")
            ;

            return retValue.toString();
        }

    }


    /**
     * Delegates property metadata to modelcache.
     * Delegates methods for getting the original cardinality to input construction params
     */
    public class PropertyDescriptorDelegate implements PropertyDescriptor {

        private String propertyName;
        /**
         * Comes from the lookup context: the artifact's or group's recorded cardinality. It is
         * null when the property was looked up by name alone.
         */
        private Cardinality cardinality;
        private CustomizableModel.CustomizablePropertyDescriptor propertyDescriptor;
        public PropertyDescriptorDelegate(String propertyName, @Nullable Cardinality cardinality) {
            this.propertyName = propertyName;
            this.cardinality = cardinality;
            // Metadata shared by every delegate of this property, whatever its cardinality.
            this.propertyDescriptor = cm.modelCache.nameToProperty.get(propertyName);
        }

        public boolean couldBeCrossModelRelationship() {
            return this.propertyDescriptor.isCouldBeCrossModelRelationship;
        }

        public String getModelId() {
            return this.propertyDescriptor.modelId;
        }

        public PropertyTypeDescriptor getPropertyTypeDescriptor() {
            return propertyDescriptor.propertyType;
        }

        public PropertyKind getPropertyKind() {
            return propertyDescriptor.propertyKind;
        }

        public String getTaxonomyUri() {
            return propertyDescriptor.taxonomyUri;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getSdmName() {
            return propertyName;
        }

        public Cardinality getPropertyCardinality() {
            return cardinality;
        }

        public boolean isSystemProperty() {
            return propertyDescriptor.isSystem;
        }

        public boolean isDeprecated() {
            return propertyDescriptor.isDeprecated;
        }

        public boolean isRelationship() {
            // A property counts as a relationship exactly when an inverse name is recorded for it.
            return propertyDescriptor.relationPropertyInverseName != null;
        }

        public boolean isIncomingRelationship() {
            return propertyDescriptor.isIncoming;
        }


        public boolean isVirtual() {
            return propertyDescriptor.isVirtual;
        }

        public PropertyDescriptor getInversePropertyDescriptor() {
            // The inverse is looked up with null cardinality because it is not tied to any
            // artifact or group context.
            return CustomizableModelMultiRegistry.this.getPropertyDescriptorWithCardinality(propertyDescriptor.relationPropertyInverseName, null);
        }

        /**
         * Each name is resolved through the outer caching getter. An unknown name adds a null
         * element to the list.
         */
        public List<ArtifactDescriptor> getArtifactDescriptorsForNames(List<String> names) {
            ArrayList<ArtifactDescriptor> artifactDescriptors = new ArrayList<ArtifactDescriptor>();
            for (String artifactName: names) {
                artifactDescriptors.add(CustomizableModelMultiRegistry.this.getArtifactDescriptor(artifactName));
            }
            return artifactDescriptors;
        }

        public List<ArtifactDescriptor> getSourceArtifactDescriptors() {
            return getArtifactDescriptorsForNames(propertyDescriptor.fromArtifactNames);
        }

        public List<ArtifactDescriptor> getTargetArtifactDescriptors() {
            return getArtifactDescriptorsForNames(propertyDescriptor.toArtifactNames);
        }

        public SinglePropertyValue getDefaultValue() {
            return null;
        }

        public MultiplePropertyValue getDefaultMultipleValue() {
            return null;
        }

        public SinglePropertyValue newSingleValue() {
            return null;
        }

        public MultiplePropertyValue newMultiValue() {
            return null;
        }
        public Map<String, String> getAnnotations() {
            return Collections.unmodifiableMap(propertyDescriptor.annotations);
        }
    }


    /**
     * Delegates property group descriptors to modelcache marshalling between Pair(Name, cardinality) and PropertyDescriptor
     */
    public class PropertyGroupDescriptorDelegate implements PropertyGroupDescriptor {
        /**
         * The group's own `(name, cardinality)` pairs are read from its model entry, found once at
         * construction.
         */
        private String propertyGroupName;
        private CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup;

        public PropertyGroupDescriptorDelegate(String propertyGroupName) {
            this.propertyGroupName = propertyGroupName;
            propertyGroup = cm.modelCache.nameToPropertyGroup.get(propertyGroupName);
        }

        public String getName() {
            return propertyGroupName;
        }

        public String getSdmName() {
            return propertyGroupName;
        }

        public java.util.List<PropertyDescriptor> enumerateProperties() {
            final ArrayList<PropertyDescriptor> propertyDescriptorArrayList = new ArrayList<PropertyDescriptor>();
            // Keeps the stored order and each member's cardinality as recorded in the group, so
            // these delegates share cache entries with `getProperty` for the same cardinality.
            for (Pair<String, Cardinality> myPropertyAndCardinality: propertyGroup.myProperties) {
                propertyDescriptorArrayList.add(CustomizableModelMultiRegistry.this.getPropertyDescriptorWithCardinality(myPropertyAndCardinality.getFirst(), myPropertyAndCardinality.getSecond()));
            }
            return propertyDescriptorArrayList;
        }

        public String getModelId() {
            return propertyGroup.modelId;
        }

        public PropertyDescriptor getProperty(String propName) {
            // Uses the per-group name-to-cardinality map rather than scanning `myProperties`. The
            // first `get` assumes the group has an entry in that map.
            final Cardinality cardinality = cm.modelCache.propertyGroupNameToNameToCardinalityMap.get(propertyGroupName).get(propName);
            if (cardinality == null) {
                // property not found
                return null;
            }
            return CustomizableModelMultiRegistry.this.getPropertyDescriptorWithCardinality(propName, cardinality);
        }

        public Class<?> getPropertyGroupClass() {
            return null;
        }

        public PropertyDescriptor getPropertyDescriptor(String propertyName) {
            return getProperty(propertyName);
        }

        public boolean isPropertyDefined(String propertyName) {
            // Defined means a cardinality is recorded for the name in this group.
            return getProperty(propertyName) != null;
        }
    }


    public List<ArtifactDescriptor> enumerateArtifactDescriptors() {
        // Presized to the model's artifact count. Order follows `cm.artifacts`, and each entry
        // comes from the caching getter.
        List<ArtifactDescriptor> artifactDescriptors = new ArrayList<ArtifactDescriptor>(cm.artifacts.size());
        for (CustomizableModel.CustomizableArtifactDescriptor cad: cm.artifacts) {
            artifactDescriptors.add(getArtifactDescriptor(cad.artifactSdmName));
        }
        return artifactDescriptors;
    }

    /**
     * Memoises delegates by artifact name. Misses are not stored, so an unknown name is re-checked
     * against the model on every call.
     */
    protected HashMap<String, ArtifactDescriptor> artifactCache = new HashMap<String, ArtifactDescriptor>();

    /**
     *
     * @param artifactSdmName
     * @return null if artifact not found
     */
    public ArtifactDescriptor getArtifactDescriptor(String artifactSdmName) {
        ArtifactDescriptor result = artifactCache.get(artifactSdmName);
        if (result != null)
            return result;
        if (cm.modelCache.nameToArtifact.containsKey(artifactSdmName)) {
            result = new ArtifactDescriptorDelegate(artifactSdmName);
            artifactCache.put(artifactSdmName, result);
            return result;
        }
        return null;
    }

    /**
     * Builds a new delegate on every call and never touches `artifactCache`.
     */
    public ArtifactDescriptor getArtifactDescriptorNonCaching(String artifactSdmName) {
        if (cm.modelCache.nameToArtifact.containsKey(artifactSdmName)) {
            return new ArtifactDescriptorDelegate(artifactSdmName);
        }
        return null;
    }

    public List<PropertyDescriptor> enumeratePropertyDescriptors() {
        ArrayList<PropertyDescriptor> propertyDescriptorList = new ArrayList<PropertyDescriptor>(cm.properties.size());
        for (CustomizableModel.CustomizablePropertyDescriptor cpd: cm.properties) {
            propertyDescriptorList.add(getPropertyDescriptor(cpd.propertyName));
        }
        return propertyDescriptorList;
    }

    public PropertyDescriptor getPropertyDescriptor(String propertySdmName) {
        // Uses null cardinality, which is a different cache key from any artifact-specific
        // cardinality for the same name.
        return getPropertyDescriptorWithCardinality(propertySdmName, null);
    }


    /**
     * Keyed by name plus cardinality. One property can therefore hold several delegates, for
     * example `(name, null)` from `getPropertyDescriptor` and `(name, c)` from an artifact whose
     * recorded cardinality is `c`.
     */
    protected HashMap<Pair<String, Cardinality>, PropertyDescriptor> propertyCache = new HashMap<Pair<String, Cardinality>, PropertyDescriptor>();

    /**
     * @param propertySdmName
     * @param cardinality may be null
     * @return null if propertyDescriptor not found
     */
    protected PropertyDescriptor getPropertyDescriptorWithCardinality(String propertySdmName, Cardinality cardinality) {
        Pair<String, Cardinality> pair = new Pair(propertySdmName, cardinality);
        PropertyDescriptor result = propertyCache.get(pair);
        if (result != null)
            return  result;
        // Only names present in the model get a delegate. Unknown names return null and are not
        // cached.
        if (cm.modelCache.nameToProperty.containsKey(propertySdmName)) {
            result =  new PropertyDescriptorDelegate(propertySdmName, cardinality);
            propertyCache.put(pair, result);
            return result;
        }
        return null;
    }

    /**
     * @param propertySdmName
     * @param cardinality may be null
     * @return null if propertyDescriptor not found
     */
    protected PropertyDescriptor getPropertyDescriptorNoCaching(String propertySdmName, Cardinality cardinality) {
        // Builds a fresh delegate each call and leaves `propertyCache` untouched.
        if (cm.modelCache.nameToProperty.containsKey(propertySdmName)) {
            return new PropertyDescriptorDelegate(propertySdmName, cardinality);
        }
        return null;
    }


    public List<PropertyGroupDescriptor> enumeratePropertyGroupDescriptors() {
        // Presized to the model's group count. Order follows `cm.propertyGroups`.
        ArrayList<PropertyGroupDescriptor> propertyGroupDescriptorList = new ArrayList<PropertyGroupDescriptor>(cm.propertyGroups.size());
        for (CustomizableModel.CustomizablePropertyGroupDescriptor cpgd: cm.propertyGroups) {
            propertyGroupDescriptorList.add(getPropertyGroupDescriptor(cpgd.groupName));
        }
        return propertyGroupDescriptorList;
    }

    /**
     * Memoises group delegates by name. As with artifacts, misses are not stored.
     */
    protected HashMap<String, PropertyGroupDescriptor> propertyGroupCache = new HashMap<String, PropertyGroupDescriptor>();

    public PropertyGroupDescriptor getPropertyGroupDescriptor(String propertyGroupName) {
        PropertyGroupDescriptor result = propertyGroupCache.get(propertyGroupName);
        if (result != null)
            return result;
        if (cm.modelCache.nameToPropertyGroup.containsKey(propertyGroupName)) {
            result = new PropertyGroupDescriptorDelegate(propertyGroupName);
            propertyGroupCache.put(propertyGroupName, result);
            return result;
        }
        return null;
    }

    /**
     * Builds a fresh delegate each call, bypassing `propertyGroupCache`.
     */
    public PropertyGroupDescriptor getPropertyGroupDescriptorNoCaching(String propertyGroupName) {
        if (cm.modelCache.nameToPropertyGroup.containsKey(propertyGroupName)) {
            return new PropertyGroupDescriptorDelegate(propertyGroupName);
        }
        return null;
    }

    public String getModelId() {
        // Answers from the edited model, not from the predecessor.
        return this.cm.modelId;
    }
}
