/*
 * Composes the SQL join structure of a DQL query from the metadata held in its SelectContext
 * objects. Each context is composed only after the contexts of its FROM and SELECT peers.
 * Composition adds subquery FROM items, then builds relation join conditions from bind predicates,
 * USING clauses and unbound relation properties. Nested artifacts are then wrapped in aliased
 * subselects, and each artifact's join fragment is merged into the context's main fragment.
 * Multi-valued and unbound relational properties in the select list become correlated subselect
 * text from ConcatHelper, and their fragments are gathered into the context's multiproperty
 * fragment. Nesting renames column references in place, so the order of these steps matters.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.dql.model.Join;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.sql.model.ColumnAlias;
import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.ComparisonCondition;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.Expression;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.NullCondition;
import com.hp.systinet.dql.sql.model.NumberExpression;
import com.hp.systinet.dql.sql.model.SelectItem;
import com.hp.systinet.dql.sql.model.SelectStatement;
import com.hp.systinet.dql.sql.model.SqlFragment;
import com.hp.systinet.dql.sql.model.StringExpression;
import com.hp.systinet.dql.sql.model.Subselect;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.dql.sql.model.TableRef;
import com.hp.systinet.persistence.DbType;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectComposer {
    private List<SelectContext> selectContextList;
    private SqlBuilder sqlBuilder;
    private AliasManager aliasManager;
    private DbType dbType;
    private ConcatHelper concatHelper;
    /**
     * Contexts this instance has already composed. A context is added only after its FROM and
     * SELECT peers are done. A context reachable both from the top-level list and as another
     * context's peer is therefore composed once.
     */
    private Set<SelectContext> artifactsComposed = new HashSet<SelectContext>(); 

    public SelectComposer(List<SelectContext> selectContextList, SqlBuilder sqlBuilder,
            AliasManager aliasManager, DbType dbType, ConcatHelper concatHelper) {
        this.selectContextList = selectContextList;
        this.sqlBuilder = sqlBuilder;
        this.aliasManager = aliasManager;
        this.dbType = dbType;
        this.concatHelper = concatHelper;
    }
    
    /**
     * Composes every context in list order, using the SqlBuilder given to the constructor. A
     * context already composed as the peer of an earlier one is skipped.
     */
    public void process() {
        for(SelectContext selectContext : selectContextList) {
            process(selectContext, sqlBuilder);
        }
    }
    
    /**
     * Works depth first. The peers' join structure is complete before this context's own three
     * steps run. Those steps run in a fixed order: subquery FROM items, joins, then gathering of
     * multiproperty fragments. The last step collects conditions that the join step has added to
     * per-artifact multiproperty fragments.
     */
    public void process(SelectContext selectContext, SqlBuilder sqlBuilder) {
        if(!artifactsComposed.contains(selectContext)) {
            for(NamedPeerContext peerContext : selectContext.getFromPeerContexts()) {
                process(peerContext.getPeerContext(), sqlBuilder);
            }
            for(NamedPeerContext peerContext : selectContext.getSelectPeerContexts()) {
                process(peerContext.getPeerContext(), sqlBuilder);
            }
            artifactsComposed.add(selectContext);
            resolveSubqueryRefs(selectContext, sqlBuilder);
            resolveJoins(selectContext, sqlBuilder);
            resolveMultiproperties(selectContext);
        }
    }
    
    /**
     * For each artifact that is defined by a subquery, the subquery's select part is translated
     * with the given SqlBuilder. The result is added as a FROM item of the artifact's main join
     * fragment. It is named with the SQL name of the artifact's table alias, so outer references
     * to the artifact resolve against it.
     */
    private void resolveSubqueryRefs(SelectContext selectContext, SqlBuilder sqlBuilder) {
        for(String artifactId : selectContext.artifactIdToMetadata.keySet()) {
            ArtifactMetadata artifactMetadata = selectContext.artifactIdToMetadata.get(artifactId);
            SubqueryRef subqueryRef = artifactMetadata.getSubqueryRef();
            if (subqueryRef != null) {
                JoinFragment fragment = artifactMetadata.getMainJoinFragment();
                fragment.addFromItem(
                        new com.hp.systinet.dql.sql.model.SubqueryRef(sqlBuilder.translateSelectPart(subqueryRef.getSelectPart()), aliasManager.tableAlias(artifactId).getSqlName()) 
                        , null);
            }
        }        
    }

    /**
     * Runs the join steps in a fixed order. It adds revision-number properties, builds USING and
     * bind conditions, and associates relational properties with their current artifact. It
     * selects the relations joined in this query and joins the unbound ones. It then rewrites
     * multiproperty select items, nests artifacts, and merges every artifact fragment into the
     * context's main fragment.
     */
    public void resolveJoins(SelectContext selectContext, SqlBuilder sqlBuilder) {
        //assure that all artifacts has revision property bound
        addRevNumberPropertiesBind(selectContext);

        // Must run before resolveUsing. When a relation is not restricted to current rows, the
        // deep binding reads the nested artifact's revision-number metadata, which this call sets.
        addRevNumberPropertiesUsing(selectContext);
        
        //resolve bind variables (for each bind variable 
        //JoinFragment.joinTable or  multipropertyJoinFragment)
        //and/or nested artifacts
        mapBindPredicates(selectContext);
        
        //resolve using condition
        //and/or nested artifacts
        for(int index=0; index<selectContext.artifactMetadatas.size(); index++) {    
            // Also sets each USING relation's current artifact, which
            // associateFreeRelationalPropertiesToCurrent reads next.
            resolveUsing(selectContext, index);
        }
        
        // Runs after the bind and USING steps, because only those set a relation's current
        // artifact. nestSelectList later exports the properties associated here.
        associateFreeRelationalPropertiesToCurrent(selectContext);
        
        // A relation is joined in the query that holds its bind or USING, which may be a subquery
        // of its artifact's query. An unbound one is joined in its artifact's query when that
        // query uses it, else in each subquery that uses it.
        List<RelationMetadata> relations = new ArrayList<RelationMetadata>();
        // Candidate relations are those of every artifact in this context, plus relations of
        // properties this context uses that belong to outer artifacts. The contains check keeps
        // each relation once.
        for(ArtifactMetadata am : selectContext.artifactMetadatas) {
            relations.addAll(am.getRelationProperties().values());
        }
        for(PropertyRef propertyRef : selectContext.properties) {
            PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
            RelationMetadata relation = propertyMetadata == null ? null : propertyMetadata.getRelationMetadata();
            if(relation != null && !relations.contains(relation)) {
                relations.add(relation);
            }
        }
        // A bound relation stays only when its bound property is a value of this context's local
        // property map. An unbound relation stays only when isUnboundRelationJoinedHere says so.
        for(Iterator<RelationMetadata> iterator = relations.iterator(); iterator.hasNext();) {
            RelationMetadata relation = iterator.next();
            if(relation.getBoundProperty() != null ? !selectContext.propertyToLocalMetadata.containsValue(relation.getBoundProperty())
                    : !isUnboundRelationJoinedHere(selectContext, relation)) {
                iterator.remove();
            }
        }
        
        // Runs after filtering, so only relations joined in this query get their target-less
        // conditions here.
        bindFreeRelationalPropertiesToCurrent(selectContext, relations);
        
        for (RelationMetadata relationProperty : relations) {
            ArtifactMetadata currentArtifact = relationProperty.getCurrentArtifact();
            // A bound relation's table goes into its current artifact's main fragment. An unbound
            // one goes into the parent of that artifact's multiproperty fragment, beside the
            // correlated subselect.
            JoinFragment joinFragment = relationProperty.getBoundProperty() != null ? 
                    currentArtifact.getMainJoinFragment() : selectContext.getMultipropertyJoinFragment(currentArtifact).getParent();
            addJoinFragment(joinFragment, relationProperty.getJoinFragment());
        }

        // Runs before nesting. It computes nested remote keys with the same table_column alias
        // scheme that nestSelectList gives exported columns.
        mapMultipropertyInSelectList(selectContext);
            
        // Nesting comes after all relation joins, so each nested subselect contains the relation
        // tables and conditions already added to the artifact's fragment.
        for(int index=0; index<selectContext.artifactMetadatas.size(); index++) {
            doNesting(selectContext, index, sqlBuilder); 
        }
        
        // Every artifact's main fragment is merged into the context's main fragment in artifact
        // order. Nested artifacts contribute their replacement fragment holding the subselect.
        for(int index=0; index<selectContext.artifactMetadatas.size(); index++) {
            ArtifactMetadata am = selectContext.artifactMetadatas.get(index);
            JoinFragment fragment = am.getMainJoinFragment();
            addJoinFragment(selectContext.mainJoinFragment, fragment);
        }
    }
    

    /**
     * A null fragment is ignored. Otherwise the fragment is finished first, and its FROM items are
     * appended. Its WHERE condition is merged with the result's, and the merge result is cast to
     * LogicalCondition. Its deferred conditions are carried up, so resolveMultiproperties can turn
     * them into comparisons later.
     */
    private void addJoinFragment(JoinFragment result, JoinFragment fragment) {
        if(fragment != null) {
            fragment.finish();
            result.addAllFromItems(fragment.getFromItems());
            result.setWhereCondition((LogicalCondition)TranslationHelper.mergeConditions(
                    result.getWhereCondition(), fragment.getWhereCondition()));
            result.getDeferredConditions().addAll(fragment.getDeferredConditions());
        }
    }

    /**
     * Artifacts without a join, or joined without USING, get nothing here. The USING condition is
     * built with the artifact's own alias as the nesting alias. It is stored for doNesting, which
     * makes it the ON condition of a nested join.
     */
    private void resolveUsing(SelectContext selectContext, int index) {
        ArtifactMetadata am = selectContext.artifactMetadatas.get(index);
        Join join = am.getJoin();
        if(join == null) {
            return;
        }
        TableAlias artifactAlias = aliasManager.tableAlias(am.getArtifactId());
        PropertyRef usingProperty = join.getUsingPropertyRef();
        if(usingProperty != null) {
            Condition usingCondition = joinViaRelation(selectContext, am, usingProperty, artifactAlias);
            am.setUsingCondition(usingCondition);
        }
    }

    /**
     * A nested artifact is wrapped as a subselect. With a join it becomes a Join item whose ON is
     * the stored USING condition together with the translated ON condition, and it keeps LEFT
     * direction. Without a join it is a plain FROM item. A join that is not nested just adds its
     * ON condition to the main fragment.
     */
    private void doNesting(SelectContext selectContext, int index, SqlBuilder sqlBuilder) {
        ArtifactMetadata am = selectContext.artifactMetadatas.get(index);
        Join join = am.getJoin();
        if (join != null) {
            Condition onCondition = null;
            PropertyRef usingProperty = join.getUsingPropertyRef();
            if(usingProperty != null) {
                onCondition = am.getUsingCondition();
            }
            if(am.isNested()) {
                TableRef newRight = nestArtifact(selectContext, am);
                if (join.getOnCondition() != null) {
                    // The current DQL node is switched to this context's node while the ON
                    // condition is translated. It is then restored, so property references resolve
                    // against this query and the caller's traversal state is kept.
                    TraverseTreeContext context = sqlBuilder.getTraverseTreeContext();
                    DqlNode oldNode = context.getCurrentDqlNode();
                    context.setCurrentDqlNode(selectContext.getNode());
                    onCondition = TranslationHelper.mergeConditions(onCondition, sqlBuilder.translateCondition(join.getOnCondition()));
                    context.setCurrentDqlNode(oldNode);
                }
                JoinFragment joinFragment = new JoinFragment(null, null);
                com.hp.systinet.dql.sql.model.Join resultJoin = 
                    new com.hp.systinet.dql.sql.model.Join(newRight, onCondition);
                if (join.getDirection() == Join.Direction.LEFT){
                    resultJoin.setDirection(com.hp.systinet.dql.sql.model.Join.Direction.LEFT);
                }
                joinFragment.addFromItem(resultJoin, null);
                am.setMainJoinFragment(joinFragment);

            }else if (join.getOnCondition() != null) {
                // Same node switch as above, for an ON condition of a join that is not nested.
                TraverseTreeContext context = sqlBuilder.getTraverseTreeContext();
                DqlNode oldNode = context.getCurrentDqlNode();
                context.setCurrentDqlNode(selectContext.getNode());
                onCondition = sqlBuilder.translateCondition(join.getOnCondition());
                context.setCurrentDqlNode(oldNode);
        
                if(onCondition != null) {
                    // The translated ON condition stays in the artifact's fragment. It reaches the
                    // context's main fragment when fragments are merged at the end of
                    // resolveJoins.
                    am.getMainJoinFragment().addCondition(onCondition);
                }
            }       
        }else if(am.isNested()) {
            // A nested artifact without a join becomes a plain FROM item. Its new fragment is
            // created with the artifact itself as second argument, unlike the joined case, which
            // passes null.
            TableRef newRight = nestArtifact(selectContext, am);
            JoinFragment newJoinFragment = new JoinFragment(null, am);
            newJoinFragment.addFromItem(newRight, null);
            am.setMainJoinFragment(newJoinFragment);
        }
    }

    /**
     * The artifact's fragment is moved into a Subselect: its FROM items, its WHERE condition, and
     * a select list built by nestSelectList. The result is wrapped as a table reference under the
     * artifact's alias. Metadata that pointed into the fragment is rewritten to point at that
     * alias.
     */
    private TableRef nestArtifact(SelectContext selectContext, ArtifactMetadata am) {
        JoinFragment fragment = am.getMainJoinFragment();
        Subselect subselect = new Subselect();
        subselect.getFromItems().addAll(fragment.getFromItems());
        setWhereCondition(subselect, fragment);
        nestSelectList(selectContext, am, subselect);
        SelectStatement selectStatement = new SelectStatement(subselect);
        return new TableRef(selectStatement, aliasManager.tableAlias(am.getArtifactId()));
    }

    private void setWhereCondition(Subselect subselect, JoinFragment fragment) {
        LogicalCondition condition = fragment.getWhereCondition();
        // An AND with no members is treated as no condition, so the subselect gets no WHERE clause
        // at all.
        if(condition != null && condition.getConditions().size() > 0) {
            subselect.setWhereCondition(condition);
        }else{
            subselect.setWhereCondition(null);
        }
    }

    /**
     * Exports each single-valued property under a new column alias named from the old table and
     * column source names. For example, table alias source "t" with column "name" gives "t_name".
     * Each property's metadata is redirected to the artifact alias with the new name. The primary
     * key and the head-revision key are rewritten in place and exported even when no property uses
     * them.
     */
    private void nestSelectList(SelectContext selectContext, ArtifactMetadata artifactMetadata, Subselect subselect) {
        TableAlias artifactAlias = aliasManager.tableAlias(artifactMetadata.getArtifactId());
        
        ColumnRef primaryKey = artifactMetadata.getPrimaryKey();
        TableAlias pkTa = primaryKey == null ? null : primaryKey.getTableAlias();
        ColumnAlias pkCa = primaryKey == null ? null : primaryKey.getColumnAlias();
        ColumnRef headRevisionPrimaryKey = artifactMetadata.getHeadRevisionPrimaryKey();
        TableAlias hrpkTa =  headRevisionPrimaryKey == null ? null : headRevisionPrimaryKey.getTableAlias();
        ColumnAlias hrpkCa = headRevisionPrimaryKey == null ? null : headRevisionPrimaryKey.getColumnAlias();
        Set<ColumnAlias> newColumnNames = new HashSet<ColumnAlias>();
        boolean primaryKeyExported = false;
        boolean headRevisionPrimaryKeyExported = false;
        for(PropertyRef propertyRef : artifactMetadata.getProperties()) {
            PropertyMetadata propertyMeta = selectContext.propertyToMetadata.get(propertyRef);
            // Multi-valued properties are left out, because they are rendered by correlated
            // subselects. Properties without metadata are skipped too.
            if(propertyMeta == null || propertyMeta.isMultiValue()) {
                continue;
            }
            ColumnAlias oldColumnName = propertyMeta.getColumnAlias();
            if(oldColumnName != null) {
                TableAlias oldTableAlias = propertyMeta.getTableAlias();
                ColumnAlias newColumnName =
                    aliasManager.columnAlias(oldTableAlias.getSourceName() + "_" + oldColumnName.getSourceName());
                // The inner reference is built before the metadata is overwritten. It becomes the
                // expression of the subselect's select item.
                ColumnRef columnRef = new ColumnRef(oldTableAlias, oldColumnName);
                // renamed in place, so the condition of a subquery composed before this follows it
                if(propertyMeta.getSqlExpression() instanceof ColumnRef) {
                    ((ColumnRef)propertyMeta.getSqlExpression()).copyFrom(new ColumnRef(artifactAlias, newColumnName));
                } else {
                    propertyMeta.setSqlExpression(new ColumnRef(artifactAlias, newColumnName));
                }
                propertyMeta.setTableAlias(artifactAlias);
                propertyMeta.setColumnAlias(newColumnName);
                // The set drops repeats. When two properties share a column, the subselect selects
                // it once, yet both properties are still redirected.
                if(newColumnNames.add(newColumnName)) {
                    subselect.addSelectItem(new SelectItem(columnRef, newColumnName, true));
                }

                // pkTa and pkCa were captured before the loop. They still name the inner column
                // after copyFrom has changed primaryKey to the outer alias.
                if(primaryKey != null && pkTa.equals(oldTableAlias) && pkCa.equals(oldColumnName)) {
                    primaryKeyExported = true;
                    primaryKey.copyFrom(new ColumnRef(artifactAlias, newColumnName));
                }
                if(headRevisionPrimaryKey != null && hrpkTa.equals(oldTableAlias) && hrpkCa.equals(oldColumnName)) {
                    headRevisionPrimaryKeyExported = true;
                    headRevisionPrimaryKey.copyFrom(new ColumnRef(artifactAlias, newColumnName));
                }
            }
        }
        
        // A key that no property used is still exported under the same naming. For example, p.id
        // becomes p_id, so outer join conditions can refer to it through the artifact alias.
        if(!primaryKeyExported && primaryKey != null) {
            ColumnAlias newColumnName =
                aliasManager.columnAlias(pkTa.getSourceName() + "_" + pkCa.getSourceName());
            subselect.addSelectItem(new SelectItem(new ColumnRef(pkTa, pkCa), newColumnName, true));
            primaryKey.copyFrom(new ColumnRef(artifactAlias, newColumnName));
        }
        
        if(!headRevisionPrimaryKeyExported && headRevisionPrimaryKey != null) {
            ColumnAlias newColumnName =
                aliasManager.columnAlias(hrpkTa.getSourceName() + "_" + hrpkCa.getSourceName());
            subselect.addSelectItem(new SelectItem(new ColumnRef(hrpkTa, hrpkCa), newColumnName, true));
            headRevisionPrimaryKey.copyFrom(new ColumnRef(artifactAlias, newColumnName));
        }
        
        // nested new relations
        
        for(PropertyMetadata propertyMeta : artifactMetadata.getAssociatedRelationalProperties()) { 
        // These are the relational properties attached by
        // associateFreeRelationalPropertiesToCurrent. Only bound ones are exported, because
        // unbound ones are joined outside the subselect.
        RelationMetadata relationMetadata = propertyMeta.getRelationMetadata();
        if (relationMetadata.getBoundProperty() == null) {
            continue; // we are interested only in nesting for bind
        }

        ColumnAlias oldColumnName = propertyMeta.getColumnAlias();
        if(oldColumnName != null) {
            TableAlias oldTableAlias = propertyMeta.getTableAlias();
            ColumnAlias newColumnName =
                aliasManager.columnAlias(oldTableAlias.getSourceName() + "_" + oldColumnName.getSourceName());
            ColumnRef columnRef = new ColumnRef(oldTableAlias, oldColumnName);
            // Unlike the loop above, the expression is replaced rather than rewritten in place.
            propertyMeta.setSqlExpression(new ColumnRef(artifactAlias, newColumnName));
            propertyMeta.setTableAlias(artifactAlias);
            propertyMeta.setColumnAlias(newColumnName);
            if(newColumnNames.add(newColumnName)) {
                subselect.addSelectItem(new SelectItem(columnRef, newColumnName, true));
            }
        }
        }
        
        List<SelectContext> contextList = artifactMetadata.getSubContexts();
        if(contextList != null) {
            // Only the first sub-context is read. Its exposed columns are exported under their
            // external SQL name or, failing that, the source name of their column alias. They are
            // left without a table alias, so outer references use the bare name.
            SelectContext subContext = contextList.get(0);
            List<PropertyMetadata> exposedColumns = subContext.getExposedColumns();
            for(PropertyMetadata propertyMeta : exposedColumns) {
                String newColumnName = propertyMeta.getExternalSqlName();
                if(newColumnName == null) {
                    ColumnAlias oldColumnName = propertyMeta.getColumnAlias();                    
                    newColumnName = oldColumnName.getSourceName();
                }
                ColumnAlias newColumnAlias = aliasManager.columnAlias(newColumnName);
                propertyMeta.setSqlExpression(new ColumnRef(null, newColumnAlias));
                propertyMeta.setTableAlias(null);
                propertyMeta.setColumnAlias(newColumnAlias);
                if(newColumnNames.add(newColumnAlias)) {
                    // This select item has no separate alias, because its expression is already
                    // the exported name.
                    subselect.addSelectItem(new SelectItem(propertyMeta.getSqlExpression()));
                }
            }
        }
    }

    /**
     * For every join with USING, the relation's nested source and target artifacts get a
     * revision-number property, unless they are the joining artifact. The USING property must have
     * metadata with relation metadata.
     */
    private void addRevNumberPropertiesUsing(SelectContext selectContext) {
        for(int i=0; i<selectContext.artifactMetadatas.size(); i++) {
            ArtifactMetadata artifactMetadata = selectContext.artifactMetadatas.get(i);
            Join join = artifactMetadata.getJoin();
            if(join != null) {
                PropertyRef propertyRef = join.getUsingPropertyRef();
                if(propertyRef != null) {
                    PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
                    RelationMetadata relationMetadata = propertyMetadata.getRelationMetadata();
                    ArtifactMetadata sourceArtifact = relationMetadata.getSourceArtifact();
                    ArtifactMetadata targetArtifact = relationMetadata.getTargetArtifact();
                    addRevNumberProperties(selectContext, i, sourceArtifact, aliasManager.tableAlias(sourceArtifact.getArtifactId()),
                            targetArtifact, aliasManager.tableAlias(targetArtifact.getArtifactId()));
                }
            }
        }
    }

    /**
     * A nested side whose alias source name differs from the joining artifact's id gets a new
     * "m_revision_number" property on its primary key's table alias. That property is recorded as
     * the side's revision-number metadata. Existing metadata is not checked here.
     */
    private void addRevNumberProperties(SelectContext selectContext, int artifactIndex,
            ArtifactMetadata sourceArtifactMetadata, TableAlias sourceArtifactAlias,
            ArtifactMetadata targetArtifactMetadata, TableAlias targetArtifactAlias) {
        ArtifactMetadata currentArtifactMetadata = selectContext.artifactMetadatas.get(artifactIndex);
        String currentArtifactId = currentArtifactMetadata.getArtifactId();

        if(sourceArtifactMetadata.isNested() && !sourceArtifactAlias.getSourceName().equals(currentArtifactId)) {
            PropertyMetadata revNumMetadata = addNewProperty(selectContext, sourceArtifactMetadata,
                    sourceArtifactMetadata.getPrimaryKey().getTableAlias(),
                    "m_revision_number");
            sourceArtifactMetadata.setRevNumberPropertyMetadata(revNumMetadata);
        }
        
        if(targetArtifactMetadata.isNested() && !targetArtifactAlias.getSourceName().equals(currentArtifactId)) {
            PropertyMetadata revNumMetadata = addNewProperty(selectContext, targetArtifactMetadata,
                    targetArtifactMetadata.getPrimaryKey().getTableAlias(),
                    "m_revision_number");
            targetArtifactMetadata.setRevNumberPropertyMetadata(revNumMetadata);
        }
        
    }

    /**
     * Same for bind predicates, but only when the relation has a target artifact and the side has
     * no revision-number metadata yet. When the bind's current index is -1, currentArtifactId
     * stays null and the equals test is always false. Both nested sides then get the property,
     * even though mapBindPredicate later picks one of them as current.
     */
    private void addRevNumberPropertiesBind(SelectContext selectContext) {
        for(BindCondition bindCondition : selectContext.bind2Metadata.keySet()) {
            BindMetadata bindMetadata = selectContext.bind2Metadata.get(bindCondition);
            PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(bindCondition.getPropertyRef());
            RelationMetadata relationMetadata = propertyMetadata.getRelationMetadata();
            ArtifactMetadata targetArtifactMetadata = relationMetadata.getTargetArtifact();
            if(targetArtifactMetadata != null) {
                // revision number properties for bound artifacts (but only if this is not the current artifact)
                ArtifactMetadata sourceArtifactMetadata = relationMetadata.getSourceArtifact();
                String currentArtifactId = null;
                int currentArtifactIndex = bindMetadata.getCurrentArtifactIndex();
                if(currentArtifactIndex != -1) {
                    currentArtifactId = selectContext.artifactMetadatas.get(currentArtifactIndex).getArtifactId();
                }
                if(sourceArtifactMetadata.isNested() && sourceArtifactMetadata.getRevNumberPropertyMetadata() == null
                        && !sourceArtifactMetadata.getArtifactId().equals(currentArtifactId)) {
                    PropertyMetadata revNumMetadata = addNewProperty(selectContext, sourceArtifactMetadata,
                            sourceArtifactMetadata.getPrimaryKey().getTableAlias(),
                            "m_revision_number");
                    sourceArtifactMetadata.setRevNumberPropertyMetadata(revNumMetadata);
                }
                if(targetArtifactMetadata.isNested() && targetArtifactMetadata.getRevNumberPropertyMetadata() == null 
                        && !targetArtifactMetadata.getArtifactId().equals(currentArtifactId)) {
                    PropertyMetadata revNumMetadata = addNewProperty(selectContext, targetArtifactMetadata,
                            targetArtifactMetadata.getPrimaryKey().getTableAlias(),
                            "m_revision_number");
                    targetArtifactMetadata.setRevNumberPropertyMetadata(revNumMetadata);
                }
            }
        }
    }


    /**
     * Joins a relation table to both of its artifacts and records the current artifact on the
     * relation. Conditions that can be written against the current artifact's own tables go
     * straight into its fragment: the main fragment when bound, the multiproperty fragment when
     * unbound. Conditions that must reach into a nested artifact through nestingAlias are
     * collected and returned. The result is null when there are none.
     */
    private LogicalCondition joinViaRelation(SelectContext selectContext,
            ArtifactMetadata currentArtifactMetadata, PropertyRef propertyRef, TableAlias nestingAlias) {
        PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
        ArtifactMetadata resourceArtifactMetadata = propertyMetadata.getArtifactMetadata();
        TableAlias resourceArtifactAlias = aliasManager.tableAlias(resourceArtifactMetadata.getArtifactId());
        ColumnRef sourcePrimaryKey = getIdColumnOfHeadRevision(resourceArtifactMetadata);
        RelationMetadata relationMetadata = propertyMetadata.getRelationMetadata();
        boolean boundProperty = relationMetadata.getBoundProperty() != null;
        TableAlias currentArtifactAlias = aliasManager.tableAlias(currentArtifactMetadata.getArtifactId());
        JoinFragment currentArtifactFragment = boundProperty ?
                currentArtifactMetadata.getMainJoinFragment() : selectContext.getMultipropertyJoinFragment(currentArtifactMetadata);
        propertyMetadata.getRelationMetadata().setCurrentArtifact(currentArtifactMetadata);
        TableAlias relationTableAlias = propertyMetadata.getRelationMetadata().getRelationTableAlias();
        LogicalCondition result = new LogicalCondition(LogicalCondition.Operator.AND);
        
        ArtifactMetadata targetArtifactMetadata = relationMetadata.getTargetArtifact();
        // Relation rows are limited to current ones unless the artifact, or an existing target,
        // asks for all revisions. In that case a revision-range condition is used instead.
        boolean currentRelation =  !resourceArtifactMetadata.isAllRevisions() &&
                (targetArtifactMetadata == null || !targetArtifactMetadata.isAllRevisions());
        if(currentRelation) {
            addCurrentRelationCondition(currentArtifactFragment, relationTableAlias);
        } 

        PropertyDescriptor propertyDescriptor = propertyMetadata.getPropertyDescriptor();
        boolean isIncoming = propertyDescriptor.isIncomingRelationship();
        // Deep binding is needed when both artifacts are nested and the relation's own artifact is
        // another artifact or the relation is unbound.
        if(resourceArtifactMetadata.isNested() && (!resourceArtifactAlias.equals(currentArtifactAlias) 
                || !boundProperty) && currentArtifactMetadata.isNested()) {
            LogicalCondition sourceCondition = bindRelationTableDeeply(selectContext, currentArtifactMetadata,
                    relationTableAlias, nestingAlias, sourcePrimaryKey, 
                    !isIncoming, resourceArtifactMetadata, boundProperty, currentRelation);
            result.addCondition(sourceCondition);
        }else{
            LogicalCondition sourceCondition = bindRelationTable(sourcePrimaryKey,
                    relationTableAlias, !isIncoming, currentRelation, 
                    currentArtifactMetadata.isNested());
            currentArtifactFragment.addCondition(sourceCondition);
        }
        
        if (targetArtifactMetadata != null) {
            TableAlias targetArtifactAlias = aliasManager.tableAlias(targetArtifactMetadata.getArtifactId());
            ColumnRef targetPrimaryKey = getIdColumnOfHeadRevision(targetArtifactMetadata);

            // A target artifact with no usable key column stops translation with an
            // "unknownTargetArtifact" error that names the property.
            if(targetPrimaryKey == null) {
                throw new DqlTranslateException(new DqlImplL10n("unknownTargetArtifact").arg(propertyRef));
            }

            if (targetArtifactMetadata.isNested() && !targetArtifactAlias.equals(currentArtifactAlias)  
                    && currentArtifactMetadata.isNested()) {
                LogicalCondition targetCondition = bindRelationTableDeeply(selectContext, 
                        currentArtifactMetadata, relationTableAlias, nestingAlias, targetPrimaryKey, 
                        isIncoming, targetArtifactMetadata, boundProperty, currentRelation);
                result.addCondition(targetCondition);
            }else{
                LogicalCondition targetCondition = bindRelationTable(targetPrimaryKey,
                        relationTableAlias, isIncoming, currentRelation, 
                        currentArtifactMetadata.isNested());
                currentArtifactFragment.addCondition(targetCondition);
            }
        }
        // An AND that gained no deep conditions reports null, so callers add nothing.
        return result.getConditions() == null || result.getConditions().isEmpty() ? 
                null : result;
    }
    
    /**
     * Adds condition to load only non obsolete relations 
     */
    private void addCurrentRelationCondition(JoinFragment currentArtifactFragment, TableAlias relationTableAlias) {
        // Only relation rows whose obsolete column equals "0" are joined.
        Condition currentRelationCondition = new ComparisonCondition(ComparisonCondition.Operator.EQUALS, 
                new ColumnRef(relationTableAlias, aliasManager.columnAlias("obsolete")), 
                new StringExpression("0", false));
        currentArtifactFragment.addCondition(currentRelationCondition);
    }


    /**
     * An artifact queried over all revisions is joined by its head-revision key, and any other
     * artifact by its primary key.
     */
    private ColumnRef getIdColumnOfHeadRevision(ArtifactMetadata artifactMetadata) {
        ColumnRef result;
        if (artifactMetadata.isAllRevisions()) {
            result = artifactMetadata.getHeadRevisionPrimaryKey();
        }else{
            result = artifactMetadata.getPrimaryKey();
        }
        return result;
    }

    /**
     * Builds the equality between the artifact's key and the relation's sourceId or targetId. When
     * the current artifact is nested, the key is cloned first. nestSelectList later rewrites the
     * shared key to the outer alias in place, and this condition stays inside the subselect, where
     * it must keep the inner alias.
     */
    private LogicalCondition bindRelationTable(ColumnRef artifactPrimaryKey, 
            TableAlias relationTableAlias, boolean source, boolean currentRelation,
            boolean clonePrimaryKey) {
        LogicalCondition result = new LogicalCondition(LogicalCondition.Operator.AND);
        ColumnRef newArtifactPrimaryKey = artifactPrimaryKey;
        if(clonePrimaryKey) {
            newArtifactPrimaryKey = artifactPrimaryKey.deepClone();
        }

        String relationKeyColumn = source ? "sourceId" : "targetId";
        ComparisonCondition condition = new ComparisonCondition(ComparisonCondition.Operator.EQUALS, 
                newArtifactPrimaryKey, new ColumnRef(relationTableAlias,
                        aliasManager.columnAlias(relationKeyColumn)));
        result.addCondition(condition);
        // Without the current-row filter, the relation row must also be valid at the artifact's
        // revision, read from m_revision_number on the key's table.
        if(!currentRelation) {
            addRelationRevisionCondition(result, newArtifactPrimaryKey.getTableAlias(),
                    aliasManager.columnAlias("m_revision_number"), relationTableAlias, source ? 
                    "sourceRevision" : "targetRevision", source ? "sourceRevisionTo" : "targetRevisionTo");
        }
        return result;
    }

    /**
     * Requires artifactRev >= relationRev, and either artifactRev <= relationRevTo or
     * relationRevTo = 0. For example, revision 5 matches a row valid from 3 with end 0, because 0
     * is open-ended. A row valid from 3 to 4 is rejected, because 5 <= 4 fails and 4 is not 0.
     */
    private void addRelationRevisionCondition(LogicalCondition andCondition, 
            TableAlias artifactTableAlias, ColumnAlias artifactRev, TableAlias relationTableAlias,
            String relationRev, String relationRevTo) {
        ColumnRef resourceRevColumn = new ColumnRef(artifactTableAlias, artifactRev);
        ColumnRef relationRevColumn = new ColumnRef(relationTableAlias,
                aliasManager.columnAlias(relationRev));
        ColumnRef relationRevToColumn = new ColumnRef(relationTableAlias,
                aliasManager.columnAlias(relationRevTo));
        ComparisonCondition fromRevisionCondition = new ComparisonCondition(ComparisonCondition.Operator.GREATEROREQUALS,
                resourceRevColumn, relationRevColumn);
        LogicalCondition toRevisionCondition = new LogicalCondition(LogicalCondition.Operator.OR,
                new ComparisonCondition(ComparisonCondition.Operator.LESSOREQUALS, 
                        resourceRevColumn, relationRevToColumn),
                new ComparisonCondition(ComparisonCondition.Operator.EQUALS, 
                        relationRevToColumn, new NumberExpression(0L))
        ); 
        andCondition.addCondition(fromRevisionCondition);
        andCondition.addCondition(toRevisionCondition);
    }

    /**
     * Binds the relation to an artifact that sits inside a nested subselect. When the relation is
     * bound, its key and revision columns are added as properties of the current nested artifact.
     * They are then read through nestingAlias by their exported names; for example, alias source
     * "r" gives nestingAlias.r_sourceId. Otherwise the relation table is referenced directly. The
     * artifact's revision-number metadata must already be set.
     */
    private LogicalCondition bindRelationTableDeeply
        (SelectContext selectContext, ArtifactMetadata currentArtifactMetadata,
            TableAlias relationTableAlias, TableAlias nestingAlias, ColumnRef artifactPrimaryKey, 
            boolean source, ArtifactMetadata artifactMetadata,
            boolean nestedRelationalProperties, boolean currentRelation) {
        // This is the prefix under which nesting exports the artifact's revision column.
        String artifactTopTable = artifactPrimaryKey.getTableAlias().getSourceName();
        String columnName = source ? "sourceId" : "targetId";
        ColumnRef sourceIdColumn;
        if (nestedRelationalProperties) {
            addNewProperty(selectContext, currentArtifactMetadata,
                    relationTableAlias,
                    columnName); 
            sourceIdColumn = new ColumnRef(nestingAlias,
                    aliasManager.columnAlias(relationTableAlias.getSourceName() + "_" + columnName));
        }else{
            sourceIdColumn = new ColumnRef(relationTableAlias,
                    aliasManager.columnAlias(columnName));
        }
        LogicalCondition result = new LogicalCondition(LogicalCondition.Operator.AND);
        ComparisonCondition condition = new ComparisonCondition(ComparisonCondition.Operator.EQUALS, 
                artifactPrimaryKey, sourceIdColumn);
        result.addCondition(condition);
        if(!currentRelation) { 
            String relRev = source ? "sourceRevision" : "targetRevision";
            String relRevTo = source ? "sourceRevisionTo" : "targetRevisionTo";
            ColumnAlias artifactRevAlias = artifactMetadata.getRevNumberPropertyMetadata().getColumnAlias();
            if (nestedRelationalProperties) {
                addNewProperty(selectContext, currentArtifactMetadata, relationTableAlias, relRev);
                addNewProperty(selectContext, currentArtifactMetadata, relationTableAlias, relRevTo);
                addRelationRevisionCondition(result, 
                        aliasManager.tableAlias(artifactMetadata.getArtifactId()), 
                        aliasManager.columnAlias(artifactTopTable + "_" +
                                artifactRevAlias.getSourceName()), nestingAlias, 
                        relationTableAlias.getSourceName() + "_" + relRev, 
                        relationTableAlias.getSourceName() + "_" + relRevTo);
            } else {
                addRelationRevisionCondition(result, 
                        aliasManager.tableAlias(artifactMetadata.getArtifactId()), 
                        aliasManager.columnAlias(
                                artifactTopTable + "_" + artifactRevAlias.getSourceName()), 
                        relationTableAlias, relRev, relRevTo);
            }
        }
        return result;
    }

    /**
     * Creates a property named by the artifact id and the column, with the given table alias and a
     * column alias for the column. It is registered in the artifact's property list, the context's
     * property list and the metadata map, so nestSelectList exports it. No SQL expression is set
     * here; nesting supplies one.
     */
    private PropertyMetadata addNewProperty(SelectContext selectContext, ArtifactMetadata artifactMetadata,
            TableAlias tableAlias,
            String columnName) {
        PropertyRef property = new PropertyRef(new String[]{artifactMetadata.getArtifactId(), columnName});
        PropertyMetadata propertyMetadata = new PropertyMetadata();
        propertyMetadata.setTableAlias(tableAlias);
        propertyMetadata.setColumnAlias(aliasManager.columnAlias(columnName));
        artifactMetadata.getProperties().add(property);
        selectContext.properties.add(property);
        selectContext.propertyToMetadata.put(property, propertyMetadata);
        return propertyMetadata;
    }

    /**
     * Visits every property of the context, including those added while joins were built.
     */
    private void mapMultipropertyInSelectList(SelectContext selectContext) {
        for(PropertyRef propertyRef : selectContext.properties) {
            mapMultipropertyInSelectList(selectContext, propertyRef);
        }
    }
    
    /**
     * Gathers, per artifact, the main multiproperty fragment, the multiproperty fragment and every
     * fixed-property fragment. It then gathers each outer fragment's parent followed by the
     * fragment. All of them go into the context's multiproperty fragment. Deferred conditions are
     * turned into comparisons last, so they use property expressions already rewritten by nesting.
     */
    private void resolveMultiproperties(SelectContext selectContext) {
        for(ArtifactMetadata artifactMetadata : selectContext.artifactMetadatas) {
            addJoinFragment(selectContext.multipropertyJoinFragment, artifactMetadata.getMainMultipropertyJoinFragment());
            JoinFragment joinFragment = artifactMetadata.getMultipropertyJoinFragment();
            addJoinFragment(selectContext.multipropertyJoinFragment, joinFragment);
            
            Collection<JoinFragment> fixedPropertyJoinFragments = artifactMetadata.getFixedPropertyJoinFragments().values();
            for(JoinFragment fixedPropertyJoinFragment : fixedPropertyJoinFragments) {
                addJoinFragment(selectContext.multipropertyJoinFragment, fixedPropertyJoinFragment);
            }
        }
        for(JoinFragment joinFragment : selectContext.outerMultipropertyJoinFragments.values()) {
            addJoinFragment(selectContext.multipropertyJoinFragment, joinFragment.getParent());
            addJoinFragment(selectContext.multipropertyJoinFragment, joinFragment);
        }
        for(DeferredCondition deferredCondition : selectContext.multipropertyJoinFragment.getDeferredConditions()) {
            // the key of an outer artifact is registered in the context that owns the artifact
            SelectContext owner = selectContext;
            // Walks up the parent contexts until one registers the property. Some ancestor must
            // register it.
            while(!owner.propertyToMetadata.containsKey(deferredCondition.propertyRef)) {
                owner = owner.getParent();
            }
            PropertyMetadata propertyMetadata = owner.propertyToMetadata.get(deferredCondition.propertyRef);
            ComparisonCondition condition = new ComparisonCondition(deferredCondition.operator, 
                    propertyMetadata.getSqlExpression(), deferredCondition.expression);
            // The first deferred comparison creates the AND condition, and later ones are appended
            // to it.
            if(selectContext.multipropertyJoinFragment.getWhereCondition() == null) {
                selectContext.multipropertyJoinFragment.setWhereCondition(
                        new LogicalCondition(LogicalCondition.Operator.AND, condition));
            }else{
                selectContext.multipropertyJoinFragment.getWhereCondition().addCondition(condition);
            }
        }
    }

    /**
     * A SELECT-clause property with no peer metadata that isConcatenated accepts gets its SQL
     * expression replaced by correlated subselect text. For a nested artifact, the remote key is
     * first redirected to the exported column. For example, remote key t.id under artifact alias a
     * becomes a.t_id.
     */
    private void mapMultipropertyInSelectList(SelectContext selectContext, PropertyRef propertyRef) {
        PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
        if(propertyLocalMetadata != null) {
            PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
            if(propertyMetadata.getPeerPropertyMetadata() == null
                    && isConcatenated(propertyLocalMetadata, propertyMetadata)) {
                    ColumnAlias columnAlias = propertyMetadata.getColumnAlias();
                    TableAlias tableAlias = propertyMetadata.getTableAlias();
                    JoinFragment subselectJoinFragment = propertyMetadata.getSubselectJoinFragment();
                    ArtifactMetadata artifactMetadata = propertyMetadata.getArtifactMetadata();
                    if(artifactMetadata.isNested()) {
                        ColumnRef primaryKey = subselectJoinFragment.getRemoteKey();
                        primaryKey = new ColumnRef(
                                aliasManager.tableAlias(artifactMetadata.getArtifactId()),
                                aliasManager.columnAlias(primaryKey.getTableAlias().getSourceName() + "_"
                                        + primaryKey.getColumnAlias().getSourceName()));
                        subselectJoinFragment.setRemoteKey(primaryKey);
                    }
                    decorateRelationInSelectList(propertyMetadata, subselectJoinFragment, artifactMetadata);
                    String multipropertySubselect = getMultipropertySubselect(columnAlias, tableAlias, subselectJoinFragment);
                    Expression expression = new SqlFragment(multipropertySubselect);
                    propertyMetadata.setSqlExpression(expression);
            }
        }
    }

    /**
     * Only relational properties are decorated. Current-row queries filter on the obsolete flag.
     * All-revision queries add a revision-range condition on the owning side: targetRevision
     * columns for incoming relationships, sourceRevision for outgoing.
     */
    private void decorateRelationInSelectList(PropertyMetadata propertyMetadata,
            JoinFragment subselectJoinFragment, ArtifactMetadata artifactMetadata) {
        RelationMetadata relationMetadata =propertyMetadata.getRelationMetadata();
        if (relationMetadata != null) {
            // the relation table is the first from item of the subselect
            TableAlias relationTableAlias = 
                ((TableRef)subselectJoinFragment.getFromItems().get(0)).getAlias();
            boolean currentRelation = !artifactMetadata.isAllRevisions();
            if(currentRelation) {
                addCurrentRelationCondition(subselectJoinFragment, relationTableAlias);
            } else {
                boolean isIncoming = propertyMetadata.getPropertyDescriptor().isIncomingRelationship();
                ColumnRef sourcePrimaryKey = getIdColumnOfHeadRevision(artifactMetadata);
                LogicalCondition sourceCondition = new LogicalCondition(LogicalCondition.Operator.AND);
                String relRev = isIncoming ? "targetRevision" : "sourceRevision";
                String relRevTo = isIncoming ? "targetRevisionTo" : "sourceRevisionTo";
                TableAlias artifactAlias = aliasManager.tableAlias(artifactMetadata.getArtifactId());
                if (artifactMetadata.isNested()) {
                    // Inside a nested artifact the revision column is reached through the artifact
                    // alias. Its exported name is prefixed with the key's table source name.
                    TableAlias nestingAlias = sourcePrimaryKey.getTableAlias();
                    addRelationRevisionCondition(sourceCondition, 
                            artifactAlias, 
                            aliasManager.columnAlias(nestingAlias.getSourceName() + "_" + 
                                "m_revision_number"), relationTableAlias, relRev, relRevTo);
                } else {
                    addRelationRevisionCondition(sourceCondition, sourcePrimaryKey.getTableAlias(), 
                            aliasManager.columnAlias("m_revision_number"), relationTableAlias, relRev, relRevTo);
                }
                subselectJoinFragment.addCondition(sourceCondition);
            }
        }
    }

    /**
     * True only in the SELECT clause, and then for a multi-valued property without a relation, or
     * for a relation without a bound property. For example, a bound relation or a single-valued
     * plain property in SELECT gives false, and any property outside SELECT gives false.
     */
    private boolean isConcatenated(
            PropertyLocalMetadata propertyLocalMetadata, PropertyMetadata propertyMetadata) {
        RelationMetadata relationMetadata = propertyMetadata.getRelationMetadata();
        return propertyLocalMetadata.getDqlClause() == DqlClause.SELECT 
                && (relationMetadata == null && propertyMetadata.isMultiValue() 
                        ||  relationMetadata != null && relationMetadata.getBoundProperty() == null );
    }

    /**
     * Adds a NullCondition on the property's column to the subselect fragment before ConcatHelper
     * renders it, so the condition is part of the rendered text. The database type is passed so
     * the rendering can differ per database.
     */
    private String getMultipropertySubselect(ColumnAlias columnAlias, TableAlias tableAlias,
            JoinFragment subselectJoinFragment) {
        subselectJoinFragment.addCondition(new NullCondition(new ColumnRef(tableAlias,
                columnAlias), true));
        return concatHelper.wrapMultiproperty(columnAlias, tableAlias, subselectJoinFragment, dbType);
    }

    /**
     * Stores each bind predicate's returned deep condition on its metadata. Simpler conditions
     * were already placed into fragments by joinViaRelation.
     */
    private void mapBindPredicates(SelectContext selectContext) {
        for(BindCondition bindCondition : selectContext.bind2Metadata.keySet()) {
            BindMetadata bindMetadata = selectContext.bind2Metadata.get(bindCondition);
            LogicalCondition condition = mapBindPredicate(selectContext, bindMetadata);
            bindMetadata.setTranslation(condition);
        }
    }

    private LogicalCondition mapBindPredicate(SelectContext selectContext, BindMetadata bindMetadata) {
        BindCondition bindCondition = bindMetadata.getBindCondition();

        int currentArtifactIndex = bindMetadata.getCurrentArtifactIndex();
        PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(bindCondition.getPropertyRef());
        // Without a chosen current artifact, the later of the source and target in artifact order
        // is used. For example, source index 0 and target index 2 give 2. A target not in this
        // context gives -1, so the source is used.
        if(currentArtifactIndex == -1) {
            int sourceArtifactIndex = selectContext.artifactMetadatas.indexOf(propertyMetadata.getArtifactMetadata());
            int targetArtifactIndex = selectContext.artifactMetadatas.
                    indexOf(propertyMetadata.getRelationMetadata().getTargetArtifact());
            currentArtifactIndex = (sourceArtifactIndex > targetArtifactIndex) ? sourceArtifactIndex : targetArtifactIndex;
        }
        ArtifactMetadata currentArtifactMetadata = selectContext.artifactMetadatas.get(currentArtifactIndex);
        return joinViaRelation(selectContext, currentArtifactMetadata, bindCondition.getPropertyRef(),
                aliasManager.tableAlias(currentArtifactMetadata.getArtifactId()));
    }

    
    /**
     * Whether this query joins an unbound relation: its artifact's query when it uses the
     * relation, otherwise each subquery that uses it.
     */
    private boolean isUnboundRelationJoinedHere(SelectContext selectContext, RelationMetadata relation) {
        // Climbs to the context that owns the relation's current artifact.
        SelectContext owner = selectContext;
        while(!owner.artifactMetadatas.contains(relation.getCurrentArtifact())) {
            owner = owner.getParent();
        }
        // The owner joins the relation when it uses any of the relation's properties itself. A
        // subquery joins it only when the owner does not use it and the subquery does.
        boolean usedByOwner = !Collections.disjoint(owner.propertyToLocalMetadata.keySet(), relation.getProperties());
        return owner == selectContext ? usedByOwner
                : !usedByOwner && !Collections.disjoint(selectContext.propertyToLocalMetadata.keySet(), relation.getProperties());
    }

    /**
     * Every relational property of each artifact whose relation already has a current artifact is
     * added to that artifact's associated list. The current artifact was set by the bind and USING
     * steps. Relations without a current artifact are skipped.
     */
    private void associateFreeRelationalPropertiesToCurrent( SelectContext selectContext) {
        for (ArtifactMetadata artifactMetadata : selectContext.artifactMetadatas) {
            for(PropertyRef propertyRef : artifactMetadata.getProperties()) { 
                PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
                if(propertyMetadata != null) {
                    RelationMetadata relationMetadata = propertyMetadata.getRelationMetadata();
                    if(relationMetadata != null && relationMetadata.getCurrentArtifact() != null) {
                        ArtifactMetadata currentArtifactMetadata = relationMetadata.getCurrentArtifact();
                        currentArtifactMetadata.getAssociatedRelationalProperties().add(propertyMetadata);
                    }
                }
            }
        }
    }
    
    /**
     * Handles only relations without a target artifact. A nested source first gets a
     * revision-number property if it lacks one, because the deep binding may read it. The join
     * uses the relation's first property, unless this context has its own use of the relation. Any
     * deep condition returned goes into the current artifact's multiproperty fragment.
     */
    private void bindFreeRelationalPropertiesToCurrent(SelectContext selectContext, List<RelationMetadata> relations) {
        for (RelationMetadata relationMetadata : relations) {
            if(relationMetadata.getTargetArtifact() == null) {
                ArtifactMetadata sourceArtifactMetadata = relationMetadata.getSourceArtifact();
                if (sourceArtifactMetadata.isNested() && 
                        sourceArtifactMetadata.getRevNumberPropertyMetadata() == null) {
                    PropertyMetadata revNumMetadata = addNewProperty(selectContext, sourceArtifactMetadata,
                            sourceArtifactMetadata.getPrimaryKey().getTableAlias(),
                            "m_revision_number");
                    sourceArtifactMetadata.setRevNumberPropertyMetadata(revNumMetadata);
                }
                ArtifactMetadata currentArtifactMetadata = relationMetadata.getCurrentArtifact();
                PropertyRef propertyRef = relationMetadata.getProperties().get(0);
                // a subquery joins the relation through a use of its own
                for(PropertyRef use : relationMetadata.getProperties()) {
                    if(selectContext.propertyToLocalMetadata.containsKey(use)) {
                        propertyRef = use;
                        break;
                    }
                }
                LogicalCondition condition = joinViaRelation(selectContext, currentArtifactMetadata, propertyRef,
                        aliasManager.tableAlias(currentArtifactMetadata.getArtifactId()));
                if(condition != null) {
                    selectContext.getMultipropertyJoinFragment(currentArtifactMetadata).addCondition(condition);
                }
            }
        }
        
    }
}
