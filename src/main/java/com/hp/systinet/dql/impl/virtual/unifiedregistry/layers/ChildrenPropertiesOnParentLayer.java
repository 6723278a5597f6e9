/*
 * Pushes every descendant's intrinsic properties onto its ancestors in the customizable model,
 * then answers database-mapping queries for parent artifacts by using their concrete descendants.
 * edit rewrites the model and keeps it in mycm, and the mediator from getDbMediatorVECacheable
 * reads mycm in its cardinality checks, so edit has to run before any query reaches that mediator.
 * An artifact qualifies if it is not the base and has children in the predecessor's registry. For
 * such an artifact, table names and columns come from one concrete child. Table and property
 * resolutions are collected from all concrete descendants and merged by discriminator. Any other
 * artifact is passed straight to the predecessor's mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelUtils;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorResultMerger;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.soa.tools.dbmediator.DbMediatorResultCloner;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * If an artifact has any children then the parent should contain ALL intrinsic properties of its descendants.
 */
public class ChildrenPropertiesOnParentLayer extends AbstractEditableLayer {
    /**
     * Model last passed to edit. It is null until edit has run, and every cardinality check in the
     * mediator reads it.
     */
    private CustomizableModel mycm;
    private static final String ARTIFACT_BASE = "artifactBase";

    public void edit(CustomizableModel cm) {
        // The loop looks up children and artifacts by name in modelCache, so the cache is rebuilt
        // first to match the current artifacts list.
        cm.rebuildCache();
        //walk from every leaf artifact up to the base and accumulate intrinsic properties on each ancestor
        for (CustomizableModel.CustomizableArtifactDescriptor artifact : cm.artifacts) {
            Set<String> children = cm.modelCache.artifactNameToChildrenArtifactNames.get(artifact.artifactSdmName);
            // Only leaves start a walk; an artifact with a non-empty children set is reached from
            // its leaves instead.
            if (children != null && !children.isEmpty())
                continue;
            Set<Pair<String, Cardinality>> set = new HashSet<Pair<String, Cardinality>>();
            String currentArtifactName = artifact.artifactSdmName;
            CustomizableModel.CustomizableArtifactDescriptor currentArtifact;
            // The walk stops at a missing parent name or at artifactBase, so the base's own lists
            // are never changed.
            while (currentArtifactName != null && !currentArtifactName.equals(ARTIFACT_BASE)) {
                currentArtifact = cm.modelCache.nameToArtifact.get(currentArtifactName);
                // This reads the ancestor's list, which walks from other leaves under it may
                // already have widened, so what they gathered is kept.
                set.addAll(currentArtifact.myIntrinsicNonInheritableProperties);
                // Replaces the list with the union so far; set is a HashSet, so duplicates
                // collapse and list order is not kept. Example: leaf L has non-inheritable {a} and
                // inheritable {b}, and its parent M has {c} and {d}. L's list stays [a], and M's
                // becomes a, b and c in some order.
                currentArtifact.myIntrinsicNonInheritableProperties = new ArrayList<Pair<String,Cardinality>>(set);
                // Inheritable properties are added only after the store, so they reach the
                // ancestors' lists but not this artifact's own non-inheritable list.
                set.addAll(currentArtifact.myIntrinsicInheritableProperties);
                currentArtifactName = currentArtifact.primaryParentArtifactName;
            }
        }
        this.mycm = cm;
    }

    /**
     * The tables of a cloned field tree that stand for a node of the first result's table chain
     * take the discriminator value of the same node of the artifact's own chain, so that the
     * discriminator-aware merge covers the artifact's rows too.
     */
    private static void placeOnTable(NamedSubTree<FieldMappingInfo> tree, AnonymousTableMappingNode from, AnonymousTableMappingNode to) {
        for (NamedTreeNodeTemplate<FieldMappingInfo> node : tree.getSubNodes()) {
            // Climbs from each sub-node's table through all of its parent tables.
            for (AnonymousTableMappingNode table = node.getNodeContent().getTableNode(); table != null; table = table.getParentNode()) {
                // The source and target chains are walked in step, so a match at depth k takes the
                // discriminator of depth k in the target chain. The walk ends at the end of the
                // shorter chain.
                for (AnonymousTableMappingNode f = from, t = to; f != null && t != null; f = f.getParentNode(), t = t.getParentNode()) {
                    if (table.getNodeContent().equals(f.getNodeContent())) {
                        // Changes the tree in place, which is why the caller passes a clone.
                        table.getNodeContent().setDiscriminatorColumnValue(t.getNodeContent().getDiscriminatorColumnValue());
                        break;
                    }
                }
            }
            // Recurses so that tables of nested field nodes are updated too.
            if (node.getSubNodes() != null)
                placeOnTable(node.getSubNodes(), from, to);
        }
    }

    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        // The anonymous mediator reads mycm and the predecessor at call time, not when it is
        // built.
        return new DbMediatorVirtuallyEnhanced() {

            // True only for a non-base artifact that the predecessor's registry knows and that has
            // at least one child. Every public method below uses it to choose between passing the
            // call on unchanged and resolving through descendants.
            private boolean canProvideChildPropertiesForThisArtifact(String artifactSdmName) {
                //shouldn't be applied on base
                if (artifactSdmName.equals(ARTIFACT_BASE))
                    return false;
                //existency of artifact (for not virtual artifacts)
                ArtifactDescriptor artifact = predecessor.getArtifactRegistry().getArtifactDescriptor(artifactSdmName);
                if (artifact == null)
                    return false;
                //is parent
                Set<ArtifactDescriptor> children = artifact.getChildrenArtifacts();
                return children != null && !children.isEmpty();
            }

            //findes non abstract artifact for which can be (if property name non-null) another JOIN to (inherited) property safely performed
            private String getOneNonAbstractChildrenArtifact(String parentArtifactSdmName, @Nullable String propertyName) {
                // Only direct children are scanned, in the registry's order, and an abstract child
                // is skipped, not descended into. The first concrete child wins if it defines
                // propertyName, or any concrete child wins when propertyName is null. If none
                // qualifies, a DqlInternalException naming the parent is thrown.
                ArtifactDescriptor parent = getArtifactRegistry().getArtifactDescriptor(parentArtifactSdmName);
                ArtifactDescriptor oneNonAbstractChild = null;
                for (ArtifactDescriptor child : parent.getChildrenArtifacts()) {
                    if (child.isAbstract() || (propertyName != null && !child.isPropertyDefined(propertyName)))
                        continue;
                    //found
                    oneNonAbstractChild = child;
                    break;
                }
                if (oneNonAbstractChild == null)
                    throw new DqlInternalException(new DqlImplL10n("abstractArtifactHasNoChildren").arg(parentArtifactSdmName));
                return oneNonAbstractChild.getSdmName();
            }

            // Lists direct non-abstract children followed by the parent itself when it is
            // concrete; an abstract child is replaced by its own concrete descendants.
            private List<String> getNonAbstractChildrenArtifacts(String parentArtifactSdmName) {
                // Example: concrete P with concrete child A and abstract child B, whose children C
                // and D are concrete, gives [A, C, D, P]. A concrete child's own descendants are
                // not listed.
                ArtifactDescriptor parent = predecessor.getArtifactRegistry().getArtifactDescriptor(parentArtifactSdmName);
                List<String> children = new ArrayList<String>();
                for (ArtifactDescriptor child : parent.getChildrenArtifacts()) {
                    if (child.isAbstract()) {
                        children.addAll(getNonAbstractChildrenArtifacts(child.getSdmName()));
                        continue;
                    }
                    children.add(child.getSdmName());
                }
                if (!parent.isAbstract())
                    children.add(parent.getSdmName());
                return children;
            }

            public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (!canProvideChildPropertiesForThisArtifact(artifactSdmName))
                    return predecessor.getDbMediatorVE().getTableNameForArtifact(artifactSdmName, lastRevision, artifactMeta);

                // Runs the cardinality clash check against mycm before any mapping is returned,
                // which needs edit to have run.
                CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                // The parent's table name is borrowed from the first concrete direct child.
                return predecessor.getDbMediatorVE().getTableNameForArtifact(getOneNonAbstractChildrenArtifact(artifactSdmName, null),
                        lastRevision, artifactMeta);
            }

            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (!canProvideChildPropertiesForThisArtifact(artifactSdmName))
                    return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);

                CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);
                // The child is chosen among those that define the property, so the predecessor can
                // resolve the column.
                return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(getOneNonAbstractChildrenArtifact(artifactSdmName, propertyName),
                        propertyName, lastRevision, artifactMeta);
            }

            public TableResolveResult resolveArtifactTable(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (!canProvideChildPropertiesForThisArtifact(artifactSdmName))
                    return predecessor.getDbMediatorVE().resolveArtifactTable(artifactSdmName, lastRevision, artifactMeta);

                CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);

                // Each concrete descendant's table is resolved on its own; the merger then
                // combines them by discriminator.
                List<String> childrenArtifacts = getNonAbstractChildrenArtifacts(artifactSdmName);

                List<TableResolveResult> childrenTRRs = new ArrayList<TableResolveResult>(childrenArtifacts.size());
                for (String child : childrenArtifacts) {
                    childrenTRRs.add(predecessor.getDbMediatorVE().resolveArtifactTable(child,
                            lastRevision,
                            artifactMeta));
                }

                return DbMediatorResultMerger.mergeTRRDiscriminatorAware(childrenTRRs);
            }

            public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (!canProvideChildPropertiesForThisArtifact(artifactSdmName))
                    return predecessor.getDbMediatorVE().resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);

                CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);

                List<String> childrenArtifacts = getNonAbstractChildrenArtifacts(artifactSdmName);

                List<PropertyResolveResult> childrenPRRs = new ArrayList<PropertyResolveResult>();
                for (String child : childrenArtifacts) {
                    // Only artifacts that define the property get a real resolution in this pass.
                    if (getArtifactRegistry().getArtifactDescriptor(child).isPropertyDefined(propertyName))
                    childrenPRRs.add(predecessor.getDbMediatorVE().resolveArtifactComplexProperty(child,
                            propertyName,
                            lastRevision,
                            artifactMeta));
                }
                // Precondition: at least one listed artifact defines propertyName, otherwise
                // get(0) throws on the empty list. This first result is the template for the
                // others.
                PropertyResolveResult someResult = childrenPRRs.get(0);

                for (String child : childrenArtifacts) {
                    // Artifacts lacking the property still take part in the merge, each with a
                    // copy of the template placed on its own table.
                    if (!getArtifactRegistry().getArtifactDescriptor(child).isPropertyDefined(propertyName)) {
                        TableResolveResult tableResolveResult = predecessor.getDbMediatorVE().resolveArtifactTable(
                                child,
                                lastRevision,
                                artifactMeta);
                        // Cloned because placeOnTable changes discriminator values in place, and
                        // the template already sits in childrenPRRs.
                        NamedSubTree<FieldMappingInfo> someResultClone = DbMediatorResultCloner.cloneFiledMappingTree(someResult.getFieldMappingTree());
                        // Matches the template's table chain against this artifact's leaf table
                        // chain, position by position.
                        placeOnTable(someResultClone, someResult.getTableNode(), tableResolveResult.getLeafTableNode());
                        PropertyResolveResult adaptedResolveResult = new PropertyResolveResult(someResultClone,
                                tableResolveResult.getLeafTableNode());
                        childrenPRRs.add(adaptedResolveResult);
                    }
                }

                // Merges the real results first and the adapted ones after, in list order.
                return DbMediatorResultMerger.mergePRRDiscriminatorAware(childrenPRRs);
            }

            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (!canProvideChildPropertiesForThisArtifact(artifactSdmName))
                    return predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);

                CustomizableModelUtils.validateNotClashingCardinality(mycm, artifactSdmName, artifactMeta);

                List<String> childrenArtifacts = getNonAbstractChildrenArtifacts(artifactSdmName);

                List<Pair<TableResolveResult, String>> childrenResults = new ArrayList<Pair<TableResolveResult, String>>();
                for (String child : childrenArtifacts) {
                    if (getArtifactRegistry().getArtifactDescriptor(child).isPropertyDefined(propertyName))
                        childrenResults.add(predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(child,
                            propertyName,
                            lastRevision,
                            artifactMeta));
                }

                // Same precondition as for complex properties: get(0) needs at least one defining
                // artifact. Its column name is reused for the artifacts that lack the property.
                String someColumn = childrenResults.get(0).getSecond();

                for (String child : childrenArtifacts) {
                    // Each such artifact adds its own resolved table paired with the borrowed
                    // column.
                    if (!getArtifactRegistry().getArtifactDescriptor(child).isPropertyDefined(propertyName))
                        childrenResults.add(new Pair<TableResolveResult, String>(
                                predecessor.getDbMediatorVE().resolveArtifactTable(child, lastRevision, artifactMeta),
                                someColumn));
                }

                return DbMediatorResultMerger.mergePPRDiscriminatorAware(childrenResults);
            }
        };
    }
}
