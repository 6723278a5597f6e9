/*
 * Holds an editable, in-memory copy of a data model: artifact types, properties and property
 * groups, each kept as a public, mutable descriptor in a list, plus a lookup cache derived from
 * those lists. copyModelFromRegistries fills the lists from the three registries and then rebuilds
 * the cache. clone deep-copies every descriptor and rebuilds the cache for the copy. ModelCache is
 * an inner class that reads the enclosing model's lists once, in its constructor, so it is a
 * snapshot: after any edit to the lists, rebuildCache must run before the cache is read again. The
 * cache derives child and descendant maps, effective property cardinalities along the
 * primary-parent chain, and a per-artifact single/multiple/mixed status that covers the artifact
 * and all of its descendants.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.model;

import com.hp.systinet.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CustomizableModel implements Cloneable {

    /**
     * Artifact types in insertion order. Field initializers run before the constructor body, so
     * this list exists before the first rebuildCache call.
     */
    public ArrayList<CustomizableArtifactDescriptor> artifacts = new ArrayList<CustomizableArtifactDescriptor>();
    /**
     * Left without an initializer and assigned in the constructor. It must be non-null before
     * rebuildCache runs, because the cache iterates it.
     */
    public ArrayList<CustomizablePropertyGroupDescriptor> propertyGroups;
    public ArrayList<CustomizablePropertyDescriptor> properties = new ArrayList<CustomizablePropertyDescriptor>();
    /**
     * Snapshot of derived lookups over the three lists. It is replaced, not updated, by
     * rebuildCache.
     */
    public ModelCache modelCache;
    public String modelId;

    /**
     * Describes one artifact type by name. It refers to parents, properties and groups by name
     * only, so the cache resolves those names through nameToArtifact and nameToPropertyGroup.
     */
    public static class CustomizableArtifactDescriptor implements Cloneable {
        public boolean isAbstract;
        public boolean isArtifactBase;
        public boolean isDeprecated;
        /**
         * Descriptors created directly stay virtual. copyModelFromRegistries sets this to false
         * for every descriptor it builds from a registry.
         */
        public boolean isVirtual = true;

        public String artifactSdmName;
        public HashMap<String, String> annotations;
        /**
         * Null marks a root artifact. The cache's ancestor walk stops at null and groups roots
         * under the null key of the children map.
         */
        public String primaryParentArtifactName;
        public ArrayList<String> secondaryParentArtifactNames;
        /**
         * Pairs of property name and cardinality. Inheritable pairs are merged into the effective
         * cardinality map of every artifact whose primary-parent chain reaches this one.
         * copyModelFromRegistries puts all intrinsic properties here.
         */
        public ArrayList<Pair<String, Cardinality>> myIntrinsicInheritableProperties;
        /**
         * Merged only into this artifact's own effective cardinality map, never into a
         * descendant's.
         */
        public ArrayList<Pair<String, Cardinality>> myIntrinsicNonInheritableProperties;
        /**
         * Group names resolved through nameToPropertyGroup. Each group's properties are inherited
         * along the primary-parent chain, like the inheritable properties.
         */
        public ArrayList<String> myIntrinsicPropertyGroups;
        /**
         * Default model id for descriptors not taken from a registry. copyModelFromRegistries
         * overwrites it with the descriptor's own model id.
         */
        public String modelId = "public";

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // super.clone copies the booleans and strings. Every collection is then rebuilt so the
            // copy never shares a mutable list or map with the original. New Pair objects are
            // made, but the Cardinality references inside them are shared.
            CustomizableArtifactDescriptor cad = (CustomizableArtifactDescriptor) super.clone();
            // ArrayLists need to be cloned explicitly.
            cad.secondaryParentArtifactNames = new ArrayList<String>(secondaryParentArtifactNames);
            cad.myIntrinsicInheritableProperties = new ArrayList<Pair<String, Cardinality>>(
                    myIntrinsicInheritableProperties.size());
            for (Pair<String, Cardinality> myProperty : myIntrinsicInheritableProperties) {
                cad.myIntrinsicInheritableProperties.add(new Pair<String, Cardinality>(myProperty.getFirst(),
                        myProperty.getSecond()));
            }
            cad.myIntrinsicNonInheritableProperties = new ArrayList<Pair<String, Cardinality>>(
                    myIntrinsicNonInheritableProperties.size());
            for (Pair<String, Cardinality> myProperty : myIntrinsicNonInheritableProperties) {
                cad.myIntrinsicNonInheritableProperties.add(new Pair<String, Cardinality>(myProperty.getFirst(),
                        myProperty.getSecond()));
            }
            cad.myIntrinsicPropertyGroups = new ArrayList<String>(myIntrinsicPropertyGroups);
            cad.annotations = new HashMap<String, String>(annotations);
            return cad;
        }

        /**
         * Every collection starts empty and non-null, so clone, toString and the cache code
         * iterate without null checks.
         */
        public CustomizableArtifactDescriptor() {
            secondaryParentArtifactNames = new ArrayList<String>();
            myIntrinsicInheritableProperties = new ArrayList<Pair<String, Cardinality>>();
            myIntrinsicNonInheritableProperties = new ArrayList<Pair<String, Cardinality>>();
            myIntrinsicPropertyGroups = new ArrayList<String>();
            annotations = new HashMap<String, String>();
        }


        @Override
        public String toString() {
            return "CustomizableArtifactDescriptor{" +
                    "artifactSdmName='" + artifactSdmName + '\'' +
                    ", isAbstract=" + isAbstract +
                    ", isArtifactBase=" + isArtifactBase +
                    ", isDeprecated=" + isDeprecated +
                    ", isVirtual=" + isVirtual +
                    ", primaryParentArtifactName='" + primaryParentArtifactName + '\'' +
                    ", secondaryParentArtifactNames=" + secondaryParentArtifactNames +
                    ", myIntrinsicInheritableProperties=" + myIntrinsicInheritableProperties +
                    ", myIntrinsicNonInheritableProperties=" + myIntrinsicNonInheritableProperties +
                    ", myIntrinsicPropertyGroups=" + myIntrinsicPropertyGroups +
                    ", annotations=" + annotations +
                    ", modelId='" + modelId + '\'' +
                    '}';
        }
    }

    /**
     * Describes one property by name. Relationship-specific fields are filled only for the
     * RELATIONSHIP kind, and taxonomyUri only for CATEGORY.
     */
    public static class CustomizablePropertyDescriptor implements Cloneable {
        public String propertyName;
        public PropertyTypeDescriptor propertyType;
        public PropertyKind propertyKind;
        public String taxonomyUri; // needed only when property is category

        public boolean isSystem;
        public boolean isDeprecated;
        public boolean isIncoming;
        public boolean isCouldBeCrossModelRelationship;
        /**
         * Stays true unless copyModelFromRegistries builds the descriptor, in which case it is set
         * to false.
         */
        public boolean isVirtual = true;

        /**
         * Name of the inverse relationship property. copyModelFromRegistries sets it only for
         * relationships, so it is null for every other kind.
         */
        public String relationPropertyInverseName;

        /**
         * Source artifact names of a relationship. The list stays empty for other property kinds.
         */
        public ArrayList<String> fromArtifactNames;
        public ArrayList<String> toArtifactNames;

        public HashMap<String, String> annotations;
        public String modelId = "public";

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // The two name lists and the annotation map are copied so edits to the clone do not
            // reach the original. Type and kind references are shared.
            CustomizablePropertyDescriptor cpd = (CustomizablePropertyDescriptor) super.clone();
            // ArrayLists need to be cloned explicitly.
            cpd.fromArtifactNames = new ArrayList<String>(fromArtifactNames);
            cpd.toArtifactNames = new ArrayList<String>(toArtifactNames);
            cpd.annotations = new HashMap<String, String>(annotations);
            return cpd;
        }

        public CustomizablePropertyDescriptor() {
            fromArtifactNames = new ArrayList<String>();
            toArtifactNames = new ArrayList<String>();
            annotations = new HashMap<String, String>();
        }

        @Override
        public String toString() {
            return "CustomizablePropertyDescriptor{" +
                    "propertyName='" + propertyName + '\'' +
                    ", propertyType=" + propertyType +
                    ", propertyKind=" + propertyKind +
                    ", taxonomyUri='" + taxonomyUri + '\'' +
                    ", isSystem=" + isSystem +
                    ", isDeprecated=" + isDeprecated +
                    ", isIncoming=" + isIncoming +
                    ", isCouldBeCrossModelRelationship=" + isCouldBeCrossModelRelationship +
                    ", isVirtual=" + isVirtual +
                    ", relationPropertyInverseName='" + relationPropertyInverseName + '\'' +
                    ", fromArtifactNames=" + fromArtifactNames +
                    ", toArtifactNames=" + toArtifactNames +
                    ", annotations=" + annotations +
                    ", modelId='" + modelId + '\'' +
                    '}';
        }
    }

    /**
     * Named set of property and cardinality pairs. The cache turns it into a name-to-cardinality
     * map and merges it into artifacts that list the group.
     */
    public static class CustomizablePropertyGroupDescriptor implements Cloneable {
        public String groupName;
        public ArrayList<Pair<String, Cardinality>> myProperties;
        public String modelId = "public";

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Each pair is re-created into a new list, so adding or removing entries on the clone
            // leaves the original untouched.
            CustomizablePropertyGroupDescriptor cpgd = (CustomizablePropertyGroupDescriptor) super.clone();
            cpgd.myProperties = new ArrayList<Pair<String, Cardinality>>(myProperties.size());
            for (Pair<String, Cardinality> myProperty : myProperties) {
                cpgd.myProperties.add(new Pair<String, Cardinality>(myProperty.getFirst(), myProperty.getSecond()));
            }
            return cpgd;
        }

        public CustomizablePropertyGroupDescriptor() {
            myProperties = new ArrayList<Pair<String, Cardinality>>();
        }


        @Override
        public String toString() {
            return "CustomizablePropertyGroupDescriptor{" +
                    "groupName='" + groupName + '\'' +
                    ", myProperties=" + myProperties +
                    ", modelId='" + modelId + '\'' +
                    '}';
        }
    }

    /**
     * Per artifact, each property is classed over the artifact and all its descendants: single if
     * every occurrence is non-multiple, multiple if every occurrence is multiple, and mixed if
     * both occur.
     */
    public enum CardinalityStatus {
        single,
        multiple,
        mixed
    }

    /**
     * Non-static, so new ModelCache() binds to the model instance that creates it and reads that
     * instance's lists. All maps are filled in the constructor and nothing updates them
     * afterwards.
     */
    public class ModelCache {
        public HashMap<String, CustomizableArtifactDescriptor> nameToArtifact;
        /**
         * Direct children keyed by parent name, built from both primary and secondary parents.
         */
        public HashMap<String, Set<String>> artifactNameToChildrenArtifactNames;
        /**
         * Transitive descendants of each artifact, without the artifact itself. Each set comes
         * from a breadth-first walk over the direct-children map.
         */
        public HashMap<String, Set<String>> artifactNameToAllChildrenArtifactNames;

        public HashMap<String, CustomizablePropertyDescriptor> nameToProperty;

        public HashMap<String, CustomizablePropertyGroupDescriptor> nameToPropertyGroup;

        public HashMap<String, Set<String>> artifactNameToIntrinsicInheritablePropertyNames;
        public HashMap<String, Set<String>> artifactNameToIntrinsicNonInheritablePropertyNames;

        /**
         * Effective cardinality per artifact: its own non-inheritable properties, then inheritable
         * properties and group properties from itself and each primary ancestor.
         */
        public HashMap<String, HashMap<String, Cardinality>> artifactNameAndPropertyNameToCardinality;
        /**
         * Group name to a map from property name to cardinality. If a property appears twice in
         * one group, the later pair wins.
         */
        public HashMap<String, HashMap<String, Cardinality>> propertyGroupNameToNameToCardinalityMap;

        // for each artifact name (covering the artifact and all its children) maps property name
        // to its cardinality status: single, multiple or mixed
        public HashMap<String, HashMap<String, CardinalityStatus>> artifactNameAndPropertyNameToCardinalityStatus;

        public ModelCache() {
            nameToArtifact = new HashMap<String, CustomizableArtifactDescriptor>();
            artifactNameToChildrenArtifactNames = new HashMap<String, Set<String>>();
            artifactNameToAllChildrenArtifactNames = new HashMap<String, Set<String>>();
            nameToProperty = new HashMap<String, CustomizablePropertyDescriptor>();
            nameToPropertyGroup = new HashMap<String, CustomizablePropertyGroupDescriptor>();

            artifactNameToIntrinsicInheritablePropertyNames = new HashMap<String, Set<String>>();
            artifactNameToIntrinsicNonInheritablePropertyNames = new HashMap<String, Set<String>>();
            artifactNameAndPropertyNameToCardinality = new HashMap<String, HashMap<String, Cardinality>>();
            propertyGroupNameToNameToCardinalityMap = new HashMap<String, HashMap<String, Cardinality>>();
            artifactNameAndPropertyNameToCardinalityStatus = new HashMap<String, HashMap<String, CardinalityStatus>>();

            // Names must all be indexed before the ancestor walk, which resolves parents through
            // nameToArtifact. With duplicate names, the later descriptor wins in the map, but
            // addChild records both.
            for (CustomizableArtifactDescriptor artifact : artifacts) {
                String sdmName = artifact.artifactSdmName;
                nameToArtifact.put(sdmName, artifact);

                String primaryParentArtifactName = artifact.primaryParentArtifactName;
                // A null primary parent is stored under HashMap's null key, so the roots end up as
                // the children of null.
                addChild(sdmName, primaryParentArtifactName);
                for (String secondaryParentName : artifact.secondaryParentArtifactNames) {
                    addChild(sdmName, secondaryParentName);
                }

            }
            // Only the property names are kept here; the cardinalities are gathered separately
            // further down.
            for (CustomizableArtifactDescriptor artifact : artifacts) {
                Set<String> intrinsicInheritableProperties = new HashSet<String>();
                for (Pair<String, Cardinality> myIntrinsicProperty : artifact.myIntrinsicInheritableProperties) {
                    intrinsicInheritableProperties.add(myIntrinsicProperty.getFirst());
                }
                artifactNameToIntrinsicInheritablePropertyNames.put(artifact.artifactSdmName, intrinsicInheritableProperties);
                Set<String> intrinsicNonInheritableProperties = new HashSet<String>();
                for (Pair<String, Cardinality> myIntrinsicProperty : artifact.myIntrinsicNonInheritableProperties) {
                    intrinsicNonInheritableProperties.add(myIntrinsicProperty.getFirst());
                }
                artifactNameToIntrinsicNonInheritablePropertyNames.put(artifact.artifactSdmName, intrinsicNonInheritableProperties);
            }

            for (CustomizablePropertyDescriptor property : properties) {
                nameToProperty.put(property.propertyName, property);
            }

            // Groups are indexed before the ancestor walk because that walk resolves group names
            // through nameToPropertyGroup.
            for (CustomizablePropertyGroupDescriptor propertyGroup : propertyGroups) {
                String groupName = propertyGroup.groupName;
                nameToPropertyGroup.put(groupName, propertyGroup);

                HashMap<String, Cardinality> propertyToCardinalityMap = new HashMap<String, Cardinality>();
                for (Pair<String, Cardinality> myPropertyAndCardinality : propertyGroup.myProperties) {
                    propertyToCardinalityMap.put(myPropertyAndCardinality.getFirst(), myPropertyAndCardinality.getSecond());
                }
                propertyGroupNameToNameToCardinalityMap.put(groupName, propertyToCardinalityMap);
            }

            // put overwrites, and the walk runs from the artifact upward, so an ancestor's entry
            // replaces a nearer one for the same name. Example: B extends A, B declares p single
            // and A declares p multiple, so B's map ends with p as multiple. Only the
            // primary-parent chain is walked here.
            for (CustomizableArtifactDescriptor artifact : artifacts) {
                HashMap<String, Cardinality> propertyToCardinalityMap = new HashMap<String, Cardinality>();
                String tempArtifactName = artifact.artifactSdmName;
                CustomizableArtifactDescriptor ancestor;
                // Non-inheritable intrinsic properties are taken only from the artifact itself.
                for (Pair<String, Cardinality> myIntrinsicProperty : nameToArtifact.get(tempArtifactName).myIntrinsicNonInheritableProperties) {
                    propertyToCardinalityMap.put(myIntrinsicProperty.getFirst(), myIntrinsicProperty.getSecond());
                }
                // The loop ends when an ancestor has a null primary parent.
                while (tempArtifactName != null) {
                    ancestor = nameToArtifact.get(tempArtifactName);
                    for (Pair<String, Cardinality> myIntrinsicProperty : ancestor.myIntrinsicInheritableProperties) {
                        propertyToCardinalityMap.put(myIntrinsicProperty.getFirst(), myIntrinsicProperty.getSecond());
                    }
                    for (String myIntrinsicPropertyGroup : ancestor.myIntrinsicPropertyGroups) {
                        CustomizablePropertyGroupDescriptor groupDescriptor = nameToPropertyGroup.get(myIntrinsicPropertyGroup);
                        for (Pair<String, Cardinality> myProperty : groupDescriptor.myProperties) {
                            propertyToCardinalityMap.put(myProperty.getFirst(), myProperty.getSecond());
                        }
                    }
                    // Go to primary parent.
                    tempArtifactName = ancestor.primaryParentArtifactName;
                }
                artifactNameAndPropertyNameToCardinality.put(artifact.artifactSdmName, propertyToCardinalityMap);
            }

            // Breadth-first collection of all descendants. Example: A has child B, and B has child
            // C. Round 1 processes {A} and finds {B}, round 2 processes {B} and finds {C}, round 3
            // processes {C} and finds nothing. allNames is {A,B,C}, and removing A leaves {B,C}.
            for (CustomizableArtifactDescriptor artifact : artifacts) {
                Set<String> allNames = new HashSet<String>();
                Set<String> newNames = new HashSet<String>();
                Set<String> currentNames;
                Set<String> names;
                String pom = artifact.artifactSdmName; //pom -> parentOrMe

                newNames.add(pom);

                while (!newNames.isEmpty()) { // do this until newNames is empty (until adding any new child name)
                    currentNames = newNames; // copy all newly added names to currentNames
                    newNames = new HashSet<String>(); // create new set for new names

                    allNames.addAll(currentNames); // all names plus actual names

                    for (String childrenName : currentNames) {
                        //find all childrens of actual names
                        names = artifactNameToChildrenArtifactNames.get(childrenName);
                        if (names != null) newNames.addAll(names);
                    }

                    // Dropping names already seen stops repeat visits through diamonds or shared
                    // children, so the loop ends once no unseen child remains.
                    newNames.removeAll(allNames); // remove all names that are already in set of all children
                }

                // The starting artifact is removed even if it was reached again as a descendant.
                allNames.remove(pom); // remove artifact itself

                artifactNameToAllChildrenArtifactNames.put(artifact.artifactSdmName, allNames); // for artifact name save set of all its children
            }

            // find if property in art name has single or multiple cardinality
            for (CustomizableArtifactDescriptor artifact : artifacts) {
                // Relies on the descendant sets already being complete for every artifact, so this
                // loop must run after the previous one.
                Set<String> singleProp = new HashSet<String>();
                Set<String> multiProp = new HashSet<String>();
                // Copied so that adding the artifact itself does not change the cached descendant
                // set.
                Set<String> allChildrenAndParent = new HashSet<String>(artifactNameToAllChildrenArtifactNames.get(artifact.artifactSdmName));
                allChildrenAndParent.add(artifact.artifactSdmName);

                for (String child : allChildrenAndParent) { // collecting all single and multiple properties for all children
                    // Every name in the descendant sets came from an artifact's own name, so this
                    // lookup finds a map for each one.
                    for (Map.Entry<String, Cardinality> propAndCard : artifactNameAndPropertyNameToCardinality.get(child).entrySet()) {
                        if (propAndCard.getValue().isMultiple()) {
                            multiProp.add(propAndCard.getKey());
                        } else {
                            singleProp.add(propAndCard.getKey());
                        }
                    }
                }

                HashMap<String, CardinalityStatus> propertyNameToCardinalityStatus = new HashMap<String, CardinalityStatus>();

                // Example: p is single in A and multiple in descendant C, so p becomes mixed. A
                // property q seen only as multiple gets its status in the next loop.
                for (String propertyName : singleProp) {
                    if (multiProp.contains(propertyName)) {
                        propertyNameToCardinalityStatus.put(propertyName, CardinalityStatus.mixed);
                    } else {
                        propertyNameToCardinalityStatus.put(propertyName, CardinalityStatus.single);
                    }
                }

                // Only names missing from singleProp are added here; names in both sets were
                // already marked mixed above.
                for (String propertyName : multiProp) {
                    if (!singleProp.contains(propertyName)) {
                        propertyNameToCardinalityStatus.put(propertyName, CardinalityStatus.multiple);
                    }
                }

                //put in map for art name all props (and sts)
                artifactNameAndPropertyNameToCardinalityStatus.put(artifact.artifactSdmName, propertyNameToCardinalityStatus);
            }
        }

        /**
         * Gets or creates the child set and puts it back; the put is needed when the set is new. A
         * null parentName uses the map's null key.
         */
        private void addChild(String childName, @Nullable String parentName) {
            Set<String> childrenNames = artifactNameToChildrenArtifactNames.get(parentName);
            if (childrenNames == null) {
                childrenNames = new HashSet<String>();
            }
            childrenNames.add(childName);
            artifactNameToChildrenArtifactNames.put(parentName, childrenNames);
        }

    }


    /**
     * Rebuilds model cache.
     */
    public void rebuildCache() {
        // Must be called after any change to artifacts, properties or propertyGroups, since the
        // old cache keeps pointing at the state it was built from.
        modelCache = new ModelCache();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies modelId and the old modelCache reference. The cache is rebuilt at the
        // end so that it binds to the copy and indexes the copied descriptors instead of the
        // original ones.
        CustomizableModel cm = (CustomizableModel) super.clone();
        // ArrayLists need to be cloned explicitly.
        cm.artifacts = new ArrayList<CustomizableArtifactDescriptor>(artifacts.size());
        for (CustomizableArtifactDescriptor artifact : artifacts) {
            cm.artifacts.add((CustomizableArtifactDescriptor) artifact.clone());
        }
        cm.properties = new ArrayList<CustomizablePropertyDescriptor>(properties.size());
        for (CustomizablePropertyDescriptor property : properties) {
            cm.properties.add((CustomizablePropertyDescriptor) property.clone());
        }
        cm.propertyGroups = new ArrayList<CustomizablePropertyGroupDescriptor>(propertyGroups.size());
        for (CustomizablePropertyGroupDescriptor propertyGroup : propertyGroups) {
            cm.propertyGroups.add((CustomizablePropertyGroupDescriptor) propertyGroup.clone());
        }
        // Without this, the copy's cache would still belong to the original model and return the
        // original's descriptors.
        cm.rebuildCache();
        return cm;
    }

    public CustomizableModel() {
        // Assigned before rebuildCache because ModelCache iterates propertyGroups. With every list
        // empty, each cache map starts empty.
        this.propertyGroups = new ArrayList<CustomizablePropertyGroupDescriptor>();
        rebuildCache();
    }

    /**
     * Appends to the current lists and never clears them, so entries already present stay in
     * place. After all three registries are read, it sets modelId and rebuilds the cache.
     */
    public void copyModelFromRegistries(ArtifactRegistry artifactRegistry, PropertyRegistry propertyRegistry,
                                        PropertyGroupRegistry propertyGroupRegistry) {
        List<ArtifactDescriptor> artifactDescriptors = artifactRegistry.enumerateArtifactDescriptors();
        for (ArtifactDescriptor ad : artifactDescriptors) {
            CustomizableArtifactDescriptor cad = new CustomizableArtifactDescriptor();

            cad.artifactSdmName = ad.getSdmName();
            cad.isAbstract = ad.isAbstract();
            cad.isArtifactBase = ad.isArtifactBase();
            cad.isDeprecated = ad.isDeprecated();
            cad.isVirtual = false;
            cad.modelId = ad.getModelId();

            ArtifactDescriptor extendedArtifactDescriptor = ad.getExtendedArtifactDescriptor();
            // Only the extended artifact becomes the primary parent; no secondary parent names are
            // set here.
            cad.primaryParentArtifactName = extendedArtifactDescriptor == null ? null : extendedArtifactDescriptor.getSdmName();

            // Every intrinsic property goes into the inheritable list, so the non-inheritable list
            // stays empty for registry artifacts.
            for (PropertyDescriptor pd : ad.enumerateIntrinsicProperties()) {
                cad.myIntrinsicInheritableProperties.add(new Pair<String, Cardinality>(pd.getSdmName(),
                        pd.getPropertyCardinality()));
            }

            for (PropertyGroupDescriptor pgd : ad.enumeratePropertyGroups()) {
                String groupName = pgd.getSdmName();
                // A group that the extended artifact already includes is skipped, so only groups
                // first introduced at this level are stored. The cache's parent walk brings the
                // inherited groups back in.
                if (extendedArtifactDescriptor == null || !extendedArtifactDescriptor.includesPropertyGroup(groupName)) {
                    cad.myIntrinsicPropertyGroups.add(groupName);
                }
            }
            cad.annotations.putAll(ad.getAnnotations());

            artifacts.add(cad);
        }

        List<PropertyDescriptor> propertyDescriptorList = propertyRegistry.enumeratePropertyDescriptors();
        for (PropertyDescriptor pd : propertyDescriptorList) {
            CustomizablePropertyDescriptor cpd = new CustomizablePropertyDescriptor();

            cpd.propertyName = pd.getSdmName();
            cpd.propertyType = pd.getPropertyTypeDescriptor();
            cpd.propertyKind = pd.getPropertyKind();
            // Taxonomy URI is read only for category properties and stays null otherwise.
            if (cpd.propertyKind == PropertyKind.CATEGORY) {
                cpd.taxonomyUri = pd.getTaxonomyUri();
            }
            cpd.isSystem = pd.isSystemProperty();
            cpd.isDeprecated = pd.isDeprecated();
            cpd.isVirtual = false;
            cpd.modelId = pd.getModelId();
            // Relationship details are read only for the RELATIONSHIP kind. Other kinds keep false
            // flags, a null inverse name and empty artifact lists.
            if (cpd.propertyKind == PropertyKind.RELATIONSHIP) {
                cpd.isCouldBeCrossModelRelationship = pd.couldBeCrossModelRelationship();
                cpd.isIncoming = pd.isIncomingRelationship();

                cpd.relationPropertyInverseName = pd.getInversePropertyDescriptor().getSdmName();

                List<ArtifactDescriptor> sourceADList = pd.getSourceArtifactDescriptors();
                for (ArtifactDescriptor sad : sourceADList) {
                    cpd.fromArtifactNames.add(sad.getSdmName());
                }

                List<ArtifactDescriptor> targetADList = pd.getTargetArtifactDescriptors();
                for (ArtifactDescriptor tad : targetADList) {
                    cpd.toArtifactNames.add(tad.getSdmName());
                }
            }
            cpd.annotations.putAll(pd.getAnnotations());

            properties.add(cpd);
        }

        List<PropertyGroupDescriptor> groupDescriptors = propertyGroupRegistry.enumeratePropertyGroupDescriptors();
        // Each group keeps its own model id and an ordered list of its member properties with
        // their cardinalities.
        for (PropertyGroupDescriptor gd : groupDescriptors) {
            CustomizablePropertyGroupDescriptor cpgd = new CustomizablePropertyGroupDescriptor();
            cpgd.groupName = gd.getSdmName();
            cpgd.modelId = gd.getModelId();
            List<PropertyDescriptor> propertyList = gd.enumerateProperties();
            for (PropertyDescriptor gdpd : propertyList) {
                cpgd.myProperties.add(new Pair<String, Cardinality>(gdpd.getSdmName(), gdpd.getPropertyCardinality()));
            }
            propertyGroups.add(cpgd);
        }

        // The model id is taken from the artifact registry alone.
        modelId = artifactRegistry.getModelId();
        // Rebuilt last, so the cache sees all the descriptors that the three loops appended.
        rebuildCache();
    }

    @Override
    public String toString() {
        // Lists are printed through each descriptor's toString, so the output includes every field
        // of every descriptor.
        return "CustomizableModel{" +
                "modelId='" + modelId + '\'' +
                ", properties=" + properties +
                ", propertyGroups=" + propertyGroups +
                ", artifacts=" + artifacts +
                '}';
    }
}
