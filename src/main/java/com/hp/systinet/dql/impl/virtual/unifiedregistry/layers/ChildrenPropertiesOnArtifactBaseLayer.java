/*
 * Rewrites a customizable registry model so that artifactBase, and one abstract artifact per
 * property group, expose the properties of the artifacts below them. It then serves table and
 * column lookups for those artifacts through a mediator that wraps the predecessor layer's
 * mediator. edit runs first: it widens artifactBase, turns property groups into artifacts, and
 * precomputes which concrete leaves and which single-cardinality properties or subproperties need
 * a spawned UNION ALL subquery. The mediator from getDbMediatorVECacheable reads those precomputed
 * maps and the stored model, so it relies on edit having filled them. For each lookup it passes
 * through to the predecessor, builds a translated union SQL used as a derived table, or merges the
 * predecessor's per-leaf results, then adjusts the fk_artifactType discriminator on ry_resource or
 * ry_resource_Rev to the leaves involved.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.translator.Translator;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizableArtifactDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyGroupDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelUtils;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorResultMerger;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.model.FromItem;
import com.hp.systinet.dql.model.InCondition;
import com.hp.systinet.dql.model.NullExpression;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectItem;
import com.hp.systinet.dql.model.SelectPart;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.SubselectCouple;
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
import com.hp.systinet.spring.BeanFactoryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Layer that makes all properties defined by any artifact available on artifactBase.
 * Properties (or subproperties) which are single on the artifacts using them are, when selected,
 * read from a union of the artifacts defining them; the remaining artifacts yield null values.
 * Property groups are modeled as abstract artifacts derived from artifactBase, which the artifacts
 * using the group have as secondary parent.
 */
public class ChildrenPropertiesOnArtifactBaseLayer extends AbstractEditableLayer{
    /**
     * Names of the artifacts this layer answers for: artifactBase plus every group artifact
     * created by addPropertyGroups. Any other name is passed through to the predecessor mediator.
     */
    protected Set<String> artifactNamesToProvideProperties;
    /**
     * Names of the abstract artifacts created from property groups.
     */
    protected Set<String> addedGroupArtifacts;

    /**
     * For each handled artifact, the sorted names of the concrete leaf artifacts below it (no
     * children, not abstract). These leaves are the branches a union may be split across. The
     * entry for artifactBase is the full leaf set, used to decide when a discriminator covers
     * everything.
     */
    protected Map<String, TreeSet<String>> artifactToUnionDecomposition;
    /**
     * For each handled artifact, maps a single-cardinality property, or a dotted leaf subproperty
     * path of a single category or general property, to the sorted leaves that define it. The
     * entries for the subproperties of one property share the same set instance.
     */
    protected Map<String, TreeMap<String, TreeSet<String>>> artifactToPropertyOrSubpropertyToUnionDecomposition;

    /**
     * SDM names of the properties that artifactBase itself defines in the predecessor's registry;
     * these live in ordinary tables and are never decomposed.
     */
    protected Set<String> rawArtifactBasePropertyNames;
    /**
     * Artifacts that have no children and are not abstract, kept in name order.
     */
    protected Set<String> concreteArtifacts;

    /**
     * The model edited by edit, kept for the mediator's cardinality lookups at query time.
     */
    private CustomizableModel mycm;

    private static final String ARTIFACT_BASE = "artifactBase";
    /**
     * Upper bound for a generated union column alias; a name that reaches this length is cut and
     * suffixed with a counter.
     */
    private static final int ALIAS_LENGTH = 10;
    /**
     * Prefix for the table aliases in the union subselects, numbered a1, a2 and so on.
     */
    private static final String ARTIFACT_ALIAS_PREFIX = "a";
    /**
     * Id property selected in every union branch and exposed as the column id.
     */
    private static final String VIRTUAL_PROPERTY_ID = "_id";



    /**
     * Runs the model edits in a fixed order and rebuilds the model cache after each step, because
     * the next step reads the cache. artifactBase gains its child properties before the group
     * artifacts exist. The group artifacts must be in the cache before the union maps are
     * computed, since they are handled artifacts and need children and cardinality entries.
     */
    @Override
    public void edit(CustomizableModel cm) {
        artifactNamesToProvideProperties = new HashSet<String>();
        addedGroupArtifacts = new HashSet<String>();

        cm.rebuildCache();

        // Called with a null group, so every artifact in the model contributes its properties to
        // artifactBase.
        addChildPropertiesToArtifact(cm, cm.modelCache.nameToArtifact.get(ARTIFACT_BASE), null);

        cm.rebuildCache();

        addPropertyGroups(cm);

        cm.rebuildCache();

        computePropertiesWhichRequireUnions(cm);

        // Stored only after the cache reflects all edits.
        mycm = cm;
    }

    /**
     * Fills the three union maps from the rebuilt cache. A property on a handled artifact is
     * decomposed only when it is not a raw artifactBase property, is not virtual, is used on at
     * least one of the artifact's leaves, and is single there. The cardinality tested is the one
     * found on the last defining leaf in name order.
     */
    private void computePropertiesWhichRequireUnions(CustomizableModel cm) {
        rawArtifactBasePropertyNames = new HashSet<String>();
        for (PropertyDescriptor rawArtifactBaseProperty : predecessor.getArtifactRegistry().getArtifactDescriptor(ARTIFACT_BASE).enumerateProperties()) {
            rawArtifactBasePropertyNames.add(rawArtifactBaseProperty.getSdmName());
        }

        // A leaf is an artifact with no entry in the direct-children map; abstract ones, such as
        // the group artifacts, are left out.
        concreteArtifacts = new TreeSet<String>();
        for (CustomizableArtifactDescriptor artifact : cm.artifacts) {
            String sdmName = artifact.artifactSdmName;
            if (!(cm.modelCache.artifactNameToChildrenArtifactNames.containsKey(sdmName))
                    && !artifact.isAbstract)
                concreteArtifacts.add(sdmName);
        }

        artifactToUnionDecomposition = new HashMap<String, TreeSet<String>>();
        for (String artifactName : artifactNamesToProvideProperties) {
            // Copies the cached children before retainAll, so the cache set is not narrowed.
            // Example: children {A, B, G}, where G is abstract, give the decomposition {A, B}.
            TreeSet<String> childNames = new TreeSet<String>(cm.modelCache.artifactNameToAllChildrenArtifactNames.get(artifactName));
            childNames.retainAll(concreteArtifacts);
            artifactToUnionDecomposition.put(artifactName, childNames);
        }

        artifactToPropertyOrSubpropertyToUnionDecomposition = new HashMap<String, TreeMap<String, TreeSet<String>>>();
        for (String artifactName : artifactNamesToProvideProperties) {
            // The keys name every property the cache gives this artifact.
            Set<String> propertiesOnArtifact = cm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactName).keySet();
            TreeMap<String, TreeSet<String>> propertyDecomposition = new TreeMap<String, TreeSet<String>>();
            artifactToPropertyOrSubpropertyToUnionDecomposition.put(artifactName, propertyDecomposition);
            for (String propertyName : propertiesOnArtifact) {
                if (rawArtifactBasePropertyNames.contains(propertyName))
                    continue;    // This is regular table handled in standard way

                CustomizablePropertyDescriptor propertyDescriptor = cm.modelCache.nameToProperty.get(propertyName);

                if (propertyDescriptor.isVirtual)
                    continue;    // Virtual properties are not decomposed

                Cardinality someCardinality = null;
                TreeSet<String> propertyIsUsedOnArtifact = new TreeSet<String>();
                // Collects the leaves that define the property; someCardinality ends as the
                // cardinality on the last such leaf.
                for (String someArtifactName : artifactToUnionDecomposition.get(artifactName)) {
                    Cardinality cardinality = cm.modelCache.artifactNameAndPropertyNameToCardinality.get(someArtifactName).get(propertyName);
                    if (cardinality != null) {
                        someCardinality = cardinality;
                        propertyIsUsedOnArtifact.add(someArtifactName);
                    }
                }
                // Multiple properties, and properties that no leaf defines, get no entry and are
                // resolved without a union. Category and general properties are split into their
                // single leaf subproperties, each mapped to the same leaf set.
                if (someCardinality != null && !someCardinality.isMultiple()) {
                    if (propertyDescriptor.propertyKind == PropertyKind.CATEGORY || propertyDescriptor.propertyKind == PropertyKind.GENERAL)
                        processSubProperties(propertyName, propertyDecomposition, propertyIsUsedOnArtifact, propertyDescriptor.propertyType);
                    else
                        propertyDecomposition.put(propertyName, propertyIsUsedOnArtifact);
                }
            }
        }
    }

    /**
     * Adds an entry for each leaf subproperty of the type whose path has no multiple step, all
     * sharing propertyIsUsedOnArtifact. Example: a property addr with leaf subproperties street
     * and phones, where phones is multiple, yields only addr.street.
     */
    private void processSubProperties(String propertyName, TreeMap<String, TreeSet<String>> propertyDecomposition, TreeSet<String> propertyIsUsedOnArtifact, PropertyTypeDescriptor propertyTypeDescriptor) {
        List<Pair<String, SubPropertyDescriptor>> subList = propertyTypeDescriptor.getSubPropertyDescriptors();
        for (Pair<String,SubPropertyDescriptor> stringSubPropertyDescriptorPair : subList) {
            if (stringSubPropertyDescriptorPair.getSecond().isLeaf()) {
                // On a single-element list concatenate returns the subproperty name unchanged, so
                // the key is the head, a dot, then that name.
                String fullName = propertyName + "." + concatenate(Arrays.asList(stringSubPropertyDescriptorPair.getFirst()), ".");
                if (isSubpropertyMultiple(fullName, propertyTypeDescriptor))
                    continue;
                propertyDecomposition.put(fullName, propertyIsUsedOnArtifact);
            }

        }
    }

    /**
     * Marks ad as handled and replaces its non-inheritable intrinsic properties with the (name,
     * cardinality) pairs it collects. These are the inheritable intrinsic properties and the
     * intrinsic group properties of the artifacts ad covers. With a null propertyGroup every
     * artifact in the model is covered; otherwise only artifacts that carry the group on
     * themselves or on a primary ancestor.
     */
    private void addChildPropertiesToArtifact(CustomizableModel cm, CustomizableArtifactDescriptor ad, String propertyGroup) {
        String artifactName = ad.artifactSdmName;
        artifactNamesToProvideProperties.add(artifactName);

        HashSet<Pair<String, Cardinality>> set = new HashSet<Pair<String, Cardinality>>();
        for (CustomizableArtifactDescriptor artifact : cm.artifacts) {
            Set<String> groupNames = new HashSet<String>();
            // Walks the primary parent chain through the cache and stops when a parent name is not
            // found, so a group declared on an ancestor counts for its descendants.
            for (CustomizableArtifactDescriptor tmp = artifact; tmp != null; tmp = cm.modelCache.nameToArtifact.get(tmp.primaryParentArtifactName))
                groupNames.addAll(tmp.myIntrinsicPropertyGroups);

            if (propertyGroup != null && !groupNames.contains(propertyGroup))
                continue;
            
            // Only the artifact's own groups contribute their properties here, not the groups
            // inherited through the chain.
            set.addAll(artifact.myIntrinsicInheritableProperties);
            for (String myIntrinsicPropertyGroup : artifact.myIntrinsicPropertyGroups) {
                CustomizablePropertyGroupDescriptor cpgd = cm.modelCache.nameToPropertyGroup.get(myIntrinsicPropertyGroup);
                set.addAll(cpgd.myProperties);
            }
        }
        // Cleared first, so the descriptor ends with exactly the collected pairs.
        ad.myIntrinsicNonInheritableProperties.clear();
        ad.myIntrinsicNonInheritableProperties.addAll(set);
    }

    /**
     * Makes every artifact a secondary child of each of its own intrinsic groups. It then adds one
     * abstract artifact per group, named after the group and a primary child of artifactBase. The
     * new descriptor lists its own group and is appended before addChildPropertiesToArtifact runs,
     * so the group's properties are always copied onto it, even when no other artifact uses the
     * group.
     */
    private void addPropertyGroups(CustomizableModel cm) {
        for (CustomizableArtifactDescriptor artifact : cm.artifacts)
            for (String pg : artifact.myIntrinsicPropertyGroups)
                artifact.secondaryParentArtifactNames.add(pg);

        for (CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
            CustomizableArtifactDescriptor cad = new CustomizableArtifactDescriptor();
            cad.artifactSdmName = propertyGroup.groupName;
            cad.myIntrinsicPropertyGroups.add(propertyGroup.groupName);
            cad.primaryParentArtifactName = ARTIFACT_BASE;
            cad.modelId = propertyGroup.modelId;
            cad.isAbstract = true;

            cm.artifacts.add(cad);
            artifactNamesToProvideProperties.add(cad.artifactSdmName);

            addedGroupArtifacts.add(cad.artifactSdmName);

            addChildPropertiesToArtifact(cm, cad, propertyGroup.groupName);
        }
    }

    /**
     * These overloads apply normalizeResourceDiscriminatorATMN to the table node of a table
     * result, of a (table result, column) pair, or of a property result together with every node
     * of its field mapping tree.
     */
    private void normalizeResourceDiscriminator(TableResolveResult trr, boolean lastRevision) {
        normalizeResourceDiscriminatorATMN(trr.getLeafTableNode(), lastRevision);
    }

    private void normalizeResourceDiscriminator(Pair<TableResolveResult, String> trrCol, boolean lastRevision) {
        normalizeResourceDiscriminator(trrCol.getFirst(), lastRevision);
    }

    private void normalizeResourceDiscriminator(PropertyResolveResult prr, boolean lastRevision) {
        normalizeResourceDiscriminatorATMN(prr.getTableNode(), lastRevision);
        for (NamedTreeNodeTemplate<FieldMappingInfo> ntnt : prr.getFieldMappingTree().getSubNodes())
            normalizeResourceDiscriminatorNTNT(ntnt, lastRevision);
    }

    /**
     * Climbs to the root of the table node chain. The discriminator is dropped so the join is not
     * filtered when all of these hold: the root is the resource table for the requested revision
     * mode, it is discriminated on fk_artifactType, and the value lists as many artifacts as
     * artifactBase has leaves. Example: with leaves {A, B, C}, the value A,B,C splits into three
     * parts and is removed, while A,B is kept.
     */
    private void normalizeResourceDiscriminatorATMN(AnonymousTableMappingNode atmn, boolean lastRevision) {
        AnonymousTableMappingNode node = atmn;
        AnonymousTableMappingNode parent = node.getParentNode();
        // The loop leaves node at the first node whose parent is null.
        while (parent != null) {
            parent = node.getParentNode();
            if (parent != null)
                node = parent;
        }
        TableMappingInfo tmi = node.getNodeContent();

        if (((lastRevision && tmi.getTableName().equals("ry_resource"))
                || (!lastRevision && tmi.getTableName().equals("ry_resource_Rev")))
                && "fk_artifactType".equals(tmi.getDiscriminatorColumnName())
                && tmi.getDiscriminatorColumnValue().split(",").length == artifactToUnionDecomposition.get(ChildrenPropertiesOnArtifactBaseLayer.ARTIFACT_BASE).size()) {
            tmi.setDiscriminatorColumnValue(null);
            tmi.setDiscriminatorColumnName(null);
        }
    }

    /**
     * Recurses through non-leaf field mapping nodes so that discriminators on nested tables are
     * normalized too.
     */
    private void normalizeResourceDiscriminatorNTNT(NamedTreeNodeTemplate<FieldMappingInfo> ntnt, boolean lastRevision) {
        normalizeResourceDiscriminatorATMN(ntnt.getNodeContent().getTableNode(), lastRevision);
        if (!ntnt.isLeaf())
            for (NamedTreeNodeTemplate<FieldMappingInfo> subNtnt : ntnt.getSubNodes().getSubNodes())
                normalizeResourceDiscriminatorNTNT(subNtnt, lastRevision);
    }

    /**
     * These overloads apply setResourceDiscriminatorATMN in the same way as the normalize
     * overloads, passing discValue down to every table node reached.
     */
    private void setResourceDiscriminator(TableResolveResult trr, boolean lastRevision, TreeSet<String> discValue) {
        setResourceDiscriminatorATMN(trr.getLeafTableNode(), lastRevision, discValue);
    }

    private void setResourceDiscriminator(Pair<TableResolveResult, String> trrCol, boolean lastRevision, TreeSet<String> discValue) {
        setResourceDiscriminator(trrCol.getFirst(), lastRevision, discValue);
    }

    private void setResourceDiscriminator(PropertyResolveResult prr, boolean lastRevision, TreeSet<String> discValue) {
        setResourceDiscriminatorATMN(prr.getTableNode(), lastRevision, discValue);
        for (NamedTreeNodeTemplate<FieldMappingInfo> ntnt : prr.getFieldMappingTree().getSubNodes())
            setResourceDiscriminatorNTNT(ntnt, lastRevision, discValue);
    }

    /**
     * Uses the same root search as normalizeResourceDiscriminatorATMN but replaces the value with
     * discValue. When discValue has as many names as artifactBase has leaves, the discriminator is
     * removed; otherwise it becomes the sorted names joined by commas. A root that is not the
     * resource table, or is not already discriminated on fk_artifactType, is left unchanged.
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

        if  ((((lastRevision && tmi.getTableName().equals("ry_resource"))
               || (!lastRevision && tmi.getTableName().equals("ry_resource_Rev")))
               && "fk_artifactType".equals(tmi.getDiscriminatorColumnName())))  {
                       if (discValue.size() == artifactToUnionDecomposition.get(ChildrenPropertiesOnArtifactBaseLayer.ARTIFACT_BASE).size()) {
                           tmi.setDiscriminatorColumnValue(null);
                           tmi.setDiscriminatorColumnName(null);
                       }
                    else
                           tmi.setDiscriminatorColumnValue(concatenate(discValue, ","));
               }
    }

    /**
     * Recurses into nested field mapping nodes so that every table in the tree receives the same
     * discriminator.
     */
    private void setResourceDiscriminatorNTNT(NamedTreeNodeTemplate<FieldMappingInfo> ntnt, boolean lastRevision, TreeSet<String> discValue) {
        setResourceDiscriminatorATMN(ntnt.getNodeContent().getTableNode(), lastRevision, discValue);
        if (!ntnt.isLeaf())
            for (NamedTreeNodeTemplate<FieldMappingInfo> subNtnt : ntnt.getSubNodes().getSubNodes())
                setResourceDiscriminatorNTNT(subNtnt, lastRevision, discValue);
    }







    /**
     * True only for artifactBase and the group artifacts; every public mediator method uses this
     * to choose between its own handling and the predecessor.
     */
    private boolean needToHandleArtifact(String artifactSdmName) {
        return artifactNamesToProvideProperties.contains(artifactSdmName);
    }




    /**
     * Result of splitting one select into four parts: the leaves that must come from the spawned
     * union because they define a selected decomposed property, the remaining leaves, the head
     * names of those selected properties, and their full dotted names.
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
     * Only names that are both selected and present in the decomposition map make leaves special;
     * plain property names and full dotted paths are looked up alike. Example: leaves {A, B, C}
     * and a select of addr.street mapped to {A} give special {A}, rest {B, C}, properties {addr}
     * and names {addr.street}. With no match the special set is empty and the rest is every leaf.
     */
    private UnionDescriptor getUnionDescriptor(String artifactSdmName, ArtifactSelectMetadata artifactMeta) {
        TreeSet<String> speciallyHandledProperties = new TreeSet<String>();
        TreeSet<String> speciallyHandledPropOrSubProperties = new TreeSet<String>();
        TreeSet<String> speciallyHandledArtifacts = new TreeSet<String>();
        TreeMap<String, TreeSet<String>> propertyMap = artifactToPropertyOrSubpropertyToUnionDecomposition.get(artifactSdmName);
        for (String propertyOrSubPropName : artifactMeta.getPropsAndSubpropertiesUsedInSelect()) {
            String propertyName = CustomizableModelUtils.propertyHead(propertyOrSubPropName);
            TreeSet<String> speciallyHandledArtifactsForSomeProperty = propertyMap.get(propertyOrSubPropName);  // propertyMap is also on FQN combining properties with subproperties.
            if (speciallyHandledArtifactsForSomeProperty != null) {   // This is special property or subproperty handled on spawned union
                speciallyHandledArtifacts.addAll(speciallyHandledArtifactsForSomeProperty);
                speciallyHandledProperties.add(propertyName);
                speciallyHandledPropOrSubProperties.add(propertyOrSubPropName);
            }
        }
        TreeSet<String> theRest = new TreeSet<String>(artifactToUnionDecomposition.get(artifactSdmName));
        theRest.removeAll(speciallyHandledArtifacts);
        return new UnionDescriptor(speciallyHandledArtifacts, theRest, speciallyHandledProperties, speciallyHandledPropOrSubProperties);
    }



    /**
     * Joins the strings in iteration order with the delimiter between them; an empty collection
     * gives an empty string.
     */
    private static String concatenate(Collection<String> strings, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String string : strings) {
            if (first)
                first = false;
            else
                sb.append(delimiter);
            sb.append(string);
        }
        return sb.toString();
    }

    /**
     * Returns the first artifact in name order whose cardinality map contains the property, or
     * null when none does.
     */
    private String findFirstUsageOfPropertyOn(String propertyName, TreeSet<String> theRestArtifactNames) {
        for (String artifactName : theRestArtifactNames)
            if (mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactName).containsKey(propertyName))
                return artifactName;
        return null;
    }



    /**
     * Returns true when any prefix of the subproperty path after the head is multiple; a name
     * without a dot is a plain property and gives false. Example: addr.lines.text checks lines,
     * then lines.text.
     */
    private boolean isSubpropertyMultiple(String propertyOrSubpropertyName, PropertyTypeDescriptor propertyTypeDescriptor) {
        if (propertyOrSubpropertyName.contains(".")) {
            StringTokenizer stringTokenizer = new StringTokenizer(propertyOrSubpropertyName, ".");
            List<String> subProperties = new ArrayList<String>();
            // Discards the head property name, because the type descriptor is addressed by
            // subproperty paths only.
            stringTokenizer.nextToken();
            while (stringTokenizer.hasMoreTokens()) {  // Iteration needed, it could be composite subProperty, such as nested category or complexType.
                String subProperty = stringTokenizer.nextToken();
                subProperties.add(subProperty);
                SubPropertyDescriptor subDesc = propertyTypeDescriptor.getSubPropertyDescriptor(subProperties.toArray(new String[subProperties.size()]));
                if (subDesc.isMultiple()) {
                    return true;
                }
            }
        }
        return false;
    }




    /**
     * Builds the resource table node for a handled artifact: ry_resource for the last revision,
     * ry_resource_Rev otherwise, keyed by id. Sizes are compared rather than sets. A smaller leaf
     * set adds an fk_artifactType discriminator listing the leaves sorted and comma separated, for
     * example A,B when artifactBase has more leaves.
     */
    private AnonymousTableMappingNode prepareResourceNode(String artifactName, boolean lastRevision) {
        TableMappingInfo resourceTMI = new TableMappingInfo(lastRevision ? "ry_resource" : "ry_resource_Rev",
                "id", null);

        // if set of leafs is not same as set of all leafs from artifact base artifact then we must add discriminator
        TreeSet<String> leafArtifactNames = artifactToUnionDecomposition.get(artifactName);
        if (leafArtifactNames.size() != artifactToUnionDecomposition.get(ARTIFACT_BASE).size()) {
            // turn resourceTMI into discriminated node
            resourceTMI.setDiscriminatorColumnName("fk_artifactType");
            resourceTMI.setDiscriminatorColumnValue(concatenate(leafArtifactNames, ","));
        }
        return new AnonymousTableMappingNode(resourceTMI);
    }


    /**
     * Returns a new mediator instance with its own alias map and counter. The union cache inside
     * Translator.requestCache is keyed by this anonymous class, so all instances share that one
     * entry map.
     */
    @Override
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorVirtuallyEnhanced() {
            // Remembers the alias given to each property or subproperty, so a union column and
            // later references to it use the same name.
            private Map<String, String> nameForPropOrSubproperty = Collections.synchronizedMap(new HashMap<String, String>());
            // Incremented each time an alias has to be shortened.
            private int nameId = 0;

            // Maps a dotted name to a column alias: dots become underscores, and a leading
            // underscore gets an X in front. A result of ten or more characters is cut so that,
            // with the new counter value appended, it is exactly ten characters long. Example:
            // address.street becomes address_street (14 characters) and, with counter 1,
            // address_s1. Synchronized so the counter and the map change together.
            private synchronized String generateColNameFromPropOrSubproperty(String propOrSubproperty) {
                if (nameForPropOrSubproperty.containsKey(propOrSubproperty)) {
                    return nameForPropOrSubproperty.get(propOrSubproperty);
                } else {
                    String colName = propOrSubproperty.replace(".", "_");
                    if (colName.startsWith("_"))
                        colName = "X" + colName;
                    if (colName.length() >= ALIAS_LENGTH) {   // Is name too long as column name?
                        nameId++;
                        String nameIdString = Integer.toString(nameId);
                        colName = colName.substring(0, ALIAS_LENGTH - nameIdString.length()) + nameIdString;
                    }
                    nameForPropOrSubproperty.put(propOrSubproperty, colName);
                    return colName;
                }
            }

            private Pair<String, UnionDescriptor> generateTableNameAndPropertySet(String artifactSdmName, ArtifactSelectMetadata artifactMeta, boolean lastRevision) {
                // Memoizes by the triplet of artifact, select metadata and revision flag, in the
                // map Translator.requestCache holds for this class, so the union SQL is built once
                // for repeated lookups.
                Map<Class, Map> map = Translator.requestCache.get();
                Map cache = map.get(getClass());
                if (cache == null) {
                    cache = new HashMap();
                    map.put(getClass(), cache);
                }
                Triplet<String,ArtifactSelectMetadata,Boolean> key = new Triplet<String,ArtifactSelectMetadata,Boolean>(artifactSdmName, artifactMeta, lastRevision);
                if (cache.containsKey(key)) {
                    return (Pair<String, UnionDescriptor>) cache.get(key);
                }
                Pair<String, UnionDescriptor> result = generateTableNameAndPropertySetRequestCachable(artifactSdmName, artifactMeta, lastRevision);
                cache.put(key, result);
                return result;
            }

            // Builds the table expression for a handled artifact. Without special leaves, the
            // predecessor's artifactBase table is used. Otherwise each special leaf becomes one
            // branch, the remaining leaves become one more branch over artifactBase filtered by
            // _sdmName, and the branches are joined by UNION ALL and translated to SQL.
            private Pair<String, UnionDescriptor> generateTableNameAndPropertySetRequestCachable(String artifactSdmName, ArtifactSelectMetadata artifactMeta, boolean lastRevision) {
                UnionDescriptor unionDescriptor = getUnionDescriptor(artifactSdmName, artifactMeta);
                TreeSet<String> specialArtifactNames = unionDescriptor.getSpecialArtifactNames();
                TreeSet<String> theRestArtifactNames = unionDescriptor.getTheRestArtifactNames();
                TreeSet<String> specialPropOrSubPropertyNames = unionDescriptor.getSpecialPropOrSubPropertyNames();
                if (specialArtifactNames.isEmpty()) {  // No special artifact no need to spawn union
                    return new Pair<String, UnionDescriptor>(predecessor.getDbMediatorVE().getTableNameForArtifact(ARTIFACT_BASE, lastRevision, artifactMeta), unionDescriptor);   /*  Unchanged Pass through to delegate  */
                } else {
                    // Alias numbers run a1 to an over the special leaves in name order; the
                    // artifactBase branch takes the next number.
                    int artifactId = 0;
                    List<SelectPart> unionSelects = new ArrayList<SelectPart>();
                    for (String artifactName : specialArtifactNames) {
                        artifactId++;
                        List<SelectItem> selectItems = new ArrayList<SelectItem>();
                        ArrayList<FromItem> fromItems = new ArrayList<FromItem>();
                        selectItems.add(new SelectItem(new PropertyRef(new String[]{ARTIFACT_ALIAS_PREFIX + artifactId, VIRTUAL_PROPERTY_ID}), "id", false));
                        // Columns follow the sorted order of specialPropOrSubPropertyNames in
                        // every branch, which keeps the UNION ALL columns aligned.
                        for (String usedPropOrSubproperty : specialPropOrSubPropertyNames) {
                            String propName = CustomizableModelUtils.propertyHead(usedPropOrSubproperty);
                            // Only the head property is checked; a leaf without it contributes
                            // NULL under the same alias.
                            boolean isDefined = (mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactName).containsKey(propName));
                            if (isDefined) {
                                // property names come in form a.b.c.d
                                String[] propParts = (ARTIFACT_ALIAS_PREFIX + artifactId + "." + usedPropOrSubproperty).split("\\.");
                                selectItems.add(new SelectItem(new PropertyRef(propParts), generateColNameFromPropOrSubproperty(usedPropOrSubproperty), false));
                            } else
                                selectItems.add(new SelectItem(new NullExpression(), generateColNameFromPropOrSubproperty(usedPropOrSubproperty), false));
                        }
                        ArtifactRef fromRef = new ArtifactRef(artifactName, ARTIFACT_ALIAS_PREFIX + artifactId);
                        fromItems.add(fromRef);
                        // For queries over all revisions, the branch reads every revision of the
                        // leaf.
                        if (!lastRevision)
                            fromRef.addModifier(ArtifactRef.Modifier.all_rev);
                        SelectPart selectBuilder = new Subselect(selectItems, fromItems);
                        unionSelects.add(selectBuilder);
                    }
                    artifactId++;
                    // The artifactBase branch supplies the ids of the remaining leaves, with NULL
                    // in every special column, so those rows still appear in the union.
                    ArrayList<SelectItem> resourceSelectItems = new ArrayList<SelectItem>();
                    ArrayList<FromItem> resourceFromItems = new ArrayList<FromItem>();
                    resourceSelectItems.add(new SelectItem(new PropertyRef(new String[]{VIRTUAL_PROPERTY_ID}), "id", false));
                    for (String usedPropOrSubproperty : specialPropOrSubPropertyNames) {
                        resourceSelectItems.add(new SelectItem(new NullExpression(), generateColNameFromPropOrSubproperty(usedPropOrSubproperty), false));
                    }
                    ArtifactRef resourceFromRef = new ArtifactRef(ARTIFACT_BASE, ARTIFACT_ALIAS_PREFIX + artifactId);
                    resourceFromItems.add(resourceFromRef);
                    if (!lastRevision)
                        resourceFromRef.addModifier(ArtifactRef.Modifier.all_rev);
                    // Left out when every leaf is special, so the union then has only leaf
                    // branches.
                    if (!theRestArtifactNames.isEmpty()) {
                        ArrayList<Expression> inList = new ArrayList<Expression>();
                        for (String theRestArtifactName : theRestArtifactNames)
                            inList.add(new StringExpression("'" + theRestArtifactName + "'"));
                        InCondition condition = new InCondition(new PropertyRef(new String[]{"_sdmName"}), false, inList);
                        SelectPart resourceSelectBuilder = new Subselect(null, resourceSelectItems, resourceFromItems,
                                condition, null, null);
                        unionSelects.add(resourceSelectBuilder);
                    }



                    // Folds left: branches S1, S2, S3 give (S1 UNION ALL S2) UNION ALL S3. There
                    // is at least one branch here, because the special set is not empty.
                    SelectPart unionBuilderSelect = unionSelects.get(0);
                    boolean first = true;
                    for (SelectPart unionSelect : unionSelects) {
                        if (first) {
                            first = false;
                            continue;
                        }
                        unionBuilderSelect = new SubselectCouple(SubselectCouple.Operator.UNION_ALL, unionBuilderSelect, unionSelect);
                    }
                    // Translates with the query translator bean while the thread-local skip flag
                    // is set; the earlier flag value is restored in finally even when translation
                    // fails. The SQL is parenthesised so it can stand where a table name is
                    // expected.
                    Translator translator = (Translator) BeanFactoryHelper.getBean("pl-dql.queryTranslator");
                    Boolean old = Translator.skipAclAndDeletedCheckInRecursiveCall.get();
                    Translator.skipAclAndDeletedCheckInRecursiveCall.set(true);
                    String sql;
                    try
                    {
                        sql = "(" + translator.translate(new SelectStatement(unionBuilderSelect)).getSql() + ")";
                    }
                    finally
                    {
                        Translator.skipAclAndDeletedCheckInRecursiveCall.set(old);
                    }


                    return new Pair<String, UnionDescriptor>(sql, unionDescriptor);
                }
            }

            // Chains the union or artifactBase table, joined on id to id, below the resource node
            // from prepareResourceNode.
            private AnonymousTableMappingNode prepareAllTableNode(String artifactName, ArtifactSelectMetadata artifactMeta, boolean lastRevision) {
                Pair<String, UnionDescriptor> tableAndUnionDescriptor = generateTableNameAndPropertySet(artifactName, artifactMeta, lastRevision);

                // add also artifactBase to the chain
                AnonymousTableMappingNode anonymousTableMappingNode = prepareResourceNode(artifactName, lastRevision);
                return new AnonymousTableMappingNode(new TableMappingInfo(tableAndUnionDescriptor.getFirst(), "id", "id"), anonymousTableMappingNode);
            }

            // Each handled branch first calls validateNotClashingCardinality for the selection,
            // then returns the cached union SQL or the artifactBase table name.
            public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    return generateTableNameAndPropertySet(artifactSdmName, artifactMeta, lastRevision).getFirst();
                } else
                    return predecessor.getDbMediatorVE().getTableNameForArtifact(artifactSdmName, lastRevision, artifactMeta); /*  Unchanged Pass through to delegate  */
            }

            // Returns the table expression and column for a primitive property of a handled
            // artifact; unhandled artifacts pass straight through.
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);

                    Pair<String, UnionDescriptor> tableAndUnionDescriptor = generateTableNameAndPropertySet(artifactSdmName, artifactMeta, lastRevision);
                    // Special properties are columns of the union. Any other property is resolved
                    // through the first remaining leaf, in name order, that defines it, or through
                    // the first special leaf defining it when no remaining leaf does.
                    if (tableAndUnionDescriptor.getSecond().getSpecialPropertyNames().contains(propertyName))   // first from union - aka special
                        return new Pair<String, String>(tableAndUnionDescriptor.getFirst(), generateColNameFromPropOrSubproperty(propertyName));
                    else {
                        // Example: rest {B, C} where both define the property gives B.
                        String sampleArtifactName = findFirstUsageOfPropertyOn(propertyName, tableAndUnionDescriptor.getSecond().getTheRestArtifactNames());
                        if (sampleArtifactName == null)
                            sampleArtifactName = findFirstUsageOfPropertyOn(propertyName, tableAndUnionDescriptor.getSecond().getSpecialArtifactNames());
                        return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(sampleArtifactName, propertyName, lastRevision, artifactMeta); /*  Unchanged Pass through to delegate  */
                    }
                } else
                    return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta); /*  Unchanged Pass through to delegate  */
            }

            // Builds the union-backed node chain and normalizes a copy, so a resource
            // discriminator listing every artifactBase leaf is dropped before the result is
            // returned.
            public TableResolveResult resolveArtifactTable(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);

                    TableResolveResult resolveResult = new TableResolveResult(prepareAllTableNode(artifactSdmName, artifactMeta, lastRevision));
                    TableResolveResult resultNormalized = DbMediatorResultCloner.cloneTableResolvResult(resolveResult);
                    normalizeResourceDiscriminator(resultNormalized, lastRevision);
                    return resultNormalized;
                } else
                    return predecessor.getDbMediatorVE().resolveArtifactTable(artifactSdmName, lastRevision, artifactMeta);
            }

            // Resolves a primitive property in one of four ways. A special property is a column of
            // the union table. A property defined by the predecessor's descriptor for this
            // artifact is delegated. A property whose status on artifactBase is single is resolved
            // on every defining leaf and merged. Otherwise the first defining leaf in name order
            // is used, with its resource discriminator set to all leaves of this artifact.
            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);

                    Pair<String, UnionDescriptor> tableAndUnionDescriptor = generateTableNameAndPropertySet(artifactSdmName, artifactMeta, lastRevision);
                    if (tableAndUnionDescriptor.getSecond().getSpecialPropertyNames().contains(propertyName)) {   // first from union - aka special
                        // The alias matches the one used when the union was built, because aliases
                        // are memoized.
                        return new Pair<TableResolveResult, String>(resolveArtifactTable(artifactSdmName, lastRevision, artifactMeta), generateColNameFromPropOrSubproperty(propertyName));
                    } else {

                        ArtifactDescriptor descriptor = predecessor.getArtifactRegistry().getArtifactDescriptor(artifactSdmName);

                        if (descriptor != null && descriptor.isPropertyDefined(propertyName)) {        // First try most direct way
                            return predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                        } else {
                            if (mycm.modelCache.artifactNameAndPropertyNameToCardinalityStatus.get(ARTIFACT_BASE).get(propertyName) == CustomizableModel.CardinalityStatus.single) {
                                TreeSet<String> leafArtifactNames = artifactToUnionDecomposition.get(artifactSdmName);
                                List<Pair<TableResolveResult, String>> pprs = new ArrayList<Pair<TableResolveResult, String>>();
                                for (String leafArtifactName : leafArtifactNames) {
                                    if (mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(leafArtifactName).containsKey(propertyName)) {
                                        Pair<TableResolveResult, String> oneResult = predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(leafArtifactName, propertyName, lastRevision, artifactMeta);
                                        pprs.add(oneResult);
                                    }
                                }
                                // Merged by DbMediatorResultMerger; then a clone is normalized, so
                                // the merge output itself is not changed.
                                Pair<TableResolveResult, String> mergedResult = DbMediatorResultMerger.mergePPRDiscriminatorAware(pprs);
                                TableResolveResult resultNormalized = DbMediatorResultCloner.cloneTableResolvResult(mergedResult.getFirst());
                                normalizeResourceDiscriminator(resultNormalized, lastRevision);
                                return new Pair<TableResolveResult, String>(resultNormalized, mergedResult.getSecond());
                            } else {
                                // resolve on the first leaf artifact defining the property
                                TreeSet<String> leafArtifactNames = artifactToUnionDecomposition.get(artifactSdmName);
                                Pair<TableResolveResult, String> oneResult = null;
                                for (String leafArtifactName : leafArtifactNames) {
                                    if (mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(leafArtifactName).containsKey(propertyName)) {
                                        oneResult = predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(leafArtifactName, propertyName, lastRevision, artifactMeta);
                                        break;
                                    }
                                }
                                TableResolveResult resultNormalized = DbMediatorResultCloner.cloneTableResolvResult(oneResult.getFirst());
                                // The result came from a single leaf, so the copied discriminator
                                // is narrowed or removed according to this artifact's own leaf
                                // set.
                                setResourceDiscriminator(resultNormalized, lastRevision, artifactToUnionDecomposition.get(artifactSdmName));
                                return new Pair<TableResolveResult, String>(resultNormalized, oneResult.getSecond());
                            }
                        }
                    }
                } else
                    return predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

            // Builds a field mapping tree over the union node chain, only for the subproperty
            // paths of propertyName named in the select metadata. Each path is walked prefix by
            // prefix, and a prefix already built is skipped. Special single prefixes map onto the
            // union; the others are taken from the merged per-leaf results of the predecessor.
            public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (needToHandleArtifact(artifactSdmName)) {
                    CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                    Pair<String, UnionDescriptor> tableAndUnionDescriptor = generateTableNameAndPropertySet(artifactSdmName, artifactMeta, lastRevision);
                    NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree<FieldMappingInfo>();
                    List<String[]> subNodesStrings = new ArrayList<String[]>();
                    if (artifactMeta != null) {
                        for (String usedPropertyOrSubProperty : artifactMeta.getPropsAndSubpropertiesUsedInSelect()) {
                            // Keeps dotted names whose head equals propertyName and splits them;
                            // for example, addr.street.line becomes addr, street, line.
                            if (usedPropertyOrSubProperty.contains(".")) {
                                if (usedPropertyOrSubProperty.substring(0, usedPropertyOrSubProperty.indexOf('.')).equals(propertyName)) {
                                    subNodesStrings.add(usedPropertyOrSubProperty.split("\\."));
                                }
                            }
                        }
                    }
                    PropertyTypeDescriptor propertyType = mycm.modelCache.nameToProperty.get(propertyName).propertyType;
                    Set<String> alreadyAddedSubnodesStrings = new HashSet<String>();

                    for (String[] subNodesString : subNodesStrings) {
                        String subs = "";
                        List<String> subsArray = new ArrayList<String>();
                        NamedTreeNodeTemplate<FieldMappingInfo> fieldMappingInfo = null;

                        // Index 0 is the head; subs accumulates the path from index 1, for example
                        // street, then street.line.
                        for (int i = 0; i < subNodesString.length; i++) {
                            if (i == 0)
                                continue;
                            if (i > 1) {
                                subs += ".";
                            }
                            subsArray.add(subNodesString[i]);
                            subs += subNodesString[i];

                            if (alreadyAddedSubnodesStrings.contains(subs))
                                continue;

                            alreadyAddedSubnodesStrings.add(subs);

                            boolean special = tableAndUnionDescriptor.getSecond().getSpecialPropOrSubPropertyNames().contains(propertyName + "." + subs);
                            boolean single = !isSubpropertyMultiple(propertyName + "." + subs, propertyType);

                            NamedTreeNodeTemplate<FieldMappingInfo> subNode;
                            // The last segment becomes a column of the union table under the
                            // memoized alias; an intermediate segment becomes a table mapping to a
                            // fresh resource node with fk column id.
                            if (special && single) {   // special single subproperty is mapped onto the union, joined via FK
                                AnonymousTableMappingNode resourceNode = prepareResourceNode(artifactSdmName, lastRevision);
                                resourceNode.getNodeContent().setFkColumnName("id");
                                if (i == (subNodesString.length - 1)) {
                                    subNode = new NamedFieldMappingNode(new FieldMapping2Column(subNodesString[i], propertyType.getSubPropertyDescriptor(subsArray.toArray(new String[subsArray.size()])).getFieldClass().getCanonicalName(), prepareAllTableNode(artifactSdmName, artifactMeta, lastRevision), generateColNameFromPropOrSubproperty(propertyName + "." + subs), false));
                                } else {
                                    subNode = new NamedFieldMappingNode(new FieldMapping2Table(subNodesString[i], propertyType.getSubPropertyDescriptor(subsArray.toArray(new String[subsArray.size()])).getFieldClass().getCanonicalName(), resourceNode, false));
                                }
                            } else {
                                // merge the property as resolved on the leaf artifacts defining it
                                TreeSet<String> leafArtifactNames = artifactToUnionDecomposition.get(artifactSdmName);
                                List<PropertyResolveResult> prrsFromLeafs = new ArrayList<PropertyResolveResult>();
                                for (String leafArtifactName : leafArtifactNames) {
                                    if (mycm.modelCache.artifactNameAndPropertyNameToCardinality.get(leafArtifactName).containsKey(propertyName)) {
                                        PropertyResolveResult oneResult = predecessor.getDbMediatorVE().resolveArtifactComplexProperty(leafArtifactName, propertyName, lastRevision, artifactMeta);
                                        prrsFromLeafs.add(oneResult);
                                    }
                                }
                                PropertyResolveResult mergedPRR = DbMediatorResultMerger.mergePRRDiscriminatorAware(prrsFromLeafs);
                                NamedTreeNodeTemplate<FieldMappingInfo> node = mergedPRR.getFieldMappingTree().getSubNode(subsArray.get(0));
                                for (int j = 1; j < subsArray.size(); j++) {
                                    String subNodeName = subsArray.get(j);
                                    node = node.getSubNode(subNodeName);
                                }
                                subNode = node;

                                // the merged node already contains all subproperties below subs, mark them as processed
                                for (Pair<String, SubPropertyDescriptor> subPropertyDescriptorPair : propertyType.getSubPropertyDescriptors()) {
                                    String subPropertyName = subPropertyDescriptorPair.getFirst();
                                    String[] subPropertyNameSplit = subPropertyName.split("\\.");
                                    String[] subsSplit = subs.split("\\.");

                                    boolean startsWithSubs = true;
                                    for (int i1 = 0; i1 < subsSplit.length; i1++) {
                                        String subsPart = subsSplit[i1];
                                        String subPropertyNamePart = subPropertyNameSplit[i1];
                                        if (!subsPart.equals(subPropertyNamePart)) {
                                            startsWithSubs = false;
                                            break;
                                        }
                                    }

                                    if (startsWithSubs) {
                                        alreadyAddedSubnodesStrings.add(subPropertyName);
                                    }
                                }
                            }

                            // A first-level node goes to the tree root and is recorded; deeper
                            // nodes are added under that recorded first-level node.
                            if (i == 1) {
                                fieldMappingTree.addSubNode(subNode);
                                fieldMappingInfo = fieldMappingTree.getSubNode(subNodesString[i]);
                            } else {
                                fieldMappingInfo.addSubNode(subNode);
                            }
                        }
                    }

                    // The tree hangs off the same node chain that resolveArtifactTable builds.
                    PropertyResolveResult resolveResult = new PropertyResolveResult(fieldMappingTree, prepareAllTableNode(artifactSdmName, artifactMeta, lastRevision));


                    PropertyResolveResult resultNormalized = DbMediatorResultCloner.clonePropertyResolveResult(resolveResult);
                    // Sets the discriminator on the clone's table node, and on every node of its
                    // tree, to this artifact's leaf set; it is removed when that set is as large
                    // as artifactBase's.
                    setResourceDiscriminator(resultNormalized, lastRevision, artifactToUnionDecomposition.get(artifactSdmName));
                    return resultNormalized;
                } else
                    return predecessor.getDbMediatorVE().resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

        };
    }

}
