/*
 * Holds the translation state for one SELECT while a DQL query is walked. Artifact and subquery
 * references, property references tagged with their clause, fixed properties, bind conditions and
 * NULL literals are registered first, and later lookups turn them into SQL expressions and
 * conditions. Contexts form a tree through parent and children, and are linked sideways to FROM
 * and SELECT peer contexts, with a back-reference kept on each peer. Joins of multi-valued
 * properties collect in a shared fragment, which decorateCondition uses to wrap a condition in an
 * EXISTS subselect. On DB2, a NULL in a SELECT list gets a typed CAST, with the type taken from
 * the column a peer exposes at the same position.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.dql.model.FixedProperty;
import com.hp.systinet.dql.model.NullExpression;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.sql.model.CastExpression;
import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.ExistsCondition;
import com.hp.systinet.dql.sql.model.Expression;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.NumberExpression;
import com.hp.systinet.dql.sql.model.SelectItem;
import com.hp.systinet.dql.sql.model.Subselect;
import com.hp.systinet.persistence.DbType;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Context when walking a SELECT subquery.
 */
public class SelectContext {
    /**
     * Artifact table metadatas.
     */
    protected List<ArtifactMetadata> artifactMetadatas = new ArrayList<ArtifactMetadata>();

    /**
     * Map from DQL artifact or subquery ID to metadata.
     */
    protected Map<String, ArtifactMetadata> artifactIdToMetadata = new HashMap<String, ArtifactMetadata>();

    /**
     * Map from property references to their metadata.
     */
    protected Map<PropertyRef, PropertyMetadata> propertyToMetadata =
            new HashMap<PropertyRef, PropertyMetadata>();

    /**
     * Property references in registration order; addPropertyReference appends without checking, so
     * one reference can appear more than once.
     */
    protected List<PropertyRef> properties = new ArrayList<PropertyRef>();

    /**
     * Map from fixed property alias to metadata.
     */
    protected Map<String, FixedPropertyMetadata> aliasToFixedPropertyMetadata =
            new HashMap<String, FixedPropertyMetadata>();

    /**
     * Fixed properties in registration order; the alias-keyed map beside it keeps only the last
     * one registered for each alias.
     */
    protected List<FixedProperty> fixedProperties = new ArrayList<FixedProperty>();

    /**
     * Parent context (may be null for a top level query)
     */
    protected SelectContext parent;

    /**
     * List of child contexts. The children are contexts of all contained subqueries.
     */
    protected List<SelectContext> children = new ArrayList<SelectContext>();

    /**
     * Filled by addFromPeerContext; each peer added here records this context in its
     * reverseFromPeerContexts.
     */
    protected List<NamedPeerContext> fromPeerContexts = new ArrayList<NamedPeerContext>();

    /**
     * Contexts that added this one as a FROM peer; guessPropertyMetadata searches their FROM peers
     * for a typed column.
     */
    private List<SelectContext> reverseFromPeerContexts = new ArrayList<SelectContext>();

    /**
     * Filled by addSelectPeerContext; each peer added here points its reverseSelectPeerContext
     * back at this context.
     */
    private List<NamedPeerContext> selectPeerContexts = new ArrayList<NamedPeerContext>();    

    /**
     * Set by the context that added this one as a SELECT peer; a later registration replaces an
     * earlier one.
     */
    private SelectContext reverseSelectPeerContext;    

    protected DqlNode node;

    private DbType dbType;

    /**
     * Stays null until setColumnMetadata is called.
     */
    private List<ColumnMetadata> columnMetadata = null;

    /**
     * Columns this context exposes, by select item position; guessPropertyMetadata reads a peer's
     * list by index.
     */
    protected List<PropertyMetadata> exposedColumns = new ArrayList<PropertyMetadata>();

    protected JoinFragment mainJoinFragment = new JoinFragment(null, null);

    /**
     * Once this fragment has FROM items, decorateCondition wraps conditions in EXISTS, and its
     * WHERE condition grows with every decorated condition.
     */
    protected JoinFragment multipropertyJoinFragment = new JoinFragment(null, null);

    /**
     * The joins of multi-valued properties of outer artifacts used here, one fragment per artifact
     * (its parent standing for the artifact's main multiproperty fragment); merged into
     * multipropertyJoinFragment like the artifacts' own.
     */
    protected Map<ArtifactMetadata, JoinFragment> outerMultipropertyJoinFragments = new LinkedHashMap<ArtifactMetadata, JoinFragment>();

    // IMPORTANT
    // 
    // Do not rely on the metadata attached to the property in the query set.
    // sometimes multiple artifact tables can be used to evaluate a single DQL
    // property reference.
    // if this reference is used both in ON or ORDER BY and in WHERE clause and
    // there is more than one artifact table used, the local metadata should be
    // set to take that fact into account.
    // otherwise, multiple properties of unrelated owners may match the condition.
    // furtermore properties used in subcontexts should also be taken into account
    // as it may lead to reaching some outer joins from outer context.
    protected Map<PropertyRef, PropertyLocalMetadata> propertyToLocalMetadata =
            new HashMap<PropertyRef, PropertyLocalMetadata>();

    /**
     * Turns an external SQL name into the column alias used by ORDER BY references in
     * getSqlExpression.
     */
    private AliasManager aliasManager;

    /**
     * Gives the SQL type name used when casting NULL on DB2.
     */
    private ColumnTypeConvertor columnTypeConvertor;

    /**
     * Holds only NULL literals registered from the SELECT clause, each with its select item
     * position.
     */
    private Map<NullExpression, NullExpressionMetadata> nullExpressionToMetadata =
            new HashMap<NullExpression, NullExpressionMetadata>();

    private boolean usedOrCondition;

    /**
     * Filled by addBindCondition; getBindCondition reads the translation stored on each entry.
     */
    protected Map<BindCondition, BindMetadata> bind2Metadata =
            new HashMap<BindCondition, BindMetadata>();

    /**
     * Creating a context with a parent also adds it to the parent's children, so construction
     * alone attaches it to the tree.
     */
    public SelectContext(DqlNode node, SelectContext parent, DbType dbType,
            AliasManager aliasManager, ColumnTypeConvertor columnTypeConvertor) {
        super();
        this.node = node;
        this.dbType = dbType;
        this.aliasManager = aliasManager;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
        this.columnTypeConvertor = columnTypeConvertor;
    }

    public SelectContext getParent() {
        return parent;
    }

    public DqlNode getNode() {
        return node;
    }

    public List<NamedPeerContext> getFromPeerContexts() {
        return fromPeerContexts;
    }

    /**
     * The link goes both ways; the back-reference lets the peer type its NULL select items from
     * sibling columns.
     */
    public void addFromPeerContext(NamedPeerContext namedPeerContext) {
        fromPeerContexts.add(namedPeerContext);
        namedPeerContext.getPeerContext().addReverseFromPeerContext(this);
    }

    private void addReverseFromPeerContext(SelectContext selectContext) {
        reverseFromPeerContexts.add(selectContext);
    }

    public void addSelectPeerContext(NamedPeerContext namedPeerContext) {
        selectPeerContexts.add(namedPeerContext);
        namedPeerContext.getPeerContext().setReverseSelectPeerContext(this);
    }

    private void setReverseSelectPeerContext(SelectContext selectContext) {
        reverseSelectPeerContext = selectContext;
    }

    public SelectContext getReverseSelectPeerContext() {
        return reverseSelectPeerContext;
    }

    public List<NamedPeerContext> getSelectPeerContexts() {
        return selectPeerContexts;
    }

    public JoinFragment getMainJoinFragment() {
        return mainJoinFragment;
    }

    public void addArtifactReference(ArtifactRef artifactRef) {
        doAddArtifactRef(new ArtifactMetadata(artifactRef));
    }

    public void addSubqueryRef(SubqueryRef subqueryRef, List<SelectContext> subContexts) {
        ArtifactMetadata artifactMetadata = new ArtifactMetadata(subqueryRef);
        doAddArtifactRef(artifactMetadata);
        artifactMetadata.setSubContexts(subContexts);
    }

    /**
     * A second fixed property with the same alias replaces the first in the map, but both stay in
     * the list.
     */
    public void addFixedProperty(FixedProperty fixedProperty) {
        aliasToFixedPropertyMetadata.put(fixedProperty.getAlias(), new FixedPropertyMetadata(
                fixedProperty));
        fixedProperties.add(fixedProperty);
    }

    private void doAddArtifactRef(ArtifactMetadata artifactMetadata) {
        artifactMetadatas.add(artifactMetadata);
    }

    /**
     * Registering the same reference again replaces its local metadata, so the clause it was last
     * seen in wins.
     */
    public void addPropertyReference(PropertyRef propertyRef, DqlClause currentDqlClause,
            boolean inBind) {
        properties.add(propertyRef);
        propertyToLocalMetadata.put(propertyRef, new PropertyLocalMetadata(propertyRef,
                currentDqlClause, inBind));
    }

    /**
     * Returns null for an unregistered reference. In ORDER BY, a property with an external SQL
     * name becomes an unqualified column reference to the alias from aliasManager; in every other
     * case, the property metadata's own expression is used.
     */
    public Expression getSqlExpression(PropertyRef propertyRef) {
        Expression result = null;
        PropertyLocalMetadata propertyLocalMetadata = propertyToLocalMetadata.get(propertyRef);
        if (propertyLocalMetadata != null) {
            PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
            if (propertyLocalMetadata.getDqlClause() == DqlClause.ORDER_BY
                    && propertyMetadata.getExternalSqlName() != null) {
                result = new ColumnRef(null, aliasManager.columnAlias(propertyMetadata
                        .getExternalSqlName()));
            } else {
                result = propertyMetadata.getSqlExpression();
            }
        }
        return result;
    }

    /**
     * In ON, the bind is tied to the most recently added artifact, the one whose join is being
     * walked; with two artifacts registered the index is 1, and with none it would be -1.
     */
    public void addBindCondition(BindCondition bindCondition, DqlClause currentDqlClause) {
        BindMetadata bindMetadata = new BindMetadata(bindCondition, currentDqlClause);
        if (currentDqlClause == DqlClause.ON) {
            int currentArtifactIndex = artifactMetadatas.size() - 1;
            bindMetadata.setCurrentArtifactIndex(currentArtifactIndex);
        }
        bind2Metadata.put(bindCondition, bindMetadata);
    }

    /**
     * The condition must have been registered through addBindCondition; an unknown one fails with
     * a NullPointerException.
     */
    public Condition getBindCondition(BindCondition bindCondition) {
        return bind2Metadata.get(bindCondition).getTranslation();
    }

    public void setColumnMetadata(List<ColumnMetadata> columnMetadata) {
        this.columnMetadata = columnMetadata;
    }

    public List<ColumnMetadata> getColumnMetadata() {
        return columnMetadata;
    }

    public List<PropertyMetadata> getExposedColumns() {
        return exposedColumns;
    }

    public PropertyMetadata getPropertyMetadata(PropertyRef propertyRef) {
        return propertyToMetadata.get(propertyRef);
    }

    /**
     * @return the multipropertyJoinFragment
     */
    public JoinFragment getMultipropertyJoinFragment() {
        return multipropertyJoinFragment;
    }

    /**
     * The fragment that joins an artifact's multi-valued properties and unbound relations used in
     * this query: the artifact's own, or for an outer artifact one made here on first use.
     */
    JoinFragment getMultipropertyJoinFragment(ArtifactMetadata artifactMetadata) {
        // An artifact of this context uses its own fragment. An outer artifact gets a fragment
        // built once from its main join fragment through two nested factory calls and cached, so
        // later calls share it and insertion order is kept.
        JoinFragment result = artifactMetadata.getMultipropertyJoinFragment();
        if (!artifactMetadatas.contains(artifactMetadata)) {
            result = outerMultipropertyJoinFragments.get(artifactMetadata);
            if (result == null) {
                result = JoinFragmentFactory.createJoinFragment(JoinFragmentFactory.createJoinFragment(
                        artifactMetadata.getMainJoinFragment(), artifactMetadata), artifactMetadata);
                outerMultipropertyJoinFragments.put(artifactMetadata, result);
            }
        }
        return result;
    }

    /**
     * With no multi-valued joins collected, the condition is returned unchanged. Otherwise it is
     * ANDed into the fragment's shared WHERE condition and wrapped as EXISTS (SELECT 0 FROM the
     * fragment items WHERE that condition). Calls with A and then B leave the shared condition as
     * A AND B. A null condition is returned as is.
     */
    public Condition decorateCondition(Condition condition) {
        Condition result;
        if (multipropertyJoinFragment.getFromItems().isEmpty()) {
            result = condition;
        } else {
            if (condition != null) {
                if (multipropertyJoinFragment.getWhereCondition() == null) {
                    multipropertyJoinFragment.setWhereCondition(new LogicalCondition(
                            LogicalCondition.Operator.AND, condition));
                } else {
                    multipropertyJoinFragment.getWhereCondition().addCondition(condition);
                }
                result = new ExistsCondition(new Subselect(null, Arrays
                        .asList(new SelectItem(new NumberExpression(0L))),
                        multipropertyJoinFragment.getFromItems(), multipropertyJoinFragment
                                .getWhereCondition(), null, null));
            } else {
                result = condition;
            }
        }
        return result;
    }

    /**
     * Only SELECT-clause NULLs are recorded; any other NULL translates to a plain SQL NULL.
     */
    public void registerNullExpression(NullExpression nullExpression,
            DqlClause currentDqlClause, int currentSelectItemOrder) {
        if (currentDqlClause == DqlClause.SELECT) {
            nullExpressionToMetadata.put(nullExpression, new NullExpressionMetadata(
                    nullExpression, currentSelectItemOrder));
        }
    }

    /**
     * A registered NULL on DB2 becomes a CAST of NULL to the type from guessPropertyMetadata; the
     * cast is built even when no typed column is found, with the convertor given a null Java type.
     * Every other case gives a bare NULL.
     */
    public Expression translateNullExpression(NullExpression nullExpression) {
        Expression result = null;
        NullExpressionMetadata nullExpressionMetadata =
                nullExpressionToMetadata.get(nullExpression);
        if (nullExpressionMetadata != null) {
            if (dbType == DbType.db2) {
                int selectItemOrder = nullExpressionMetadata.getSelectItemOrder();
                PropertyMetadata propertyMetadata = guessPropertyMetadata(selectItemOrder);
                String sqlColumnType = getSqlColumnType(propertyMetadata);
                result =
                        new CastExpression(new com.hp.systinet.dql.sql.model.NullExpression(),
                                sqlColumnType);
            }
        }
        //      if translated result is null, return the original translation - normal SQL NULL
        return result == null ? new com.hp.systinet.dql.sql.model.NullExpression() : result;
    }

    /**
     * The sub-property's field class is preferred, then the property type's simple class; without
     * metadata the convertor receives null as the Java type.
     */
    private String getSqlColumnType(PropertyMetadata propertyMetadata) {
        Class javaType = null;
        if (propertyMetadata != null) {
            SubPropertyDescriptor subPropertyDescriptor = propertyMetadata.getSubPropertyDescriptor();
            if (subPropertyDescriptor != null) {
                javaType = subPropertyDescriptor.getFieldClass();
            }
            if (javaType == null) {
                PropertyDescriptor propertyDescriptor = propertyMetadata.getPropertyDescriptor();
                if (propertyDescriptor != null) {
                    PropertyTypeDescriptor typeDescriptor = propertyDescriptor.getPropertyTypeDescriptor();
                    javaType = typeDescriptor.getSimplePropertyClass();
                }
            }
        }
        return columnTypeConvertor.getSqlType(dbType, javaType);
    }

    /**
     * Searches the contexts that list this one as a FROM peer, then their FROM peers, and returns
     * the first column at selectItemOrder that has a property descriptor, or null. Each searched
     * peer must expose more than selectItemOrder columns, or get throws IndexOutOfBoundsException.
     */
    private PropertyMetadata guessPropertyMetadata(int selectItemOrder) {
        for (SelectContext reverseFromContext: reverseFromPeerContexts) {
            for (NamedPeerContext fromContext : reverseFromContext.fromPeerContexts) {
                PropertyMetadata result =
                        fromContext.getPeerContext().getExposedColumns()
                                .get(selectItemOrder);
                if (result.getPropertyDescriptor() != null) {
                    return result;
                }
            }
        }
        return null;
    }
    
    /**
     * Only stored and returned here; callers decide what it affects.
     */
    public void setUsedOrCondition(boolean usedOrCondition) {
        this.usedOrCondition = usedOrCondition;
    }

    public boolean isUsedOrCondition() {
        return usedOrCondition;
    }

    /**
     * @return the artifactMetadatas
     */
    public List<ArtifactMetadata> getArtifactMetadatas() {
        return artifactMetadatas;
    }

    /**
     * @param artifactMetadatas the artifactMetadatas to set
     */
    public void setArtifactMetadatas(List<ArtifactMetadata> artifactMetadatas) {
        // Replaces the list, so later artifact registrations and the membership check in
        // getMultipropertyJoinFragment use the new one.
        this.artifactMetadatas = artifactMetadatas;
    }
}
