/*
 * Translates the artifacts and properties of parsed DQL select contexts into SQL table joins,
 * restriction conditions and column expressions, and stores them in each context's artifact and
 * property metadata. process drives two passes. First, mapArtifacts resolves each artifact's table
 * chain through the database mediator and joins it into the artifact's main join fragment;
 * handleRootTable adds the primary key, ACL, deleted and revision filters. Second, mapProperties
 * gives each property a column reference, walking sub-property trees for complex properties. Each
 * property lands in the main fragment, a multi-property or relation fragment, or a separate
 * subselect fragment. processTableChain does the actual joining for both passes, and all aliases
 * come from the shared AliasManager.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.sql.model.ColumnAlias;
import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.ComparisonCondition;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.ExistsCondition;
import com.hp.systinet.dql.sql.model.Expression;
import com.hp.systinet.dql.sql.model.FromItem;
import com.hp.systinet.dql.sql.model.InCondition;
import com.hp.systinet.dql.sql.model.Join;
import com.hp.systinet.dql.sql.model.LikeCondition;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.NotCondition;
import com.hp.systinet.dql.sql.model.NullCondition;
import com.hp.systinet.dql.sql.model.SelectItem;
import com.hp.systinet.dql.sql.model.SelectStatement;
import com.hp.systinet.dql.sql.model.SqlFragment;
import com.hp.systinet.dql.sql.model.StringExpression;
import com.hp.systinet.dql.sql.model.Subselect;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.dql.sql.model.TableRef;
import com.hp.systinet.dql.sql.model.WrappedExpression;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Responsibilities:
 * 1. Populate join fragments with "from" references and condition for artifacts
 * 2. Map DQL properties to SQL column references.
 *    2.1 Primitive properties
 *    2.2 Primitive-wrapper properties
 *    2.3 General properties (including links)
 *    2.4 Relationship properties
 *    2.5 References to main table (primary key, deleted etc.)
 */
public class Property2ColumnMapper {

    /**
     * Contexts handled by process, in list order for both passes.
     */
    private List<SelectContext> selectContextList;
    /**
     * Resolves artifact and property names into table chains and column names; every resolve call
     * also gets the set of property names the artifact uses in the context.
     */
    private DbMediatorVirtuallyEnhanced dbMediator;
    /**
     * Source of every table and column alias object built here, so aliases stay consistent across
     * fragments and contexts.
     */
    private AliasManager aliasManager;
    /**
     * Supplies the ACL filter SQL added to each artifact's root table in handleRootTable.
     */
    private Authorizer authorizer;

    /**
     * Contexts whose properties are already mapped. mapProperties recurses into peer contexts, so
     * a context reached that way is skipped when process later meets it in its own loop.
     */
    private Set<SelectContext> propertiesMapped = new HashSet<SelectContext>();

    /**
     * Only stores its arguments; no mapping happens until process or the public map methods are
     * called.
     */
    public Property2ColumnMapper(List<SelectContext> selectContextList, DbMediatorVirtuallyEnhanced dbMediator,
                                 AliasManager aliasManager, Authorizer authorizer) {
        this.selectContextList = selectContextList;
        this.dbMediator = dbMediator;
        this.aliasManager = aliasManager;
        this.authorizer = authorizer;
    }

    /**
     * Artifacts of every context are mapped before any property, because property mapping reads
     * primary keys and main join fragments that handleRootTable sets, including those of artifacts
     * in other contexts reached through peers or parents.
     */
    public void process() {
        /*
            The mapping is done in two steps.
            First, all query artifacts are mapped, and their tables queried from the database process.
            Second, properties are mapped and table joins finished.
        */
        for (SelectContext selectContext : selectContextList) {
            mapArtifacts(selectContext);
        }
        for (SelectContext selectContext : selectContextList) {
            mapProperties(selectContext);
        }

    }

    /**
     * Artifacts that come from a subquery are skipped here; only artifacts backed by a table get a
     * table chain in their main join fragment.
     */
    public void mapArtifacts(SelectContext selectContext) {
        //1. getting the main select - fill in tables and restrictions for all the artifacts mentioned in the query.
        for (String artifactId : selectContext.artifactIdToMetadata.keySet()) {
            ArtifactMetadata artifactMetadata = selectContext.artifactIdToMetadata.get(artifactId);
            SubqueryRef subqueryRef = artifactMetadata.getSubqueryRef();
            // A non-null subquery reference means the artifact's rows come from a nested select,
            // so no table is resolved for it.
            if (subqueryRef == null) {
                String artifactSdmName = artifactMetadata.getArtifactDescriptor().getSdmName();
                // The boolean passed is true unless the artifact's modifiers imply all revisions,
                // so the mediator can choose the table that fits the revision mode.
                TableResolveResult tableResolveResult = dbMediator.resolveArtifactTable(artifactSdmName, !artifactMetadata.getArtifactRef().modifiersImplyAllRevisions(), createArtifactSelectMetadata(selectContext, artifactMetadata));
                TableMappingNodeExtended tableMappingNode = TableMappingNodeTransformer.createTableMappingNodeExtended(tableResolveResult.getLeafTableNode(), null);

                // Joins the whole chain into the main fragment with undivided conditions and inner
                // joins; handleRootTable runs for the root table, setting the primary key and
                // filters.
                processTableChain(selectContext, tableMappingNode, artifactMetadata, artifactMetadata.getMainJoinFragment(), false, false, new TableAliasGeneratorImpl(artifactMetadata));
            }
        }
    }


    /**
     * Maps every property of a context once. Peer contexts are mapped first so that remotely
     * mapped properties can copy the table alias and column alias of their peer property.
     */
    public void mapProperties(SelectContext selectContext) {

        // Guards against a second mapping when the context was already reached through a peer.
        if (!propertiesMapped.contains(selectContext)) {

            //first, creating joins for all corresponding properties of peers.
            List<NamedPeerContext> contextList = selectContext.getFromPeerContexts();
            // Recursion follows peer links; the propertiesMapped check stops a context from being
            // mapped twice on the same path.
            for (NamedPeerContext peerContext : contextList) {
                mapProperties(peerContext.getPeerContext());
            }

            //second, map all properties
            List<PropertyRef> properties = new ArrayList<PropertyRef>(selectContext.properties);
            // The list is a copy, so addNewProperty can append foreign-key properties to
            // selectContext.properties while this loop runs; those added properties are not
            // visited in this pass.
            properties = sortProperties(selectContext, properties);
            for (PropertyRef propertyRef : properties) {
                PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
                PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();

                // A property that has peer metadata takes its column from the peer's result column
                // instead of joining tables itself.
                if (propertyMetadata.getPeerPropertyMetadata() != null) {
                    mapPropertyRemotely(selectContext, propertyRef);

                } else {
                    mapPropertyLocally(selectContext, propertyRef);
                }
            }

            // Marked only after all properties succeeded; an exception leaves the context
            // unmarked.
            propertiesMapped.add(selectContext);
        }
    }

    /**
     * Without OR conditions the order is unchanged. With OR, multi-value properties of the WHERE
     * clause come first, so their left-joined tables are added to fragments before other
     * properties. Relative order inside each group is kept; for example [a(single), b(multi
     * WHERE), c(multi WHERE)] becomes [b, c, a].
     */
    private List<PropertyRef> sortProperties(SelectContext selectContext, List<PropertyRef> properties) {
        List<PropertyRef> result;
        if (!selectContext.isUsedOrCondition()) {
            result = properties;
        } else {
            List<PropertyRef> priorityProperties = new LinkedList<PropertyRef>();
            List<PropertyRef> otherProperties = new LinkedList<PropertyRef>();
            for (PropertyRef propertyRef : properties) {
                PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
                PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
                // Only WHERE-clause multi-value properties are prioritised; multi-value properties
                // of other clauses stay in the second group.
                if (propertyLocalMetadata.getDqlClause() == DqlClause.WHERE && propertyMetadata.isMultiValue()) {
                    priorityProperties.add(propertyRef);
                } else {
                    otherProperties.add(propertyRef);
                }
            }
            // The priority list becomes the result and the others are appended after it.
            result = priorityProperties;
            result.addAll(otherProperties);
        }
        return result;
    }

    /**
     * Refers to the peer's result column through this property's table alias, which must already
     * be set, since mapProperties maps peer contexts first.
     */
    private void mapPropertyRemotely(SelectContext selectContext, PropertyRef propertyRef) {
        PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
        PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
        ColumnAlias columnAlias = propertyMetadata.getColumnAlias();
        // The property's own column alias wins when present; otherwise the peer's alias is used.
        if (columnAlias == null) {
            PropertyMetadata peerPropertyMetadata = propertyMetadata.getPeerPropertyMetadata();
            columnAlias = peerPropertyMetadata.getColumnAlias();
        }

        propertyMetadata.setSqlExpression(new ColumnRef(propertyMetadata.getTableAlias(), columnAlias));
        // Storing the alias means a later lookup sees the same column name as the peer.
        propertyMetadata.setColumnAlias(columnAlias);
    }

    /**
     * Picks one of four mappings by the property kind: a constant taxonomy URI, a relationship
     * mapping, a general complex-property column, or the primitive mapping for PRIMITIVE_WRAPPER.
     * Validates the sub-property path along the way.
     */
    private void mapPropertyLocally(SelectContext selectContext, PropertyRef propertyRef) {
        PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
        DqlClause localDqlClause = propertyLocalMetadata.getDqlClause();
        PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();

        // Already mapped, for example a property created by addNewProperty or metadata shared with
        // a property mapped earlier, so nothing is joined again.
        if (propertyMetadata.getSqlExpression() != null) {
            return;
        }

        PropertyDescriptor propertyDescriptor = propertyMetadata.getPropertyDescriptor();
        // Without a descriptor there is nothing to resolve and the expression stays null.
        if (propertyDescriptor == null) {
            return;
        }

        ArtifactDescriptor artifactDesc = propertyMetadata.getArtifactDescriptor();
        ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();
        PropertyKind propertyKind = propertyDescriptor.getPropertyKind();
        Expression result = null;
        // Every kind except PRIMITIVE_WRAPPER is resolved as a tree of sub-properties;
        // PRIMITIVE_WRAPPER falls through to mapPrimitiveProperty.
        if (propertyKind != PropertyKind.PRIMITIVE_WRAPPER) {

            // The mediator returns the property's field-mapping tree and its table node; the
            // revision flag and select metadata are built as in mapArtifacts.
            PropertyResolveResult propertyResolveResult = dbMediator.resolveArtifactComplexProperty(artifactDesc.getSdmName(),
                    propertyDescriptor.getSdmName(), !artifactMetadata.getArtifactRef().modifiersImplyAllRevisions(), createArtifactSelectMetadata(selectContext, artifactMetadata));
            NamedTreeNodeTemplate<FieldMappingInfo> subNode = null;
            NamedSubTree<FieldMappingInfo> infoNamedSubTree = propertyResolveResult.getFieldMappingTree();
            List<NamedTreeNodeTemplate<FieldMappingInfo>> subNodes = infoNamedSubTree.getSubNodes();
            List<String> prefixNames = null;
            FixedPropertyMetadata fixedPropertyMetadata = propertyMetadata.getFixedPropertyMetadata();
            if (fixedPropertyMetadata != null) {
                prefixNames = fixedPropertyMetadata.getPropertyMetadata().getSubPropertyNames();
            }
            // Names to walk, built from the fixed property's sub-property names, if any, and the
            // property's own sub-property names. The loop consumes this list, one name per tree
            // level.
            LinkedList<String> realSubpropertyName = TranslationHelper.getRealSubpropertyName(prefixNames, propertyMetadata.getSubPropertyNames());
            // Each pass matches one name against the children of the current level and then
            // descends into the matched child. The loop ends when names run out or a leaf is
            // reached.
            while (realSubpropertyName.size() != 0 && subNodes != null) {
                String currentSubPropertyName = realSubpropertyName.remove(0);
                subNode = null;
                for (NamedTreeNodeTemplate<FieldMappingInfo> subNodeRider : subNodes) {
                    String subNodeName = subNodeRider.getNodeName();
                    if (TranslationHelper.matchIdentifiers(currentSubPropertyName, subNodeName)) {
                        subNode = subNodeRider;
                        break;
                    }
                }
                // For a category, the name taxonomyURI with no matching node maps to a constant
                // string holding the descriptor's taxonomy URI. Clearing subNodes makes any
                // further name fail as unknown below, so category.taxonomyURI.x is rejected.
                if (propertyKind == PropertyKind.CATEGORY && TranslationHelper.matchIdentifiers(currentSubPropertyName, "taxonomyURI") && subNode == null) {
                    String taxonomyUri = propertyDescriptor.getTaxonomyUri();
                    result = new StringExpression(taxonomyUri, false);

                    subNodes = null;
                    break;
                }
                // A name with no matching child at this level is reported together with the full
                // property reference.
                if (subNode == null) {
                    throw new DqlTranslateException(new DqlImplL10n("unknownSubProperty").arg(currentSubPropertyName).arg(propertyRef.toString()));
                }
                NamedSubTree<FieldMappingInfo> fieldMappingInfoNamedSubTree = subNode.getSubNodes();
                // A leaf has no sub-tree, so subNodes becomes null and any remaining name is
                // reported as unknown below.
                subNodes = fieldMappingInfoNamedSubTree == null ? null : fieldMappingInfoNamedSubTree.getSubNodes();
            }

            // Names are left only when a leaf was reached too early; the first unconsumed name is
            // the one reported.
            if (realSubpropertyName.size() != 0) {
                throw new DqlTranslateException(new DqlImplL10n("unknownSubProperty").arg(realSubpropertyName.get(0)).arg(propertyRef.toString()));
            } else {
                // A path that stops on an inner node is incomplete, and the error lists the sorted
                // child names the user could add. The only exception is a relationship used in
                // USING or in a bind, which may name the relationship itself.
                if (subNodes != null && (propertyKind != PropertyKind.RELATIONSHIP || (!(localDqlClause == DqlClause.USING || propertyLocalMetadata.isInBind())))) {
                    List<String> subPropertyNames = new ArrayList<String>();
                    for (NamedTreeNodeTemplate<FieldMappingInfo> subNodeRider : subNodes) {
                        subPropertyNames.add(subNodeRider.getNodeName());
                    }

                    Collections.sort(subPropertyNames);
                    throw new DqlTranslateException(new DqlImplL10n("incompleteSubProperty").arg(propertyRef.toString()).arg(subPropertyNames));
                }

                // A null result means no taxonomy constant was produced, so a column must be
                // joined.
                if (result == null) {

                    if (propertyKind == PropertyKind.RELATIONSHIP) {

                        // With no leaf reached, a relationship is accepted only in a bind or a
                        // USING clause, where it is mapped without a column.
                        if (subNode == null &&
                                !propertyLocalMetadata.isInBind() && localDqlClause != DqlClause.USING) {
                            throw new DqlTranslateException(new DqlImplL10n("noPrimitiveType").arg(propertyRef.toString()));
                        }

                        // A null field mapping tells mapRelationalProperty to join only the
                        // relation table and to leave the column alias null.
                        FieldMapping2Column fieldMappingInfo = subNode == null ? null : (FieldMapping2Column) subNode.getNodeContent();
                        AnonymousTableMappingNode tableNode = propertyResolveResult.getTableNode();
                        mapRelationalProperty(selectContext, propertyLocalMetadata, propertyMetadata, tableNode, fieldMappingInfo);
                        return;
                    }

                    if (subNode == null) {
                        throw new DqlTranslateException(new DqlImplL10n("noPrimitiveType").arg(propertyRef.toString()));
                    }
                    FieldMapping2Column fieldMappingInfo = (FieldMapping2Column) subNode.getNodeContent();
                    AnonymousTableMappingNode tableNode = fieldMappingInfo.getTableNode();

                    // Rebuilt because the walk above emptied the list; the transformer needs the
                    // full path to build the extended table chain.
                    realSubpropertyName = TranslationHelper.getRealSubpropertyName(prefixNames, propertyMetadata.getSubPropertyNames());
                    TableMappingNodeExtended tableMappingNodeExtended =
                            TableMappingNodeTransformer.createTableMappingNodeExtended(tableNode, infoNamedSubTree, realSubpropertyName, propertyResolveResult.getTableNode());
                    mapGeneralProperty(selectContext, propertyLocalMetadata, propertyMetadata, tableMappingNodeExtended, fieldMappingInfo);
                    return;
                } else {
                    // The taxonomy URI constant needs no join.
                    propertyMetadata.setSqlExpression(result);
                    return;
                }
            }
        }

        // Only PRIMITIVE_WRAPPER properties reach this call.
        mapPrimitiveProperty(selectContext, propertyLocalMetadata);
    }

    /**
     * Joins the relation table, and the table of the mapped field when there is one. A
     * SELECT-clause relationship not bound to another property gets its own subselect fragment
     * keyed by the artifact. Otherwise the tables go into the relation's shared join fragment and
     * the property gets a column reference.
     */
    private void mapRelationalProperty(SelectContext selectContext, PropertyLocalMetadata propertyLocalMetadata, PropertyMetadata propertyMetadata, AnonymousTableMappingNode tableMappingNode, FieldMapping2Column fieldMappingInfo) {
        DqlClause dqlClause = propertyLocalMetadata.getDqlClause();
        RelationMetadata relationMetadata = propertyMetadata.getRelationMetadata();
        Expression result = null;
        String artifactId = propertyMetadata.getArtifactId();
        // Null when the relationship itself is used without a sub-property; then the result column
        // has a null alias.
        ColumnAlias columnAlias = fieldMappingInfo == null ? null : aliasManager.columnAlias(fieldMappingInfo.getColumnName());
        ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();

        // The chain starts at the field's table when a field was reached, otherwise at the
        // relation table itself.
        AnonymousTableMappingNode anonymousTableMappingNode = fieldMappingInfo != null ? fieldMappingInfo.getTableNode() : tableMappingNode;
        TableMappingNodeExtended tmnToProcess =
                TableMappingNodeTransformer.createTableMappingNodeExtended(anonymousTableMappingNode, propertyMetadata.getPropertyDescriptor());

        TableAlias tableAlias;
        TableAlias relationTableAlias;
        // The first property mapped for a relation fixes both its current and source artifact to
        // this property's artifact; later properties keep them.
        if (relationMetadata.getCurrentArtifact() == null) {
            relationMetadata.setCurrentArtifact(artifactMetadata);
            relationMetadata.setSourceArtifact(artifactMetadata);
        }

        // Selected values come from a separate subselect correlated with the artifact, so the main
        // query's rows are not multiplied; the expression stays null here.
        if (dqlClause == DqlClause.SELECT && relationMetadata.getBoundProperty() == null) {
            JoinFragment subselectJoinFragment = new JoinFragment(null, artifactMetadata);
            processTableChain(selectContext, tmnToProcess, null, subselectJoinFragment, true, false, new TableAliasGeneratorImpl(artifactMetadata, true));
            tableAlias = artifactId == null ? null : subselectJoinFragment.getTableAlias(tmnToProcess.getNodeContent().getTableName(), tmnToProcess.getNodeContent().getDiscriminatorColumnValue());
            propertyMetadata.setSubselectJoinFragment(subselectJoinFragment);

            // Incoming relationships are keyed by targetId and outgoing ones by sourceId. That
            // column of the relation table is the subselect's local key.
            String relationIdColumn = propertyMetadata.getPropertyDescriptor().isIncomingRelationship() ? "targetId" : "sourceId";
            relationTableAlias = subselectJoinFragment.getTableAlias(tableMappingNode.getNodeContent().getTableName(), tableMappingNode.getNodeContent().getDiscriminatorColumnValue());
            subselectJoinFragment.setLocalForeignKey(new ColumnRef(relationTableAlias, aliasManager.columnAlias(relationIdColumn)));
            // For an all-revisions artifact the correlation uses the head-revision key
            // (fk_ry_resource) instead of the row key, matching the relation rows of the head
            // artifact.
            ColumnRef keyColumn = artifactMetadata.isAllRevisions() ? artifactMetadata.getHeadRevisionPrimaryKey() : artifactMetadata.getPrimaryKey();
            subselectJoinFragment.setRemoteKey(keyColumn);
        } else {
            // Several properties of the same relation share one fragment, created lazily on first
            // use, so the relation table is joined once.
            JoinFragment joinFragment = relationMetadata.getJoinFragment();
            if (joinFragment == null) {
                joinFragment = JoinFragmentFactory.createJoinFragment(null, null);
                relationMetadata.setJoinFragment(joinFragment);
            }
            // Left joins are used only for multi-value properties in a query with OR, so a missing
            // value does not remove rows that another OR branch could still match.
            processTableChain(selectContext, tmnToProcess, null, joinFragment, false, propertyMetadata.isMultiValue() && selectContext.isUsedOrCondition(), new TableAliasGeneratorImpl(artifactMetadata, true));

            // The alias is looked up after the chain has been processed, so it exists whether this
            // call added the table or an earlier property did.
            tableAlias = joinFragment.getTableAlias(tmnToProcess.getNodeContent().getTableName(), tmnToProcess.getNodeContent().getDiscriminatorColumnValue());
            result = new ColumnRef(tableAlias, columnAlias);
            relationTableAlias = joinFragment.getTableAlias(tableMappingNode.getNodeContent().getTableName(), tableMappingNode.getNodeContent().getDiscriminatorColumnValue());
        }

        // Later code uses this alias to reach the relation table.
        relationMetadata.setRelationTableAlias(relationTableAlias);
        propertyMetadata.setTableAlias(tableAlias);
        propertyMetadata.setSqlExpression(result);
        propertyMetadata.setColumnAlias(columnAlias);
    }

    /**
     * Maps a leaf of a complex property to its column. A multi-value property in SELECT gets a
     * subselect fragment under the artifact's main fragment and no direct expression. Every other
     * case joins into the fragment chosen by getJoinFragmentForProperty and sets a column
     * reference.
     */
    private void mapGeneralProperty(SelectContext selectContext, PropertyLocalMetadata propertyLocalMetadata, PropertyMetadata propertyMetadata, TableMappingNodeExtended tableMappingNode, FieldMapping2Column mappingInfo) {
        DqlClause localDqlClause = propertyLocalMetadata.getDqlClause();
        ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();
        String artifactId = artifactMetadata.getArtifactId();
        ColumnAlias columnAlias = aliasManager.columnAlias(mappingInfo.getColumnName());
        Expression result = null;

        TableAlias tableAlias;
        // A multi-value column in the SELECT list would multiply result rows, so its value is read
        // through a divided subselect instead.
        if (localDqlClause == DqlClause.SELECT && propertyMetadata.isMultiValue()) {
            JoinFragment subselectJoinFragment = new JoinFragment(artifactMetadata.getMainJoinFragment(), artifactMetadata);
            processTableChain(selectContext, tableMappingNode, artifactMetadata, subselectJoinFragment, true, false, new TableAliasGeneratorImpl(artifactMetadata));
            tableAlias = artifactId == null ? null : subselectJoinFragment.getTableAlias(tableMappingNode.getNodeContent().getTableName(), tableMappingNode.getNodeContent().getDiscriminatorColumnValue());
            propertyMetadata.setSubselectJoinFragment(subselectJoinFragment);
        } else {
            // The fragment depends on whether the property is fixed, multi-value or single-value.
            JoinFragment joinFragment = getJoinFragmentForProperty(selectContext, propertyLocalMetadata, tableMappingNode);
            processTableChain(selectContext, tableMappingNode, artifactMetadata, joinFragment, false, propertyMetadata.isMultiValue() && selectContext.isUsedOrCondition(), new TableAliasGeneratorImpl(artifactMetadata));

            tableAlias = artifactId == null ? null : joinFragment.getTableAlias(tableMappingNode.getNodeContent().getTableName(), tableMappingNode.getNodeContent().getDiscriminatorColumnValue());
            result = new ColumnRef(tableAlias, columnAlias);
        }

        propertyMetadata.setTableAlias(tableAlias);
        propertyMetadata.setSqlExpression(result);
        propertyMetadata.setColumnAlias(columnAlias);
    }


    /**
     * Maps a PRIMITIVE_WRAPPER property. The mediator returns the table chain and column name for
     * the property (the fixed property's name when there is one), and the joins follow the same
     * SELECT/multi-value split as mapGeneralProperty.
     */
    private void mapPrimitiveProperty(SelectContext selectContext, PropertyLocalMetadata propertyLocalMetadata) {
        DqlClause localDqlClause = propertyLocalMetadata.getDqlClause();
        PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
        ArtifactDescriptor artifactDesc = propertyMetadata.getArtifactDescriptor();

        String propertyName = propertyMetadata.getPropertyName();
        FixedPropertyMetadata fixedPropertyMetadata = propertyMetadata.getFixedPropertyMetadata();
        // A fixed property resolves by the name of the property it is fixed to.
        if (fixedPropertyMetadata != null) {
            propertyName = fixedPropertyMetadata.getPropertyMetadata().getPropertyName();
        }
        String artifactId = propertyMetadata.getArtifactId();
        ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();
        Expression result = null;
        // The pair holds the resolved table chain first and the column name second.
        Pair<TableResolveResult, String> propertyDescription =
                dbMediator.resolveArtifactPrimitiveProperty(artifactDesc.getSdmName(), propertyName,
                        !artifactMetadata.getArtifactRef().modifiersImplyAllRevisions(), createArtifactSelectMetadata(selectContext, artifactMetadata));
        AnonymousTableMappingNode anonymousTableMappingNode = propertyDescription.getFirst().getLeafTableNode();
        TableMappingNodeExtended tableMappingNode =
                TableMappingNodeTransformer.createTableMappingNodeExtended(anonymousTableMappingNode, propertyMetadata.getPropertyDescriptor());

        String tableName = tableMappingNode.getNodeContent().getTableName();
        ColumnAlias columnAlias = aliasManager.columnAlias(propertyDescription.getSecond());

        TableAlias tableAlias;
        // Same rule as in mapGeneralProperty: multi-value SELECT values are read through a divided
        // subselect and get no direct expression.
        if (localDqlClause == DqlClause.SELECT && propertyMetadata.isMultiValue()) {
            JoinFragment subselectJoinFragment = new JoinFragment(artifactMetadata.getMainJoinFragment(), artifactMetadata);
            processTableChain(selectContext, tableMappingNode, artifactMetadata, subselectJoinFragment, true, false, new TableAliasGeneratorImpl(artifactMetadata));
            tableAlias = artifactId == null ? null : subselectJoinFragment.getTableAlias(tableName, tableMappingNode.getNodeContent().getDiscriminatorColumnValue());
            propertyMetadata.setSubselectJoinFragment(subselectJoinFragment);
        } else {
            JoinFragment joinFragment = getJoinFragmentForProperty(selectContext, propertyLocalMetadata, tableMappingNode);
            processTableChain(selectContext, tableMappingNode, artifactMetadata, joinFragment, false, propertyMetadata.isMultiValue() && selectContext.isUsedOrCondition(), new TableAliasGeneratorImpl(artifactMetadata));

            tableAlias = artifactId == null ? null : joinFragment.getTableAlias(tableName, tableMappingNode.getNodeContent().getDiscriminatorColumnValue());
            result = new ColumnRef(tableAlias, columnAlias);
        }
        propertyMetadata.setTableAlias(tableAlias);
        propertyMetadata.setSqlExpression(result);
        propertyMetadata.setColumnAlias(columnAlias);

    }

    /**
     * Chooses where a property's tables are joined. A fixed property uses the fragment stored
     * under its alias, a multi-value property uses the context's multi-property fragment for the
     * artifact, and a single-value property uses the artifact's main fragment. In the first two
     * cases the parent fragment is prepared for OR queries.
     */
    private JoinFragment getJoinFragmentForProperty(SelectContext selectContext, PropertyLocalMetadata propertyLocalMetadata, AnonymousTableMappingNode tableMappingNode) {
        PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
        JoinFragment result;
        ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();
        FixedPropertyMetadata fixedPropertyMetadata = propertyMetadata.getFixedPropertyMetadata();
        // Fixed-property fragments are kept per artifact, keyed by the fixed property's alias.
        if (fixedPropertyMetadata != null) {
            result = artifactMetadata.getFixedPropertyJoinFragments().get(fixedPropertyMetadata.getFixedProperty().getAlias());
            initializeMultipropertyJoinFragment(selectContext, result.getParent(), propertyLocalMetadata, tableMappingNode);
        } else {
            // Multi-value properties get a separate fragment from the context, so each multi-value
            // join can be handled apart from the main join.
            if (propertyMetadata.isMultiValue()) {
                // An outer artifact's property joins in this query, whose condition uses it.
                result = selectContext.getMultipropertyJoinFragment(artifactMetadata);
                initializeMultipropertyJoinFragment(selectContext, result.getParent(), propertyLocalMetadata, tableMappingNode);
            } else {
                // Single-value properties join straight into the main fragment, alongside the
                // artifact's root table.
                result = artifactMetadata.getMainJoinFragment();
            }
        }
        return result;
    }

    /**
     * Only in OR queries, adds the artifact's resource table (ry_resource, or ry_resource_Rev for
     * all revisions) to the given fragment once, joined with id equal to the artifact's primary
     * key. The multi-property joins below it then have a local table to attach to.
     */
    private void initializeMultipropertyJoinFragment(SelectContext selectContext, JoinFragment joinFragment, PropertyLocalMetadata propertyLocalMetadata, AnonymousTableMappingNode tableMappingNode) {
        if (selectContext.isUsedOrCondition()) {
            PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
            ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();
            // The table name depends only on the revision mode, not on the property.
            String tableName = artifactMetadata.isAllRevisions() ? "ry_resource_Rev": "ry_resource";
            String discriminator = getDiscriminator(tableName, tableMappingNode);
            // The local check keeps a second multi-value property from adding the same resource
            // table twice to the fragment.
            if (!joinFragment.containsTableLocally(tableName, discriminator)) {


                ColumnRef primaryKey = artifactMetadata.getPrimaryKey();
                TableAlias tableAlias = aliasManager.tableAlias(artifactMetadata.generateTableAlias(tableName));
                joinFragment.addFromItem(new TableRef(tableName, tableAlias), discriminator);
                joinFragment.addCondition(new ComparisonCondition(ComparisonCondition.Operator.EQUALS, new ColumnRef(tableAlias, aliasManager.columnAlias("id")), primaryKey));
            }
        }
    }

    /**
     * Walks up the table chain to the node whose table name equals tableName and returns that
     * node's discriminator value. It returns null when tableName is null or no ancestor matches;
     * for example, for a chain ry_resource -> a -> b starting at b and tableName ry_resource, it
     * returns the root node's value.
     */
    private String getDiscriminator(String tableName, AnonymousTableMappingNode tableMappingNode) {
        String result = null;
        if (tableName != null) {
            // Stops at the first node with the given table name, so the nearest such ancestor
            // wins.
            while(tableMappingNode != null && !tableName.equals(tableMappingNode.getNodeContent().getTableName())) {
                tableMappingNode = tableMappingNode.getParentNode();
            }
            if (tableMappingNode != null) {
                result = tableMappingNode.getNodeContent().getDiscriminatorColumnValue();
            }
        }
        return result;
    }

    /**
     * Recursively joins a table chain into joinFragment, root first, and returns the mapping info
     * of the given node. Each new table gets an alias, a binding to its parent, a discriminator
     * filter when mapped, and root handling. Binding is an ON clause for left joins and a plain
     * condition when the parent is local. In divided mode it is a local/remote key pair; otherwise
     * it is a deferred condition on a new foreign-key property.
     */
    private TableMappingInfo processTableChain(SelectContext selectContext, TableMappingNodeExtended tableMappingNode, ArtifactMetadata artifactMetadata, JoinFragment joinFragment, boolean divideJoinCondition, boolean leftJoin, TableAliasGenerator tableAliasGenerator) {
        TableMappingInfo parentTableMappingInfo = null;

        // A node without a parent is the root of the chain; only the root triggers
        // handleRootTable.
        TableMappingNodeExtended parentNode = (TableMappingNodeExtended) tableMappingNode.getParentNode();
        boolean root = parentNode == null;
        if (!root) {
            JoinFragment tempJoinFragment = joinFragment;
            // Without OR, the tables above the first multiple node of the chain are placed up to
            // two fragments higher, so the outer query rather than the multi-value fragment owns
            // them.
            if (!selectContext.isUsedOrCondition() && isFirstMultiple(tableMappingNode) && tempJoinFragment.getParent() != null) {
                tempJoinFragment = tempJoinFragment.getParent();
                if (tempJoinFragment.getParent() != null) {
                    tempJoinFragment =  tempJoinFragment.getParent();
                }
            }
            // Parents are processed first so the parent table's alias exists when the binding
            // condition for this table is built.
            parentTableMappingInfo = processTableChain(selectContext, parentNode, artifactMetadata, tempJoinFragment, divideJoinCondition, leftJoin, tableAliasGenerator);
        }
        TableMappingInfo tableMappingInfo = tableMappingNode.getNodeContent();
        String tableName = tableMappingInfo.getTableName();

        // A table already present under the same discriminator is not added again, so properties
        // sharing tables reuse one alias; the method still returns its mapping info for the
        // caller's binding.
        if (!joinFragment.containsTable(tableName, tableMappingInfo.getDiscriminatorColumnValue())) {
            TableAlias tableAlias = aliasManager.tableAlias(tableAliasGenerator.generateTableAlias(tableName));

            Join join = null;
            Condition bindingCondition = null;
            // Left joins are only built for non-root tables, because a root table has no parent to
            // join to.
            if (leftJoin && parentTableMappingInfo != null) {
                join = new Join(new TableRef(tableName, tableAlias), null);
                join.setDirection(Join.Direction.LEFT);
                joinFragment.addFromItem(join, tableMappingInfo.getDiscriminatorColumnValue());
            } else {
                joinFragment.addFromItem(new TableRef(tableName, tableAlias), tableMappingInfo.getDiscriminatorColumnValue());
            }

            if (parentTableMappingInfo != null) {
                String parentTableName = parentTableMappingInfo.getTableName();
                String parentPrimaryKey = parentTableMappingInfo.getPkColumnName();
                ColumnAlias foreignKeyAlias = aliasManager.columnAlias(tableMappingInfo.getFkColumnName());
                ColumnAlias parentPrimaryKeyAlias = aliasManager.columnAlias(parentPrimaryKey);
                TableAlias parentTableAlias = joinFragment.getTableAlias(parentTableName, parentTableMappingInfo.getDiscriminatorColumnValue());

                ColumnRef foreignColumnRef;
                // When the parent table is not in this fragment, the artifact's primary-key
                // reference is reused if it names the same alias and column. Otherwise a new
                // reference to the parent key is built.
                if (!joinFragment.containsTableLocally(parentTableName, parentTableMappingInfo.getDiscriminatorColumnValue())) {
                    ColumnRef primaryKeyRef = artifactMetadata.getPrimaryKey();
                    TableAlias primaryKeyTable = primaryKeyRef.getTableAlias();
                    ColumnAlias primaryKeyColumn = primaryKeyRef.getColumnAlias();
                    // Identifier matching is done with TranslationHelper.matchIdentifiers instead
                    // of object equality.
                    if (TranslationHelper.matchIdentifiers(primaryKeyTable, parentTableAlias)
                            && TranslationHelper.matchIdentifiers(primaryKeyColumn.getSourceName(), parentPrimaryKey)){
                        foreignColumnRef = primaryKeyRef;
                    } else {
                        foreignColumnRef = new ColumnRef(parentTableAlias, parentPrimaryKeyAlias);
                    }
                } else {
                    foreignColumnRef = new ColumnRef(parentTableAlias, parentPrimaryKeyAlias);
                }
                boolean containsTableLocally = joinFragment.containsTableLocally(parentTableName, parentTableMappingInfo.getDiscriminatorColumnValue());
                // In divided mode (subselects) with the parent outside the fragment, no condition
                // is added. The fragment records the pair as local foreign key and remote key,
                // replacing any pair set earlier.
                if (divideJoinCondition && !containsTableLocally) {
                    //currently, if we divide joined, then we do it completely.
                    joinFragment.setLocalForeignKey(new ColumnRef(tableAlias, foreignKeyAlias));
                    joinFragment.setRemoteKey(foreignColumnRef);
                } else {
                    // A left join carries the binding in its ON clause, and a local parent lets
                    // the condition be added straight to the fragment.
                    if (join != null || containsTableLocally) {
                        bindingCondition = new ComparisonCondition(ComparisonCondition.Operator.EQUALS, foreignColumnRef, new ColumnRef(tableAlias, foreignKeyAlias));
                        if (join != null) {
                            join.setOnCondition(bindingCondition);
                        } else {
                            joinFragment.addCondition(bindingCondition);
                        }
                    } else {
                        //register the foreign key as a new property of the artifact and defer the join condition.
                        PropertyRef newPropertyRef = addNewProperty(selectContext, artifactMetadata, foreignColumnRef.getTableAlias(), foreignColumnRef.getColumnAlias().getSourceName());
                        // The deferred condition compares the new property with this table's
                        // foreign key once that property has been mapped and merged.
                        joinFragment.getDeferredConditions().add(new DeferredCondition(newPropertyRef, ComparisonCondition.Operator.EQUALS, new ColumnRef(tableAlias, foreignKeyAlias)));

                    }
                }
            }

            // Tables shared by several types are restricted to this node's rows by the
            // discriminator column.
            String discriminatorColumnName = tableMappingInfo.getDiscriminatorColumnName();
            if (discriminatorColumnName != null) {
                List<Expression> valueList = new ArrayList<Expression>();
                String discriminatorValue = tableMappingInfo.getDiscriminatorColumnValue();
                // The value may be a comma-separated list; each token is trimmed, so "A, B" yields
                // the values A and B.
                StringTokenizer valueTokenizer = new StringTokenizer(discriminatorValue, ",", false);
                while (valueTokenizer.hasMoreTokens()) {
                    String value = valueTokenizer.nextToken().trim();
                    valueList.add(new StringExpression(value, false));
                }
                Condition discriminantCondition;
                // Only a single value containing % becomes a LIKE pattern; for example, "ab%"
                // gives col LIKE 'ab%', while "A,B" gives col IN ('A','B'). A list whose entries
                // contain % still uses IN.
                if (valueList.size() == 1 && ((StringExpression) valueList.get(0)).getValue().contains("%")) {
                    LikeCondition likeCondition = new LikeCondition();
                    likeCondition.setExpression(new ColumnRef(tableAlias, aliasManager.columnAlias(discriminatorColumnName)));
                    likeCondition.setPattern(valueList.get(0));
                    discriminantCondition = likeCondition;
                } else {
                    InCondition inCondition = new InCondition();
                    inCondition.setExpression(new ColumnRef(tableAlias, aliasManager.columnAlias(discriminatorColumnName)));
                    inCondition.setExpressionList(valueList);
                    discriminantCondition = inCondition;
                }
                // For a left join the filter goes into the ON clause, AND-ed with the binding, so
                // non-matching rows become nulls instead of being removed.
                if (join != null) {
                    Condition originalCondition = join.getOnCondition();
                    LogicalCondition onCondition = new LogicalCondition(LogicalCondition.Operator.AND, originalCondition, discriminantCondition);
                    join.setOnCondition(onCondition);
                } else {
                    joinFragment.addCondition(discriminantCondition);
                }
            }

            // Root handling needs artifact metadata; relationship chains pass null and get no
            // primary key or ACL filters.
            if (root && artifactMetadata != null) {
                handleRootTable(artifactMetadata, joinFragment, tableMappingInfo, tableAlias);
            }
        }
        return tableMappingInfo;
    }

    /**
     * True only when the node is multiple and no ancestor below the root is multiple. For root ->
     * A -> B(multiple) it returns true; for root -> A(multiple) -> B(multiple) it returns false
     * for B. The root's own flag is never checked.
     */
    private boolean isFirstMultiple(TableMappingNodeExtended tableMappingNode) {
        if (tableMappingNode.isMultiple()) {
            TableMappingNodeExtended cursor = (TableMappingNodeExtended) tableMappingNode.getParentNode();
            // The loop stops before the root, so only intermediate nodes are checked.
            while (cursor != null && cursor.getParentNode() != null) {
                if (cursor.isMultiple()) {
                    return false;
                }
                cursor = (TableMappingNodeExtended) cursor.getParentNode();
            }
            return true;
        }
        return false;
    }

    /**
     * Creates an already-mapped property for a parent key column, registered with the artifact and
     * the owning context. Its expression is set here, so mapPropertyLocally never joins anything
     * for it.
     */
    private PropertyRef addNewProperty(SelectContext selectContext, ArtifactMetadata artifactMetadata, TableAlias tableAlias, String columnName) {
        // The reference is the path artifactId.columnName.
        PropertyRef property = new PropertyRef(new String[]{artifactMetadata.getArtifactId(), columnName});
        PropertyMetadata propertyMetadata = new PropertyMetadata();
        propertyMetadata.setTableAlias(tableAlias);
        ColumnAlias columnAlias = aliasManager.columnAlias(columnName);
        propertyMetadata.setColumnAlias(columnAlias);
        propertyMetadata.setSqlExpression(new ColumnRef(tableAlias, columnAlias));
        // Registering the property with the artifact also makes it part of the names sent to the
        // mediator on later resolve calls.
        artifactMetadata.getProperties().add(property);
        // An outer artifact's property used in a subquery: the key goes to the context that owns
        // the artifact, which merges its fragments and resolves the deferred condition.
        while (!selectContext.artifactMetadatas.contains(artifactMetadata)) {
            selectContext = selectContext.getParent();
        }
        selectContext.properties.add(property);
        selectContext.propertyToMetadata.put(property, propertyMetadata);
        return property;
    }

    /**
     * Finishes an artifact's root table. It sets the primary key and, for all revisions, the
     * head-revision key, then adds the ACL, owner, deleted and last-approved-revision conditions
     * to the join fragment. The conditions follow the artifact's modifiers.
     */
    private void handleRootTable(ArtifactMetadata artifactMetadata, JoinFragment joinFragment, TableMappingInfo tableMappingInfo, TableAlias tableAlias) {

        String primaryKey = tableMappingInfo.getPkColumnName();
        // The primary key is set here, during mapArtifacts, before any property mapping reads it.
        artifactMetadata.setPrimaryKey(new ColumnRef(tableAlias, aliasManager.columnAlias(primaryKey)));
        ArtifactRef artifactRef = artifactMetadata.getArtifactRef();

        EnumSet<ArtifactRef.Modifier> modifiers = artifactRef.getModifiers();
        // Each modifier becomes a flag; no_acl only turns off the READ filter.
        boolean includeAcl = !modifiers.contains(ArtifactRef.Modifier.no_acl);
        boolean myOnly = modifiers.contains(ArtifactRef.Modifier.my);
        boolean writable = modifiers.contains(ArtifactRef.Modifier.writable);
        boolean needsAllRev = artifactRef.modifiersImplyAllRevisions();
        boolean lastApprovedRev = modifiers.contains(ArtifactRef.Modifier.last_approved_revision);
        boolean includeDeleted = modifiers.contains(ArtifactRef.Modifier.include_deleted);

        artifactMetadata.setAllRevisions(needsAllRev);
        // Rows of all revisions are tied to their head artifact through fk_ry_resource, used as
        // the head-revision key.
        if (artifactMetadata.isAllRevisions()) {
            artifactMetadata.setHeadRevisionPrimaryKey(new ColumnRef(tableAlias, aliasManager.columnAlias("fk_ry_resource")));
        }

        ColumnRef tacolOwner = new ColumnRef(tableAlias, aliasManager.columnAlias("m_owner"));
        ColumnRef tacolOwnerLC = new ColumnRef(tableAlias, aliasManager.columnAlias("m_ownerLowerCase"));
        // ACL filters check the head artifact id: fk_ry_resource in all-revisions mode, id
        // otherwise.
        ColumnRef tacolId = new ColumnRef(tableAlias, aliasManager.columnAlias(needsAllRev?"fk_ry_resource":"id"));

        // When this flag is set, the ACL, owner and deleted filters below are all skipped; the
        // last-approved-revision filter still applies.
        Boolean skipAclAndDeletedCheck = Translator.skipAclAndDeletedCheckInRecursiveCall.get();
        // READ filter only when ACLs are on and neither my nor writable is given, since those add
        // their own filters.
        if (!skipAclAndDeletedCheck && includeAcl && !myOnly && !writable) {
            String aclSql = authorizer.createResourceAccessFilter(SecurityContext.current(), tacolOwner.toString(), tacolOwnerLC.toString(), tacolId.toString(), Action.READ);
            joinFragment.addCondition(new SqlFragment(aclSql));
        }

        // The WRITE filter does not check no_acl, so writable adds it even when no_acl is given.
        if (!skipAclAndDeletedCheck && !myOnly && writable) {
            String writableSql = authorizer.createResourceAccessFilter(SecurityContext.current(), tacolOwner.toString(), tacolOwnerLC.toString(), tacolId.toString(), Action.WRITE);
            joinFragment.addCondition(new SqlFragment(writableSql));
        }

        // my restricts rows by owner through the authorizer's owner filter.
        if (!skipAclAndDeletedCheck && myOnly) {
            String mySql = authorizer.createResourceAccessByOwnerFilter(SecurityContext.current(), tacolOwner.toString(), tacolOwnerLC.toString(), tacolId.toString(), false, false);
            joinFragment.addCondition(new SqlFragment(mySql));
        }

        // Deleted rows are excluded by m_deleted = '0' unless include_deleted is given.
        if (!skipAclAndDeletedCheck && !includeDeleted) {
            joinFragment.addCondition(new ComparisonCondition(ComparisonCondition.Operator.EQUALS, new ColumnRef(tableAlias, aliasManager.columnAlias("m_deleted")), new StringExpression("0", false)));
        }

        // The revision number must equal the last approved revision recorded in rylf_record. When
        // no such record exists, it must equal the revision number of the ry_resource row with the
        // same uuid.
        if (lastApprovedRev) {
            // Inner aliases are derived from the root alias with _lfc1 and _lfc2, so each root
            // table gets its own names.
            TableAlias innerRylfAlias = aliasManager.tableAlias(tableAlias.getSourceName() + "_lfc1");
            Condition cond1 = new ComparisonCondition(ComparisonCondition.Operator.EQUALS,
                    new ColumnRef(tableAlias, aliasManager.columnAlias("m_revision_number")),
                    new WrappedExpression(new SelectStatement(getLastApprovedRevisionSubselect1(tableAlias, innerRylfAlias))));
            TableAlias innerRyresAlias = aliasManager.tableAlias(tableAlias.getSourceName() + "_lfc2");
            Subselect subselect = getLastApprovedRevisionSubselect2(tableAlias, innerRylfAlias, innerRyresAlias);
            Condition cond2 = new ComparisonCondition(ComparisonCondition.Operator.EQUALS,
                    new ColumnRef(tableAlias, aliasManager.columnAlias("m_revision_number")),
                    new WrappedExpression(new SelectStatement(subselect)));
            LogicalCondition condition = new LogicalCondition(LogicalCondition.Operator.OR, cond1, cond2);
            joinFragment.addCondition(condition);
        }
    }

    /**
     * Builds the fallback subselect: the revision number from ry_resource with the same uuid, used
     * only when the record subselect finds nothing (NOT EXISTS).
     */
    private Subselect getLastApprovedRevisionSubselect2(TableAlias tableAlias, TableAlias innerRylfAlias, TableAlias innerRyresAlias) {
        ArrayList<FromItem> fromItems = new ArrayList<FromItem>();
        fromItems.add(new TableRef("ry_resource", innerRyresAlias));

        ArrayList<SelectItem> selectItems = new ArrayList<SelectItem>();
        selectItems.add(new SelectItem(new ColumnRef(innerRyresAlias, aliasManager.columnAlias("m_revision_number"))));

        ComparisonCondition subselectCondition1 = new ComparisonCondition(ComparisonCondition.Operator.EQUALS, new ColumnRef(innerRyresAlias, aliasManager.columnAlias("uuid")), new ColumnRef(tableAlias, aliasManager.columnAlias("uuid")));
        Condition subselectCondition2 = new NotCondition(new ExistsCondition(getLastApprovedRevisionSubselect1(tableAlias, innerRylfAlias)));
        Condition subselectCondition = new LogicalCondition(LogicalCondition.Operator.AND, subselectCondition1, subselectCondition2);

        return new Subselect(null, selectItems, fromItems, subselectCondition, null, null);
    }

    /**
     * Builds the subselect reading lastApprovedRevision from rylf_record for the artifact's uuid,
     * restricted by a null check on the process column. It is used both as a value and inside NOT
     * EXISTS.
     */
    private Subselect getLastApprovedRevisionSubselect1(TableAlias tableAlias, TableAlias innerRylfAlias) {
        ArrayList<FromItem> fromItems = new ArrayList<FromItem>();
        fromItems.add(new TableRef("rylf_record", innerRylfAlias));

        ArrayList<SelectItem> selectItems = new ArrayList<SelectItem>();
        selectItems.add(new SelectItem(new ColumnRef(innerRylfAlias, aliasManager.columnAlias("lastApprovedRevision"))));

        ComparisonCondition subselectCondition1 = new ComparisonCondition(ComparisonCondition.Operator.EQUALS, new ColumnRef(innerRylfAlias, aliasManager.columnAlias("artifactUuid")), new ColumnRef(tableAlias, aliasManager.columnAlias("uuid")));
        NullCondition subselectCondition2 = new NullCondition(new ColumnRef(innerRylfAlias, aliasManager.columnAlias("process")), true);
        Condition subselectCondition = new LogicalCondition(LogicalCondition.Operator.AND, subselectCondition1, subselectCondition2);

        return new Subselect(null, selectItems, fromItems, subselectCondition, null, null);
    }

    /**
     * Collects the dotted names of the artifact's properties used in this context, for the
     * mediator's resolve calls. Properties without local metadata here, USING-clause properties
     * and relationship properties are left out. A fixed property is prefixed with its target
     * property's name and sub-properties.
     */
    private ArtifactSelectMetadata createArtifactSelectMetadata(SelectContext selectContext, ArtifactMetadata artifactMetadata) {
        Set<String> propAndSubproperties = new HashSet<String>();
        List<PropertyRef> propertyRefs = artifactMetadata.getProperties();
        for (PropertyRef propertyRef : propertyRefs) {
            PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
            if (propertyLocalMetadata != null) {
                // Properties that appear only in USING are not part of the select's property set.
                if (propertyLocalMetadata.getDqlClause() == DqlClause.USING) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                PropertyMetadata propertyMeta = propertyLocalMetadata.getPropertyMetadata();
                // Relationship properties are excluded.
                if (propertyMeta.getRelationMetadata() != null) {
                    continue;
                }


                // For a fixed property pointing at a with sub-property b, whose own sub-properties
                // are [c], the name built is a.b.c.
                FixedPropertyMetadata fixedPropertyMetadata = propertyMeta.getFixedPropertyMetadata();
                if (fixedPropertyMetadata != null) {
                    PropertyMetadata propertyMetadata = fixedPropertyMetadata.getPropertyMetadata();
                    sb.append(propertyMetadata.getPropertyName());
                    List<String> subProperties = propertyMetadata.getSubPropertyNames();
                    append(sb, subProperties);
                } else {
                    sb.append(propertyMeta.getPropertyName());
                }
                // The property's own sub-properties are appended in both cases.
                List<String> subProperties = propertyMeta.getSubPropertyNames();
                append(sb, subProperties);
                propAndSubproperties.add(sb.toString());
            }
        }

        return new ArtifactSelectMetadata(propAndSubproperties);
    }

    /**
     * Appends each part with a leading dot; for ["x","y"] it adds .x.y, and a null list adds
     * nothing.
     */
    private void append(StringBuilder sb, List<String> nameParts) {
        if (nameParts != null) {
            for (String subProperty : nameParts) {
                sb.append(".");
                sb.append(subProperty);
            }
        }
    }

}
