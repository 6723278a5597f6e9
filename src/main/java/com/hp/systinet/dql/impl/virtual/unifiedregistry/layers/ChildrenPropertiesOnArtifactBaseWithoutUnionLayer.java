/*
 * Rewrites a customizable registry model so that artifactBase, and one new abstract artifact per
 * property group, carry the properties of the artifacts below them. It then maps queries on those
 * artifacts to the ry_resource tables and typed property tables instead of per-type tables. edit
 * changes the model in three passes, rebuilding the model cache between them, and stores two
 * derived maps: the concrete leaf types under each handled artifact, and, per handled artifact,
 * each single-valued property or sub-property with the leaves that define it. The mediator from
 * getDbMediatorVECacheable reads those maps and the stored model, so edit must run before any
 * mediator call. For a handled artifact the mediator filters the resource table by an
 * fk_artifactType list of its leaves and joins property tables to it; every other artifact is
 * passed to the predecessor unchanged.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import static com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelUtils.validateNotClashingCardinality;

import com.hp.systinet.dql.impl.translator.Translator;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizableArtifactDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyGroupDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelUtils;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.soa.tools.dbmediator.DbMediatorResultCloner;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Table;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.NamedFieldMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Provides properties of child artifacts and property groups on artifactBase and on the added
 * property group artifacts, resolving them on the resource table without unions.
 */
public class ChildrenPropertiesOnArtifactBaseWithoutUnionLayer extends AbstractEditableLayer {

    /**
     * Names of the artifacts this layer answers for: artifactBase plus every artifact created for
     * a property group. Filled during edit and read by needToHandleArtifact, which decides whether
     * a mediator call is handled here or passed to the predecessor.
     */
    protected Set<String> artifactNamesToProvideProperties;

    /**
     * Names of the abstract artifacts created from property groups, filled in addPropertyGroups;
     * each of them is also in artifactNamesToProvideProperties.
     */
    protected Set<String> addedGroupArtifacts;

    /**
     * For each handled artifact, the sorted names of the concrete leaf artifacts below it. The
     * artifactBase entry holds the full leaf set, so comparing another set's size with it tells
     * whether an fk_artifactType filter is needed at all.
     */
    protected Map<String, TreeSet<String>> artifactToUnionDecomposition;

    /**
     * For each handled artifact, maps a single-valued property name, or a dotted
     * property.subproperty name, to the leaves that define it. Multiple-valued properties, virtual
     * properties and properties that the predecessor's registry already defines on artifactBase
     * get no entry.
     */
    protected Map<String, TreeMap<String, TreeSet<String>>> artifactToPropertyOrSubpropertyToUnionDecomposition;

    /**
     * SDM names of the properties on the predecessor's own artifactBase descriptor. The
     * predecessor resolves these itself, so they are kept out of the decomposition map.
     */
    protected Set<String> rawArtifactBasePropertyNames;

    /**
     * Sorted names of the artifacts that are not abstract and have no children entry in the model
     * cache.
     */
    protected Set<String> concreteArtifacts;

    /**
     * Model stored by edit. The mediator methods read its cache, so the field stays null until
     * edit has run.
     */
    private CustomizableModel mycm;

    private static final String ARTIFACT_BASE = "artifactBase";

    /**
     * The cache is rebuilt before each pass because each pass reads modelCache lookups: parents,
     * children, property groups and cardinalities. Those lookups must reflect the descriptors that
     * the previous pass changed or added. The fields are reset at the start, so a second call
     * recomputes everything from the given model.
     */
    @Override
    public void edit(CustomizableModel cm) {
        artifactNamesToProvideProperties = new HashSet<String>();
        addedGroupArtifacts = new HashSet<String>();
        cm.rebuildCache();
        // With no group filter, artifactBase receives the inheritable properties, and the
        // properties of the intrinsic groups, of every artifact in the model.
        addChildPropertiesToArtifact(cm, cm.modelCache.nameToArtifact.get(ARTIFACT_BASE), null);
        cm.rebuildCache();
        addPropertyGroups(cm);
        cm.rebuildCache();
        computePropertiesWhichRequireUnions(cm);
        // Assigned last, after all derived maps exist, because every mediator method relies on
        // both.
        this.mycm = cm;
    }

    /**
     * Builds the leaf sets and the property decomposition from the final model. Example:
     * artifactBase has leaves {a, b, c}, and a single-valued property p is defined on a and c. The
     * artifactBase entry then maps p to {a, c}. A select that uses p later treats a and c as
     * special and b as the rest.
     */
    private void computePropertiesWhichRequireUnions(CustomizableModel cm) {
        rawArtifactBasePropertyNames = new HashSet<String>();
        // Read from the predecessor's registry, not from the edited model, where artifactBase now
        // also carries every child property.
        for (PropertyDescriptor rawArtifactBaseProperty: predecessor.getArtifactRegistry().getArtifactDescriptor(ARTIFACT_BASE)
                .enumerateProperties()) {
            rawArtifactBasePropertyNames.add(rawArtifactBaseProperty.getSdmName());
        }
        concreteArtifacts = new TreeSet<String>();
        // Only artifacts without a children entry count as leaves, so intermediate types and the
        // abstract group artifacts are never listed, whatever their flags.
        for (CustomizableModel.CustomizableArtifactDescriptor artifact: cm.artifacts) {

            String sdmName = artifact.artifactSdmName;
            if (!cm.modelCache.artifactNameToChildrenArtifactNames.containsKey(sdmName) && !artifact.isAbstract) {
                concreteArtifacts.add(sdmName);
            }
        }
        artifactToUnionDecomposition = new HashMap<String, TreeSet<String>>();
        for (String artifactName: artifactNamesToProvideProperties) {
            // Takes all descendants and keeps only the concrete leaves. The TreeSet fixes the
            // sorted order in which the names are later joined into discriminator values.
            TreeSet<String> childNames = new TreeSet<String>(cm.modelCache.artifactNameToAllChildrenArtifactNames
                    .get(artifactName));
            childNames.retainAll(concreteArtifacts);
            artifactToUnionDecomposition.put(artifactName, childNames);
        }
        // Built per handled artifact from every property the cache records a cardinality for on
        // that artifact.
        artifactToPropertyOrSubpropertyToUnionDecomposition = new HashMap<String, TreeMap<String, TreeSet<String>>>();
        for (String artifactName: artifactNamesToProvideProperties) {
            Set<String> propertiesOnArtifact = cm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactName)
                    .keySet();
            TreeMap<String, TreeSet<String>> propertyDecomposition = new TreeMap<String, TreeSet<String>>();
            artifactToPropertyOrSubpropertyToUnionDecomposition.put(artifactName, propertyDecomposition);
            // if we have specific decomposition for property, we add a specific record into
            // propertyDecomposition
            for (String propertyName: propertiesOnArtifact) {
                // Already defined on artifactBase in the predecessor, which maps it without any
                // decomposition.
                if (rawArtifactBasePropertyNames.contains(propertyName)) {
                    continue;
                }
                CustomizablePropertyDescriptor propertyDescriptor = cm.modelCache.nameToProperty.get(propertyName);
                if (propertyDescriptor.isVirtual) {//child properties are not supported for virtual properties.
                    continue;
                }
                // here we detect whether the property is single or not.
                Cardinality someCardinality = null;
                // Collects the leaves that define the property. someCardinality ends as the
                // cardinality on the last such leaf in sorted order, and only whether it is
                // multiple is used below.
                TreeSet<String> propertyIsUsedOnArtifact = new TreeSet<String>();
                for (String someArtifactName: artifactToUnionDecomposition.get(artifactName)) {
                    Cardinality cardinality = cm.modelCache.artifactNameAndPropertyNameToCardinality.get(someArtifactName)
                            .get(propertyName);
                    if (cardinality != null) {
                        someCardinality = cardinality;
                        propertyIsUsedOnArtifact.add(someArtifactName);
                    }
                }
                // No leaf under this artifact defines the property, so there is nothing to
                // decompose.
                if (someCardinality == null)
                    continue;
                // Multiple-valued properties get no entry. Single CATEGORY and GENERAL properties
                // are recorded under each of their single leaf sub-properties; any other property
                // is recorded under its own name.
                if (!someCardinality.isMultiple()) {
                    if (propertyDescriptor.propertyKind == PropertyKind.CATEGORY || propertyDescriptor.propertyKind == PropertyKind.GENERAL) {
                        processSubProperties(propertyName,
                                propertyDecomposition, propertyIsUsedOnArtifact, propertyDescriptor.propertyType);
                    } else {
                        propertyDecomposition.put(propertyName, propertyIsUsedOnArtifact);
                    }
                }
            }
        }
    }

    /**
     * Adds an entry propertyName.subName for each leaf sub-property whose path has no multiple
     * step. All entries share the same leaf set object, so that set must not be changed through
     * the map.
     */
    private void processSubProperties(String propertyName,
            TreeMap<String, TreeSet<String>> propertyDecomposition, TreeSet<String> propertyIsUsedOnArtifacts, PropertyTypeDescriptor propertyTypeDescriptor) {
        List<Pair<String, SubPropertyDescriptor>> subList = propertyTypeDescriptor.getSubPropertyDescriptors();
        for (Pair<String, SubPropertyDescriptor> stringSubPropertyDescriptorPair: subList) {
            if (stringSubPropertyDescriptorPair.getSecond().isLeaf()) {
                // Arrays.asList wraps the single name, so concatenate returns it as it is. For
                // property address and sub-property street, fullName is address.street.
                String fullName = propertyName + "."
                        + concatenate(Arrays.asList(stringSubPropertyDescriptorPair.getFirst()), ".");
                // Skipped when any step of the path is multiple.
                if (!isSubpropertyMultiple(fullName, propertyTypeDescriptor))
                    propertyDecomposition.put(fullName, propertyIsUsedOnArtifacts);

            }
        }
    }

    /**
     * Replaces ad's non-inheritable properties with those gathered from the model. With no
     * propertyGroup, every artifact contributes. With a group, only artifacts that have that group
     * on themselves or on an ancestor in their primary-parent chain contribute. Each contributing
     * artifact adds its own inheritable properties and the properties of its own intrinsic groups.
     * The artifact's name is recorded as handled first, so every artifact passed here is answered
     * by this layer.
     */
    private void addChildPropertiesToArtifact(CustomizableModel cm, CustomizableArtifactDescriptor ad, String propertyGroup) {
        String artifactName = ad.artifactSdmName;
        artifactNamesToProvideProperties.add(artifactName);
        Set<Pair<String, Cardinality>> set = new HashSet<Pair<String, Cardinality>>();
        for (CustomizableArtifactDescriptor artifact: cm.artifacts) {
            Set<String> groupNames = new HashSet<String>();
            // Walks the primary-parent chain through the cache and stops at the first parent name
            // the cache does not know, so groups declared on ancestors also count.
            for (CustomizableArtifactDescriptor tmp = artifact; tmp != null;) {
                groupNames.addAll(tmp.myIntrinsicPropertyGroups);
                tmp = cm.modelCache.nameToArtifact.get(tmp.primaryParentArtifactName);
            }

            if ((propertyGroup == null || groupNames.contains(propertyGroup))) {

                set.addAll(artifact.myIntrinsicInheritableProperties);
                for (String myIntrinsicPropertyGroup: artifact.myIntrinsicPropertyGroups) {
                    CustomizablePropertyGroupDescriptor cpgd = cm.modelCache.nameToPropertyGroup.get(myIntrinsicPropertyGroup);
                    set.addAll(cpgd.myProperties);
                }
            }
        }
        // Cleared first, so the result depends only on the set gathered above.
        ad.myIntrinsicNonInheritableProperties.clear();
        ad.myIntrinsicNonInheritableProperties.addAll(set);
    }

    /**
     * Two steps, in order. First, every artifact gets each of its intrinsic groups recorded as a
     * secondary parent name. Then one abstract artifact is created per property group, under
     * artifactBase, named after the group and listing that group itself. Each new artifact is
     * filled with the properties of the artifacts that carry the group.
     */
    private void addPropertyGroups(CustomizableModel cm) {
        for (CustomizableArtifactDescriptor artifact: cm.artifacts) {
            for (String pg: artifact.myIntrinsicPropertyGroups) {
                artifact.secondaryParentArtifactNames.add(pg);
            }
        }
        for (CustomizablePropertyGroupDescriptor propertyGroup: cm.propertyGroups) {
            // Appended to cm.artifacts before addChildPropertiesToArtifact scans that list, so the
            // new artifact is part of the scan for its own group.
            CustomizableArtifactDescriptor cad = new CustomizableArtifactDescriptor();
            cad.artifactSdmName = propertyGroup.groupName;
            cad.myIntrinsicPropertyGroups.add(propertyGroup.groupName);
            cad.primaryParentArtifactName = ARTIFACT_BASE;
            cad.modelId = propertyGroup.modelId;
            cad.isAbstract = true;
            cm.artifacts.add(cad);
            // addChildPropertiesToArtifact adds the same name again; the set keeps one copy.
            artifactNamesToProvideProperties.add(cad.artifactSdmName);
            addedGroupArtifacts.add(cad.artifactSdmName);
            addChildPropertiesToArtifact(cm, cad, propertyGroup.groupName);
        }
    }

    /**
     * Sets the resource table discriminator column to the list of artifact types.
     * 
     * @param prr result of resolve method.
     * @param lastRevision indicates whether the last revision table or the revision table is used
     * @param discValue artifact types used as discriminator values
     */
    private void setResourceDiscriminator(PropertyResolveResult prr, boolean lastRevision, TreeSet<String> discValue) {
        // Covers the root behind the property's own table node and, through
        // setResourceDiscriminatorNTNT, the root behind every field-mapping node in the tree,
        // since each of those may hang from its own resource node.
        setResourceDiscriminatorATMN(prr.getTableNode(), lastRevision, discValue);
        for (NamedTreeNodeTemplate<FieldMappingInfo> ntnt: prr.getFieldMappingTree().getSubNodes()) {
            setResourceDiscriminatorNTNT(ntnt, lastRevision, discValue);
        }
    }

    /**
     * Climbs to the root of the node's parent chain. Only when that root is the resource table
     * matching lastRevision is its artifact-type filter rewritten. Example: artifactBase has 40
     * leaves and discValue is {a, b, c}; the root then gets fk_artifactType with value a,b,c. A
     * discValue of 40 names removes the filter instead.
     */
    private void setResourceDiscriminatorATMN(AnonymousTableMappingNode atmn, boolean lastRevision, TreeSet<String> discValue) {
        AnonymousTableMappingNode node = atmn;
        AnonymousTableMappingNode parent = node.getParentNode();
        while (parent != null) {
            parent = node.getParentNode();
            if (parent != null)
                node = parent;
        }
        TableMappingInfo tmi = node.getNodeContent();
        // && binds tighter than ||, so the test reads as (last revision and ry_resource) or
        // (revision and ry_resource_Rev). Any other root is left unchanged.
        if (lastRevision && tmi.getTableName().equals("ry_resource") || !lastRevision
                && tmi.getTableName().equals("ry_resource_Rev")) {
            // Compares sizes only, so a discValue taken from the leaf sets counts as "all types"
            // exactly when it has as many names as artifactBase's leaf set.
            if (discValue.size() == artifactToUnionDecomposition.get(ARTIFACT_BASE).size()) {
                tmi.setDiscriminatorColumnValue(null);
                tmi.setDiscriminatorColumnName(null);
            } else {
                tmi.setDiscriminatorColumnValue(concatenate(discValue, ","));
                tmi.setDiscriminatorColumnName("fk_artifactType");
            }
        }
    }

    /**
     * Recurses depth first through the field-mapping tree, so nested column and table mappings get
     * the same filter as the top-level nodes.
     */
    private void setResourceDiscriminatorNTNT(NamedTreeNodeTemplate<FieldMappingInfo> ntnt, boolean lastRevision, TreeSet<String> discValue) {
        setResourceDiscriminatorATMN(ntnt.getNodeContent().getTableNode(), lastRevision, discValue);
        if (!ntnt.isLeaf()) {
            for (NamedTreeNodeTemplate<FieldMappingInfo> subNtnt: ntnt.getSubNodes().getSubNodes()) {
                setResourceDiscriminatorNTNT(subNtnt, lastRevision, discValue);
            }
        }
    }

    /**
     * True only for artifactBase and the group artifacts. Every public mediator method branches on
     * this before reading the derived maps, which hold no entries for other artifacts.
     */
    private boolean needToHandleArtifact(String artifactSdmName) {
        return artifactNamesToProvideProperties.contains(artifactSdmName);
    }

    /**
     * Result of splitting an artifact's leaves for one select. Special artifacts define at least
     * one decomposed property or sub-property used in the select; rest artifacts define none of
     * them. The two name sets hold the propertyHead values and the full dotted names of those used
     * properties.
     */
    static class UnionDescriptor {

        TreeSet<String> specialArtifactNames;

        TreeSet<String> theRestArtifactNames;

        TreeSet<String> specialPropertyNames;

        TreeSet<String> specialPropOrSubPropertyNames;

        UnionDescriptor(TreeSet<String> specialArtifactNames, TreeSet<String> theRestArtifactNames, TreeSet<String> specialPropertyNames, TreeSet<String> specialPropOrSubPropertyNames) {
            this.specialArtifactNames = specialArtifactNames;
            this.theRestArtifactNames = theRestArtifactNames;
            this.specialPropertyNames = specialPropertyNames;
            this.specialPropOrSubPropertyNames = specialPropOrSubPropertyNames;
        }

        public TreeSet<String> getSpecialArtifactNames() {
            return specialArtifactNames;
        }

        public TreeSet<String> getTheRestArtifactNames() {
            return theRestArtifactNames;
        }

        public TreeSet<String> getSpecialPropertyNames() {
            return specialPropertyNames;
        }

        public TreeSet<String> getSpecialPropOrSubPropertyNames() {
            return specialPropOrSubPropertyNames;
        }
    }

    /**
     * Only callable for handled artifacts, since propertyMap is null for any other. Example:
     * leaves {a, b, c, d}, decomposition p -> {a, c} and q.x -> {c}, and a select using p, q.x and
     * r. The result has special artifacts {a, c}, rest {b, d}, and special full names {p, q.x},
     * with their propertyHead values as the property names. r has no entry and changes nothing.
     */
    private UnionDescriptor getUnionDescriptor(String artifactSdmName, ArtifactSelectMetadata artifactMeta) {
        TreeSet<String> speciallyHandledProperties = new TreeSet<String>();
        TreeSet<String> speciallyHandledPropOrSubProperties = new TreeSet<String>();
        TreeSet<String> speciallyHandledArtifacts = new TreeSet<String>();
        TreeMap<String, TreeSet<String>> propertyMap = artifactToPropertyOrSubpropertyToUnionDecomposition
                .get(artifactSdmName);
        for (String propertyOrSubPropName: artifactMeta.getPropsAndSubpropertiesUsedInSelect()) {
            String propertyName = CustomizableModelUtils.propertyHead(propertyOrSubPropName);
            // Looked up by the full name used in the select, so a sub-property counts only if it
            // was itself decomposed.
            TreeSet<String> speciallyHandledArtifactsForSomeProperty = propertyMap.get(propertyOrSubPropName);
            if (speciallyHandledArtifactsForSomeProperty != null) {
                speciallyHandledArtifacts.addAll(speciallyHandledArtifactsForSomeProperty);
                speciallyHandledProperties.add(propertyName);
                speciallyHandledPropOrSubProperties.add(propertyOrSubPropName);
            }
        }
        // Copied, so that removing the special leaves does not change the stored leaf set.
        TreeSet<String> theRest = new TreeSet<String>(artifactToUnionDecomposition.get(artifactSdmName));
        theRest.removeAll(speciallyHandledArtifacts);

        return new UnionDescriptor(speciallyHandledArtifacts, theRest, speciallyHandledProperties, speciallyHandledPropOrSubProperties);
    }

    /**
     * Joins the items in iteration order with the delimiter placed only between them: [a, b, c]
     * with "," gives a,b,c.
     */
    private static String concatenate(Collection<String> strings, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String string: strings) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(string);
        }
        return sb.toString();
    }

    /**
     * Scans in the set's sorted order and returns the first artifact whose cardinality map
     * contains the property, or null when none of them does.
     */
    private String findFirstUsageOfPropertyOn(String propertyName, TreeSet<String> theRestArtifactNames) {
        for (String artifactName: theRestArtifactNames) {
            if (mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactName).containsKey(propertyName))
                return artifactName;
        }
        return null;
    }

    /**
     * Checks each prefix of the path after the property name and returns true as soon as one step
     * is multiple. Example: p.a.b checks the descriptor of [a], then the descriptor of [a, b]. A
     * name without a dot is never reported as multiple.
     */
    private boolean isSubpropertyMultiple(String propertyOrSubpropertyName, PropertyTypeDescriptor propertyTypeDescriptor) {
        if (propertyOrSubpropertyName.contains(".")) {
            StringTokenizer stringTokenizer = new StringTokenizer(propertyOrSubpropertyName, ".");
            List<String> subProperties = new ArrayList<String>();
            stringTokenizer.nextToken();// the first token is the property itself.
            while (stringTokenizer.hasMoreTokens()) {
                String subProperty = stringTokenizer.nextToken();
                subProperties.add(subProperty);
                SubPropertyDescriptor subDesc = propertyTypeDescriptor.getSubPropertyDescriptor(subProperties
                        .toArray(new String[subProperties.size()]));
                if (subDesc.isMultiple())
                    return true;

            }
        }
        return false;
    }

    /**
     * Builds the root node for a handled artifact: ry_resource for the last revision,
     * ry_resource_Rev otherwise, with primary key id and no foreign key.
     */
    private AnonymousTableMappingNode prepareResourceNode(String artifactName, boolean lastRevision) {
        TableMappingInfo resourceTMI = new TableMappingInfo(lastRevision ? "ry_resource" : "ry_resource_Rev", "id", null);
        TreeSet<String> leafArtifactNames = artifactToUnionDecomposition.get(artifactName);
        // The filter is added only when the artifact covers fewer leaves than artifactBase, so
        // artifactBase itself reads the whole table. Example: leaves {a, b} give fk_artifactType
        // a,b.
        if (leafArtifactNames.size() != artifactToUnionDecomposition.get(ARTIFACT_BASE).size()) {
            resourceTMI.setDiscriminatorColumnName("fk_artifactType");
            resourceTMI.setDiscriminatorColumnValue(concatenate(leafArtifactNames, ","));
        }
        return new AnonymousTableMappingNode(resourceTMI);
    }

    /**
     * Every public method first checks needToHandleArtifact. Handled artifacts are checked with
     * validateNotClashingCardinality against the select and then mapped from the derived maps and
     * mycm; all other artifacts go to the predecessor's mediator with the same arguments.
     */
    @Override
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorVirtuallyEnhanced() {
            private static final String PROPERTY_SUFFIX = "Property";

            private static final String PROPERTY_TABLE_PREFIX = "ryt_";

            private static final String PROPERTY_NAME_COL = "propertyName";

            private static final String COL_NESTED_ID = "nestedId";

            // Memoizes generateTableNameAndPropertySetRequestCachable in the map from
            // Translator.requestCache. The outer key is this anonymous class; the inner key
            // combines artifact name, select metadata and revision flag. All instances of the
            // class therefore share one sub-map, and hits depend only on those three values as
            // Triplet compares them.
            private Pair<String, UnionDescriptor> generateTableNameAndPropertySet(String artifactSdmName, ArtifactSelectMetadata artifactMeta, boolean lastRevision) {
                Map<Class, Map> map = Translator.requestCache.get();
                Map cache = map.get(this.getClass());
                if (cache == null) {
                    cache = new HashMap();
                    map.put(this.getClass(), cache);
                }
                Triplet<String, ArtifactSelectMetadata, Boolean> key = new Triplet(artifactSdmName, artifactMeta, lastRevision);
                if (cache.containsKey(key))
                    return (Pair<String, UnionDescriptor>) cache.get(key);
                else {
                    Pair<String, UnionDescriptor> result = generateTableNameAndPropertySetRequestCachable(
                            artifactSdmName, artifactMeta, lastRevision);
                    cache.put(key, result);
                    return result;
                }

            }

            // Pairs the predecessor's table name for artifactBase, which every handled artifact
            // uses, with the union descriptor for this select.
            private Pair<String, UnionDescriptor> generateTableNameAndPropertySetRequestCachable(String artifactSdmName, ArtifactSelectMetadata artifactMeta, boolean lastRevision) {
                UnionDescriptor unionDescriptor = getUnionDescriptor(artifactSdmName, artifactMeta);
                return new Pair(predecessor.getDbMediatorVE().getTableNameForArtifact(ARTIFACT_BASE,
                        lastRevision, artifactMeta), unionDescriptor);
            }

            public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision,
                    ArtifactSelectMetadata artifactMeta) {
                // Handled artifacts all live in artifactBase's table, so the predecessor is asked
                // for artifactBase's name instead.
                if (needToHandleArtifact(artifactSdmName)) {
                    validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    return predecessor.getDbMediatorVE().getTableNameForArtifact(ARTIFACT_BASE, lastRevision,
                            artifactMeta);
                }
                return predecessor.getDbMediatorVE().getTableNameForArtifact(artifactSdmName, lastRevision,
                        artifactMeta);
            }

            // For a handled artifact, a property that is special in this select is read from its
            // typed property table, column val. When isPropertySingleOptional holds, that table
            // becomes a nested LEFT JOIN select, so resource rows without the property still
            // appear. Any other property is resolved by the predecessor on the first rest leaf
            // that defines it.
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    Pair<String, UnionDescriptor> tableAndUnionDescriptor = generateTableNameAndPropertySet(
                            artifactSdmName, artifactMeta, lastRevision);
                    if (tableAndUnionDescriptor.getSecond().getSpecialPropertyNames().contains(propertyName)) {
                        CustomizablePropertyDescriptor propertyDescriptor = mycm.modelCache.nameToProperty
                                .get(propertyName);
                        String propertyTableName = getPropertyTableName(propertyDescriptor.propertyType.getName(),
                                lastRevision);
                        if (this.isPropertySingleOptional(artifactSdmName, propertyName, tableAndUnionDescriptor.getSecond()))
                            propertyTableName = nestOptionalPrimitiveProperty(
                                    propertyTableName, propertyName, lastRevision);
                        return new Pair(propertyTableName, "val");
                    } else {
                        String sampleArtifactName = findFirstUsageOfPropertyOn(
                                propertyName, tableAndUnionDescriptor.getSecond().getTheRestArtifactNames());
                        return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(
                                sampleArtifactName, propertyName, lastRevision, artifactMeta);
                    }
                } else {
                    return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(
                            artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }

            // Handled artifacts resolve to the resource table, filtered to their leaf types by
            // prepareResourceNode.
            public TableResolveResult resolveArtifactTable(String artifactSdmName, boolean lastRevision,
                    ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    return new TableResolveResult(prepareResourceNode(artifactSdmName, lastRevision));
                } else {
                    return predecessor.getDbMediatorVE().resolveArtifactTable(artifactSdmName, lastRevision,
                            artifactMeta);
                }
            }

            // For a handled artifact, one of four routes is taken. A special property is built by
            // doResolveArtifactPrimitiveProperty. A property the predecessor defines on this
            // artifact goes to the predecessor. A property defined only on raw artifactBase is
            // resolved there and re-filtered for this artifact. Anything else is built like a
            // special property.
            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(
                    String artifactSdmName, String propertyName, boolean lastRevision,
                    ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    Pair<String, UnionDescriptor> tableAndUnionDescriptor = generateTableNameAndPropertySet(
                            artifactSdmName, artifactMeta, lastRevision);
                    if (tableAndUnionDescriptor.getSecond().getSpecialPropertyNames().contains(propertyName)) {
                        return doResolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision,
                                artifactMeta, tableAndUnionDescriptor.getSecond());
                    } else {
                        ArtifactDescriptor descriptor = predecessor.getArtifactRegistry().getArtifactDescriptor(
                                artifactSdmName);
                        if (descriptor != null && descriptor.isPropertyDefined(propertyName)) {
                            return predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName,
                                    propertyName, lastRevision, artifactMeta);
                        } else if (!ARTIFACT_BASE.equals(artifactSdmName)) {
                            ArtifactDescriptor descriptorAB = predecessor.getArtifactRegistry().getArtifactDescriptor(
                                    ARTIFACT_BASE);
                            if (descriptorAB.isPropertyDefined(propertyName)) {
                                Pair<TableResolveResult, String> artifactBaseResult = predecessor.getDbMediatorVE()
                                        .resolveArtifactPrimitiveProperty(ARTIFACT_BASE, propertyName,
                                                lastRevision, artifactMeta);
                                // Cloned so that overwriting the root filter below leaves the
                                // predecessor's result as it was.
                                TableResolveResult tableResolveResult = DbMediatorResultCloner.cloneTableResolvResult(artifactBaseResult
                                        .getFirst());
                                AnonymousTableMappingNode tableMappingNode = tableResolveResult.getLeafTableNode();
                                // Climbs from the leaf node to the root, which holds the resource
                                // table.
                                while (tableMappingNode.getParentNode() != null)
                                    tableMappingNode = tableMappingNode.getParentNode();
                                // Name and value are copied from a fresh resource node. If the
                                // artifact covers all artifactBase leaves, both are null and the
                                // filter is dropped.
                                AnonymousTableMappingNode anonymousTableMappingNode = prepareResourceNode(artifactSdmName, lastRevision);
                                tableMappingNode.getNodeContent().setDiscriminatorColumnName(anonymousTableMappingNode.getNodeContent().getDiscriminatorColumnName());
                                tableMappingNode.getNodeContent().setDiscriminatorColumnValue(anonymousTableMappingNode.getNodeContent().getDiscriminatorColumnValue());
                                return new Pair(tableResolveResult, artifactBaseResult.getSecond());
                            } else {
                                return doResolveArtifactPrimitiveProperty(artifactSdmName, propertyName,
                                        lastRevision, artifactMeta, tableAndUnionDescriptor.getSecond());
                            }
                        } else {
                            return doResolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision,
                                    artifactMeta, tableAndUnionDescriptor.getSecond());
                        }
                    }

                } else {
                    return predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName,
                            propertyName, lastRevision, artifactMeta);
                }
            }

            // Maps a primitive property to its typed property table hanging from the filtered
            // resource node, with value column val. Normally the table joins on fk_resource_id and
            // is narrowed by the propertyName column. In the single optional case it becomes the
            // nested select from nestOptionalPrimitiveProperty instead. That select already
            // filters by property name and is joined id to id, because it exposes R.id.
            private Pair<TableResolveResult, String> doResolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta, UnionDescriptor unionDescriptor) {
                AnonymousTableMappingNode resourceTableMappingNode = prepareResourceNode(artifactSdmName, lastRevision);
                CustomizablePropertyDescriptor propertyDescriptor = mycm.modelCache.nameToProperty
                        .get(propertyName);
                String propertyTableName = getPropertyTableName(propertyDescriptor.propertyType.getName(), lastRevision);
                if (!isPropertySingleOptional(artifactSdmName, propertyName, unionDescriptor)) {
                    TableMappingInfo propertyTMI = new TableMappingInfo(propertyTableName, "id", "fk_resource_id");
                    propertyTMI.setDiscriminatorColumnName(PROPERTY_NAME_COL);
                    propertyTMI.setDiscriminatorColumnValue(propertyName);
                    AnonymousTableMappingNode anonymousTableMappingNode = new AnonymousTableMappingNode(
                            propertyTMI, resourceTableMappingNode);
                    TableResolveResult tableResolveResult = new TableResolveResult(anonymousTableMappingNode);
                    return new Pair(tableResolveResult, "val");
                } else {
                    propertyTableName = nestOptionalPrimitiveProperty(propertyTableName, propertyName,
                            lastRevision);
                    TableMappingInfo propertyTMI = new TableMappingInfo(propertyTableName, "id", "id");
                    AnonymousTableMappingNode anonymousTableMappingNode = new AnonymousTableMappingNode(
                            propertyTMI, resourceTableMappingNode);
                    TableResolveResult tableResolveResult = new TableResolveResult(anonymousTableMappingNode);
                    return new Pair(tableResolveResult, "val");
                }
            }

            // True for SINGLE_OPTIONAL. Also true for SINGLE_REQUIRED when the descriptor has rest
            // leaves, which do not define the special properties, so resource rows of those types
            // can lack a value. && binds before ||.
            private boolean isPropertySingleOptional(String artifactSdmName, String propertyName, UnionDescriptor unionDescriptor) {
                Map<String, Cardinality> propertyNameToCardinality = mycm.modelCache.artifactNameAndPropertyNameToCardinality
                        .get(artifactSdmName);
                Cardinality cardinality = propertyNameToCardinality.get(propertyName);
                return cardinality == Cardinality.SINGLE_OPTIONAL || cardinality == Cardinality.SINGLE_REQUIRED
                        && !unionDescriptor.getTheRestArtifactNames().isEmpty();
            }

            // Builds a derived table that keeps every resource row and attaches the property's val
            // when present. Example for property p in ryt_string: (SELECT R.id, P.val FROM
            // ry_resource R LEFT JOIN ryt_string P ON R.id = P.fk_resource_id AND P.propertyName =
            // 'p').
            private String nestOptionalPrimitiveProperty(String propertyTableName, String propertyName,
                    boolean lastRevision) {
                String resourceTableName = lastRevision ? "ry_resource" : "ry_resource_Rev";
                return new StringBuilder().append("(SELECT R.id, P.val FROM ").append(resourceTableName).append(
                        " R LEFT JOIN ").append(propertyTableName).append(
                        " P ON R.id = P.fk_resource_id AND P.").append(PROPERTY_NAME_COL).append(" = '")
                        .append(propertyName).append("')").toString();
            }

            // Derives a table name from a type name, and from a sub-property segment when called
            // by prepareSubPropertyTableNode. A trailing Property is cut and a few names are
            // renamed. Categorization types map to the shared rygt_ tables without a prefix, every
            // other name gets ryt_, and revision tables end in _Rev. Example: stringProperty with
            // lastRevision false becomes string, then ryt_string, then ryt_string_Rev.
            private String getPropertyTableName(String propertyTypeName, boolean lastRevision) {
                String propertyTableName = propertyTypeName;
                if (propertyTableName.endsWith(PROPERTY_SUFFIX))
                    propertyTableName = propertyTableName.substring(0, propertyTableName.length()
                            - PROPERTY_SUFFIX.length());
                boolean addPrefix = true;
                if ("addressLines".equals(propertyTableName)) {
                    propertyTableName = "addressLine";
                } else if ("documentPaths".equals(propertyTableName)) {
                    propertyTableName = "documentPath";
                } else if ("category".equals(propertyTableName) || "categoryBag".equals(propertyTableName) || "identifierBag".equals(propertyTableName)) {
                    propertyTableName = "rygt_ctgryPty";
                    addPrefix = false;
                } else if ("categoryGroup".equals(propertyTypeName)) {
                    propertyTableName = "rygt_ctgryPtyGroup";
                    addPrefix = false;
                }
                if (addPrefix)
                    propertyTableName = PROPERTY_TABLE_PREFIX + propertyTableName;
                if (!lastRevision)
                    propertyTableName += "_Rev";
                return propertyTableName;
            }

            // Maps a sub-property name to its column name; names not listed are used unchanged.
            // For example, to becomes to_ and value becomes val.
            private String getPropertyColumnName(String subPropertyName) {
                String result = subPropertyName;
                if ("value".equals(result)) {
                    result = "val";
                } else if ("taxonomyURI".equals(result)) {
                    result = "taxUri";
                } else if ("to".equals(result)) {
                    result = "to_";
                } else if ("from".equals(result)) {
                    result = "from_";
                } else if ("documentPaths".equals(result)) {
                    result = "val";
                }
                return result;
            }

            // Joins the property's typed table to the artifact's filtered resource node through
            // fk_resource_id, keeping only rows whose propertyName column equals the property
            // name.
            private AnonymousTableMappingNode preparePropertyTableNode(String artifactName, String propertyName, CustomizablePropertyDescriptor propertyDescriptor, boolean lastRevision) {
                PropertyTypeDescriptor propertyType = propertyDescriptor.propertyType;
                String propertyTypeName = propertyType.getName();
                String propertyTableName = getPropertyTableName(propertyTypeName, lastRevision);
                AnonymousTableMappingNode anonymousTableMappingNode = prepareResourceNode(artifactName, lastRevision);
                TableMappingInfo propertyTmi = new TableMappingInfo(propertyTableName, "id", "fk_resource_id");
                propertyTmi.setDiscriminatorColumnName(PROPERTY_NAME_COL);
                propertyTmi.setDiscriminatorColumnValue(propertyName);
                return new AnonymousTableMappingNode(propertyTmi,
                        anonymousTableMappingNode);
            }

            // Builds the table chain for a sub-property path by recursing on the path.
            // Categorization paths use prepareCategorizationSubPropertyTableNode when it returns a
            // mapping. Otherwise a one-step path starts from the property table, wrapped by
            // optionalTable when isPropertySingleOptional holds. A longer path starts from the
            // chain of its parent path. A multiple step adds a child table; a single step reuses
            // the parent's table. Example: property address with multiple step addressLines gives
            // ryt_addressLine joined by fk_address_id.
            private AnonymousTableMappingNode prepareSubPropertyTableNode(String artifactName, String propertyName, CustomizablePropertyDescriptor propertyDescriptor, List<String> subProperty, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                PropertyTypeDescriptor propertyType = propertyDescriptor.propertyType;
                AnonymousTableMappingNode result = prepareCategorizationSubPropertyTableNode(artifactName, propertyName, propertyDescriptor, subProperty, lastRevision, artifactMeta);
                if (result != null)
                    return result;
                SubPropertyDescriptor subPropertyType = propertyType.getSubPropertyDescriptor(subProperty
                        .toArray(new String[subProperty.size()]));
                AnonymousTableMappingNode parentTableMappingNode;
                if (subProperty.size() == 1) {
                    parentTableMappingNode = preparePropertyTableNode(artifactName, propertyName, propertyDescriptor,
                            lastRevision);
                    UnionDescriptor unionDescriptor = generateTableNameAndPropertySet(artifactName, artifactMeta,
                            lastRevision).getSecond();
                    if (isPropertySingleOptional(artifactName, propertyName, unionDescriptor)) {
                        parentTableMappingNode = optionalTable(parentTableMappingNode, lastRevision);
                    }
                } else {
                    List<String> parentSubProperty = subProperty.subList(0, subProperty.size() - 1);
                    parentTableMappingNode = prepareSubPropertyTableNode(artifactName, propertyName, propertyDescriptor,
                            parentSubProperty, lastRevision, artifactMeta);
                }
                // The foreign key is always built from the top-level property name, whatever the
                // depth of the path.
                if (subPropertyType.isMultiple()) {
                    String subPropertyPart = subProperty.get(subProperty.size() - 1);
                    String subPropertyTableName = getPropertyTableName(subPropertyPart, lastRevision);
                    TableMappingInfo propertyTmi = new TableMappingInfo(subPropertyTableName, "id",
                            getForeignKey(propertyName));
                    result = new AnonymousTableMappingNode(propertyTmi, parentTableMappingNode);
                } else {
                    result = parentTableMappingNode;
                }
                return result;
            }

            // Returns a special mapping for categorization properties, or null so that the generic
            // path is used. A CATEGORY property maps to the shared category table joined by
            // fk_resource_id. It is filtered only when a taxonomy URI is set and wrapped as
            // optional like other single properties. categoryBag and identifierBag types pick
            // tables by how the sub-property's field path starts.
            private AnonymousTableMappingNode prepareCategorizationSubPropertyTableNode(String artifactName, String propertyName, CustomizablePropertyDescriptor propertyDescriptor, List<String> subProperty, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (subProperty == null || subProperty.isEmpty())
                    return null;
                PropertyTypeDescriptor propertyType = propertyDescriptor.propertyType;
                SubPropertyDescriptor subPropertyType = propertyType.getSubPropertyDescriptor(subProperty
                        .toArray(new String[subProperty.size()]));
                // The table choice below goes by the descriptor's field path, not by the requested
                // names.
                String[] subPropertyPath = subPropertyType.getFieldPath();
                AnonymousTableMappingNode result = null;
                if (propertyDescriptor.propertyKind == PropertyKind.CATEGORY) {
                    AnonymousTableMappingNode parentTableMappingNode = prepareResourceNode(artifactName,
                            lastRevision);
                    TableMappingInfo propertyTmi = new TableMappingInfo(getTableName("rygt_ctgryPty", lastRevision),
                            "id", "fk_resource_id");
                    if (propertyDescriptor.taxonomyUri != null)
                        setDiscriminatorForCategorizationProperty(propertyTmi, artifactName, propertyName);
                    result = new AnonymousTableMappingNode(propertyTmi, parentTableMappingNode);
                    UnionDescriptor unionDescriptor = generateTableNameAndPropertySet(artifactName, artifactMeta,
                            lastRevision).getSecond();
                    if (isPropertySingleOptional(artifactName, propertyName, unionDescriptor)) {
                        result = optionalTable(result, lastRevision);
                    }
                } else if ("categoryBag".equals(propertyType.getName())) {
                    if (matchIdentifiersAtBegin(new String[] { "categories" }, subPropertyPath)) {
                        AnonymousTableMappingNode parentTableMappingNode = prepareResourceNode(artifactName,
                                lastRevision);
                        TableMappingInfo propertyTmi = new TableMappingInfo(getTableName("rygt_ctgryPty",
                                lastRevision), "id", "fk_resource_id");
                        propertyTmi.setDiscriminatorColumnName("discriminator");
                        propertyTmi.setDiscriminatorColumnValue("%cBag");
                        result = new AnonymousTableMappingNode(propertyTmi, parentTableMappingNode);
                    } else if (matchIdentifiersAtBegin(new String[] { "categoryGroups", "categories" }, subPropertyPath)) {
                        AnonymousTableMappingNode parentTableMappingNode = prepareResourceNode(artifactName,
                                lastRevision);
                        TableMappingInfo categoryGroupTmi = new TableMappingInfo(getTableName("rygt_ctgryPtyGroup",
                                lastRevision), "id", "fk_id");
                        TableMappingInfo categoryTmi = new TableMappingInfo(getTableName("rygt_ctgryPty",
                                lastRevision), "id", "fk_rygt_ctgryPtyGroup");
                        // Builds the chain resource -> category group table (fk_id) -> category
                        // table (fk_rygt_ctgryPtyGroup).
                        result = new AnonymousTableMappingNode(categoryTmi, new AnonymousTableMappingNode(
                                categoryGroupTmi, parentTableMappingNode));
                    } else if (matchIdentifiersAtBegin(new String[] { "categoryGroups" }, subPropertyPath)) {
                        AnonymousTableMappingNode parentTableMappingNode = prepareResourceNode(artifactName,
                                lastRevision);
                        TableMappingInfo propertyTmi = new TableMappingInfo(getTableName("rygt_ctgryPtyGroup",
                                lastRevision), "id", "fk_id");
                        result = new AnonymousTableMappingNode(propertyTmi, parentTableMappingNode);
                    }
                } else if ("identifierBag".equals(propertyType.getName())) {
                    if (matchIdentifiersAtBegin(new String[] { "categories" }, subPropertyPath)) {
                        AnonymousTableMappingNode parentTableMappingNode = prepareResourceNode(artifactName,
                                lastRevision);
                        TableMappingInfo propertyTmi = new TableMappingInfo(getTableName("rygt_ctgryPty",
                                lastRevision), "id", "fk_resource_id");
                        propertyTmi.setDiscriminatorColumnName("discriminator");
                        propertyTmi.setDiscriminatorColumnValue("%iBag");
                        result = new AnonymousTableMappingNode(propertyTmi, parentTableMappingNode);
                    }
                }
                return result;
            }

            // Lists one value for each leaf of the artifact that defines the property: the
            // predecessor's last-revision table name for that leaf without its ryga_ prefix, then
            // _ and the property name. The values are sorted and comma-joined. Example: leaf
            // tables ryga_x and y for property p give x_p,y_p. The last-revision name is used even
            // for revision queries.
            private void setDiscriminatorForCategorizationProperty(TableMappingInfo propertyTmi, String artifactName, String propertyName) {
                TreeSet<String> finalArtifacts = artifactToUnionDecomposition.get(artifactName);
                TreeSet<String> discriminators = new TreeSet<String>();
                if (finalArtifacts != null) {
                    for (String finalArtifact: finalArtifacts) {
                        boolean isDefined = mycm.modelCache.artifactNameAndPropertyNameToCardinality
                                .get(finalArtifact).containsKey(propertyName);
                        if (isDefined) {
                            String artifactTableName = predecessor.getDbMediatorVE().getTableNameForArtifact(
                                    finalArtifact, true, null);
                            artifactTableName = normalizeDiscriminator(artifactTableName);
                            discriminators.add(artifactTableName + "_" + propertyName);
                        }
                    }
                }
                String discriminator = concatenate(discriminators, ",");
                propertyTmi.setDiscriminatorColumnName("discriminator");
                propertyTmi.setDiscriminatorColumnValue(discriminator);
            }

            // Drops the five-character ryga_ prefix; other names stay as they are.
            private String normalizeDiscriminator(String artifactTableName) {
                if (artifactTableName.startsWith("ryga_"))
                    artifactTableName = artifactTableName.substring(5);
                return artifactTableName;
            }

            // Adds _Rev for revision tables, so rygt_ctgryPty becomes rygt_ctgryPty_Rev.
            private String getTableName(String tableName, boolean lastRevision) {
                String result = tableName;
                if (!lastRevision)
                    result = result + "_Rev";
                return result;
            }

            // True when subPropertyPath starts with every entry of expectedSubpropertyBegin, in
            // order; a shorter path never matches.
            private boolean matchIdentifiersAtBegin(String[] expectedSubpropertyBegin, String[] subPropertyPath) {
                if (subPropertyPath.length < expectedSubpropertyBegin.length) {
                    return false;
                }
                for (int i = 0; i < expectedSubpropertyBegin.length; i++) {
                    if (!expectedSubpropertyBegin[i].equals(subPropertyPath[i]))
                        return false;
                }
                return true;
            }

            // Replaces a table joined by fk_resource_id with a derived table that LEFT JOINs it to
            // the resource table and exposes R.id as nestedId. Each resource row is therefore kept
            // even without a property row. The node's filter moves into the ON clause. The new
            // node keeps the primary key, joins by nestedId and hangs from the same parent as the
            // original.
            private AnonymousTableMappingNode optionalTable(AnonymousTableMappingNode node, boolean lastRevision) {
                TableMappingInfo mappingInfo = node.getNodeContent();
                String resourceTableName = lastRevision ? "ry_resource" : "ry_resource_Rev";
                StringBuilder tableName = new StringBuilder();
                tableName.append("(SELECT R.id AS nestedId, P.* FROM ").append(resourceTableName).append(
                        " R LEFT JOIN ").append(mappingInfo.getTableName()).append(" P ON R.id = P.fk_resource_id");
                if (mappingInfo.getDiscriminatorColumnName() != null) {
                    String discValue = mappingInfo.getDiscriminatorColumnValue();
                    // A value containing % becomes a LIKE condition; one with commas becomes an IN
                    // list; any other value becomes an equality test.
                    if (discValue.contains("%"))
                        tableName.append(" AND ").append(mappingInfo.getDiscriminatorColumnName())
                                .append(" LIKE '").append(discValue).append("'");
                    else if (discValue.contains(",")) {
                        tableName.append(" AND ").append(mappingInfo.getDiscriminatorColumnName())
                                .append(" IN (");
                        // Example: x_p,y_p gives AND discriminator IN ('x_p','y_p').
                        String[] discItems = discValue.split(",");
                        for (int i = 0; i < discItems.length; i++) {
                            if (i != 0)
                                tableName.append(",");
                            tableName.append("'").append(discItems[i]).append("'");
                        }
                        tableName.append(")");
                    } else
                        tableName.append(" AND ").append(mappingInfo.getDiscriminatorColumnName())
                                .append(" = '").append(discValue).append("'");
                }

                tableName.append(")");
                return new AnonymousTableMappingNode(new TableMappingInfo(tableName.toString(), mappingInfo
                        .getPkColumnName(), COL_NESTED_ID), node.getParentNode());
            }

            // Example: address gives fk_address_id.
            private String getForeignKey(String parentPropertyName) {
                return "fk_" + parentPropertyName + "_id";
            }

            // For a handled artifact, a complex property that the raw artifactBase descriptor
            // defines is resolved by the predecessor on artifactBase and then narrowed to this
            // artifact's leaves. Any other property gets a field-mapping tree built from its
            // sub-property field paths, with each node mapped through prepareSubPropertyTableNode.
            // Its root property table node is wrapped by optionalTable when the cardinality is not
            // required.
            public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName,
                    String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    ArtifactDescriptor descriptor = predecessor.getArtifactRegistry().getArtifactDescriptor(
                            ARTIFACT_BASE);
                    if (descriptor != null && descriptor.isPropertyDefined(propertyName)) {
                        PropertyResolveResult resolveResult = predecessor.getDbMediatorVE()
                                .resolveArtifactComplexProperty(ARTIFACT_BASE, propertyName, lastRevision,
                                        artifactMeta);

                        /*
                         * The result of the predecessor may be shared, so it is
                         * cloned before the discriminator of the root node is
                         * changed for this call.
                         */
                        resolveResult = DbMediatorResultCloner.clonePropertyResolveResult(resolveResult);

                        // Narrows each resource root in the cloned result to this artifact's
                        // leaves, or removes the filter when the artifact covers all artifactBase
                        // leaves.
                        setResourceDiscriminator(resolveResult, lastRevision, artifactToUnionDecomposition
                                .get(artifactSdmName));
                        return resolveResult;
                    } else {

                        NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree();
                        // fill the tree
                        List<String[]> subNodesStrings = new ArrayList<String[]>();
                        // Gathers field paths from every model property with this name, not only
                        // from the one nameToProperty returns.
                        for (CustomizablePropertyDescriptor propertyDescriptor: mycm.properties) {
                            if (propertyDescriptor.propertyName.equals(propertyName)) {
                                for (Pair<String, SubPropertyDescriptor> subProperty: propertyDescriptor.propertyType
                                        .getSubPropertyDescriptors()) {
                                    SubPropertyDescriptor subPropertyDescriptor = subProperty.getSecond();
                                    subNodesStrings.add(subPropertyDescriptor.getFieldPath());
                                }
                            }
                        }
                        CustomizablePropertyDescriptor propertyDescriptor = mycm.modelCache.nameToProperty
                                .get(propertyName);
                        PropertyTypeDescriptor propertyType = propertyDescriptor.propertyType;
                        // Holds the dotted path prefixes that already have a node, so a shared
                        // prefix such as b in b.c and b.d yields one node.
                        Set<String> alreadyAddedSubnodesStrings = new HashSet<String>();
                        for (String[] subNodesString: subNodesStrings) {
                            NamedTreeNodeTemplate<FieldMappingInfo> fieldMappingInfo = null;
                            String subs = "";
                            List<String> subsArray = new ArrayList<String>();
                            // Extends subs and subsArray one step at a time. A prefix is always
                            // visited before its extensions, so the parent node exists when a
                            // child is attached.
                            for (int i = 0; i < subNodesString.length; i++) {
                                if (i > 0)
                                    subs += ".";
                                subsArray.add(subNodesString[i]);
                                subs += subNodesString[i];
                                NamedTreeNodeTemplate<FieldMappingInfo> subNode = null;
                                if (!alreadyAddedSubnodesStrings.contains(subs)) {
                                    alreadyAddedSubnodesStrings.add(subs);
                                    // multiple is true when any step up to this one is multiple.
                                    boolean multiple = isSubpropertyMultiple(propertyName + "." + subs,
                                            propertyType);
                                    SubPropertyDescriptor subPropertyDescriptor = propertyType
                                            .getSubPropertyDescriptor(subsArray
                                                    .toArray(new String[subsArray.size()]));
                                    // A leaf step maps to a column named by getPropertyColumnName;
                                    // an inner step maps to a table whose children follow.
                                    if (subPropertyDescriptor.isLeaf()) {
                                        subNode = new NamedFieldMappingNode(new FieldMapping2Column(
                                                subNodesString[i], subPropertyDescriptor.getFieldClass()
                                                        .getCanonicalName(), prepareSubPropertyTableNode(
                                                        artifactSdmName, propertyName, propertyDescriptor,
                                                        subsArray, lastRevision, artifactMeta),
                                                getPropertyColumnName(subNodesString[i]), multiple));
                                    } else {
                                        subNode = new NamedFieldMappingNode(new FieldMapping2Table(
                                                subNodesString[i], subPropertyDescriptor.getFieldClass()
                                                        .getCanonicalName(), prepareSubPropertyTableNode(
                                                        artifactSdmName, propertyName, propertyDescriptor,
                                                        subsArray, lastRevision, artifactMeta), multiple));
                                    }

                                }
                                // New nodes are attached at the tree root for the first step and
                                // under the previous node otherwise. The walk then moves down to
                                // this step's node, whether new or already present.
                                if (i == 0) {
                                    if (subNode != null) {
                                        fieldMappingTree.addSubNode(subNode);
                                    }
                                    fieldMappingInfo = fieldMappingTree.getSubNode(subNodesString[i]);
                                } else {
                                    if (subNode != null) {
                                        fieldMappingInfo.addSubNode(subNode);
                                    }
                                    fieldMappingInfo = fieldMappingInfo.getSubNode(subNodesString[i]);
                                }
                            }
                        }
                        // construct the resolve result
                        AnonymousTableMappingNode propertyTmn = preparePropertyTableNode(artifactSdmName,
                                propertyName, propertyDescriptor, lastRevision);
                        Cardinality cardinality = mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(
                                artifactSdmName).get(propertyName);
                        // Unlike isPropertySingleOptional, this uses only the artifact's own
                        // cardinality, so any non-required property gets the optional wrapper.
                        if (!cardinality.isRequired()) {
                            propertyTmn = optionalTable(propertyTmn, lastRevision);
                        }
                        PropertyResolveResult resolveResult = new PropertyResolveResult(fieldMappingTree,
                                propertyTmn);
                        // Sets the fk_artifactType filter on every resource root in the result
                        // from this artifact's leaf set.
                        setResourceDiscriminator(resolveResult, lastRevision, artifactToUnionDecomposition
                                .get(artifactSdmName));
                        return resolveResult;
                    }
                } else {
                    return predecessor.getDbMediatorVE().resolveArtifactComplexProperty(artifactSdmName,
                            propertyName, lastRevision, artifactMeta);
                }
            }
        };

    }

}
