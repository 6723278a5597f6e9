/*
 * Walks a parsed DQL statement and records, for each select scope, which artifacts, properties,
 * fixed properties, null expressions, bind conditions, subqueries and nested selects it uses, and
 * in which clause. processTypeCollection builds a fresh TraverseTreeContext and passes it to
 * handleDql; each override finds the context of the current node and writes into its
 * SelectContext. Subselects, SQL fragments and select statements create contexts and make
 * themselves the current node while their contents are visited, then restore the previous node.
 * Couples and wrapped select parts are visited first and then take over their children's context
 * lists, so every branch reaches the enclosing scope as a peer context.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.AliasedRef;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.Condition;
import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.model.FixedProperty;
import com.hp.systinet.dql.model.FromItem;
import com.hp.systinet.dql.model.Join;
import com.hp.systinet.dql.model.LogicalCondition;
import com.hp.systinet.dql.model.NullExpression;
import com.hp.systinet.dql.model.OrderByItem;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectItem;
import com.hp.systinet.dql.model.SelectPart;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.SqlFragment;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.SubselectCouple;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.dql.model.WrappedExpression;
import com.hp.systinet.dql.model.WrappedSelectPart;
import com.hp.systinet.dql.util.DqlHandler;
import com.hp.systinet.persistence.DbTypeHolder;

import java.util.ArrayList;
import java.util.List;

public class TypeCollector extends DqlHandler<TraverseTreeContext> {

    /**
     * Must be set before processTypeCollection, which reads the database type from it for the new
     * tree context.
     */
    DbTypeHolder dbTypeHolder;

    ColumnTypeConvertor columnTypeConvertor;


    public void setDbTypeHolder(DbTypeHolder dbTypeHolder) {
        this.dbTypeHolder = dbTypeHolder;
    }

    public void setColumnTypeConvertor(ColumnTypeConvertor columnTypeConvertor) {
        this.columnTypeConvertor = columnTypeConvertor;
    }

    public TraverseTreeContext processTypeCollection(DqlStatement dql, AliasManager aliasManager) {
        // Each call gets a new tree context, so nothing collected for one statement carries over
        // to the next.
        TraverseTreeContext result = new TraverseTreeContext(dbTypeHolder.getDbType(), aliasManager, columnTypeConvertor);
        handleDql(dql, result);
        return result;
    }


    @Override
    protected void handleArtifactRef(ArtifactRef artifactRef, TraverseTreeContext treeContext) {
        // Relies on an enclosing subselect, fragment or select statement having registered a
        // context for the current node.
        DqlNode currentDqlNode = treeContext.getCurrentDqlNode();
        TraverseContext context = treeContext.getTraverseContext(currentDqlNode);
        SelectContext selectContext = context.getSelectContext();
        selectContext.addArtifactReference(artifactRef);
        super.handleArtifactRef(artifactRef, treeContext);
    }

    //JOIN
    @Override
    protected void handleJoin(Join join, TraverseTreeContext treeContext) {
        if (join != null) {
            DqlNode dqlNode = treeContext.getCurrentDqlNode();
            TraverseContext context = treeContext.getTraverseContext(dqlNode);
            AliasedRef aref = join.getRef();
            handleAliasedRef(aref, treeContext);
            // the joined artifact is the one just registered by handleAliasedRef
            SelectContext selectContext = context.getSelectContext();
            ArtifactMetadata artifactMetadata = selectContext.artifactMetadatas.get(selectContext.artifactMetadatas.size() - 1);
            artifactMetadata.setJoin(join);
            // The clause is switched to ON and then USING so property references in the join are
            // recorded against those clauses; restoring the saved clause lets later FROM items
            // keep their own clause.
            DqlClause oldClause = context.getCurrentDqlClause();
            context.setCurrentDqlClause(DqlClause.ON);
            Condition onCondition = join.getOnCondition();
            handleCondition(onCondition, treeContext);
            context.setCurrentDqlClause(DqlClause.USING);
            PropertyRef ref = join.getUsingPropertyRef();
            handlePropertyRef(ref, treeContext);
            context.setCurrentDqlClause(oldClause);

        }
    }

    //FIXED PROPERTY
    @Override
    protected void handleFixedProperty(FixedProperty fixedProperty, TraverseTreeContext treeContext) {
        if (fixedProperty != null) {
            DqlNode dqlNode = treeContext.getCurrentDqlNode();
            // super is not called here, so nothing beneath the fixed property is visited by the
            // base handler.
            SelectContext selectContext = treeContext.getTraverseContext(dqlNode).getSelectContext();
            selectContext.addFixedProperty(fixedProperty);
        }
    }

    /* Cases:
     * 1. PropertyRef in SELECT -> to TC associated with SelectPart, added to its SelectContext.
     * 2. PropertyRef in condition -> to TC associated with SelectPart as well
     * 3. PropertyRef in join
     */
    @Override
    protected void handlePropertyRef(PropertyRef propertyRef, TraverseTreeContext treeContext) {

        if (propertyRef != null) {
            DqlNode currDqlNode = treeContext.getCurrentDqlNode();
            TraverseContext context = treeContext.getTraverseContext(currDqlNode);
            SelectContext selectContext = context.getSelectContext();
            // Records the clause being visited and whether the walk is inside a bind condition, a
            // flag that handleBindCondition sets and clears.
            selectContext.addPropertyReference(propertyRef, context.getCurrentDqlClause(),
                    context.isInBind());
            super.handlePropertyRef(propertyRef, treeContext);
        }
    }

    @Override
    protected void handleSubselectCouple(SubselectCouple subselectCouple, TraverseTreeContext treeContext) {
        // The children are visited first so both select parts have registered their context lists
        // before they are concatenated.
        super.handleSubselectCouple(subselectCouple, treeContext);
        if (subselectCouple != null) {
            List<TraverseContext> childContexts1 = treeContext.getTraverseContextList(subselectCouple.getSelectPart1());
            List<TraverseContext> childContexts2 = treeContext.getTraverseContextList(subselectCouple.getSelectPart2());
            List<TraverseContext> childContexts = concatLists(childContexts1, childContexts2);
            treeContext.setTraverseContextList(subselectCouple, childContexts);
        }
    }

    /**
     * The result lists all contexts of part 1 before those of part 2; a new list is built so
     * neither input is changed.
     */
    private List<TraverseContext> concatLists(List<TraverseContext> childContexts1, List<TraverseContext> childContexts2) {
        List<TraverseContext> result = new ArrayList<TraverseContext>();
        result.addAll(childContexts1);
        result.addAll(childContexts2);
        return result;
    }

    @Override
    protected void handleSubselect(Subselect subselect, TraverseTreeContext treeContext) {
        DqlNode oldDqlNode = treeContext.getCurrentDqlNode();
        // The parent of the new context is the context of the node that was current on entry; the
        // subselect then becomes current so everything inside writes to its own SelectContext.
        TraverseContext currentContext = treeContext.createTraverseContext(subselect, oldDqlNode);
        treeContext.setCurrentDqlNode(subselect);
        if (subselect != null) {
            // Clauses are set in the order SELECT, FROM, WHERE, GROUP BY, HAVING, and each nested
            // handler reads the clause at the moment it records something.
            currentContext.setCurrentDqlClause(DqlClause.SELECT);
            List<SelectItem> selectItems = subselect.getSelectItems();
            if (selectItems != null) {
                int i = 0;
                for (SelectItem item : selectItems) {
                    // Gives each select item its zero-based position, which registerNullExpression
                    // stores; with three items, a NULL in the last one is recorded with order 2.
                    currentContext.setCurrentSelectItemOrder(i++);
                    handleSelectItem(item, treeContext);
                }
                currentContext.setCurrentSelectItemOrder(0);
            }
            currentContext.setCurrentDqlClause(DqlClause.FROM);
            List<FromItem> fromItems = subselect.getFromItems();
            if (fromItems != null) {
                for (FromItem item : fromItems) {
                    handleFromItem(item, treeContext);
                }
            }
            currentContext.setCurrentDqlClause(DqlClause.WHERE);
            Condition whereCondition = subselect.getWhereCondition();
            handleCondition(whereCondition, treeContext);

            currentContext.setCurrentDqlClause(DqlClause.GROUP_BY);
            List<Expression> groupByItems = subselect.getGroupByItems();
            if (groupByItems != null) {
                for (Expression item : groupByItems) {
                    handleExpression(item, treeContext);
                }
            }
            currentContext.setCurrentDqlClause(DqlClause.HAVING);
            Condition havingCondition = subselect.getHavingCondition();
            handleCondition(havingCondition, treeContext);
            // Clearing the clause leaves no stale HAVING on this context; handleSelect may later
            // reuse it and set ORDER_BY.
            currentContext.setCurrentDqlClause(null);
        }
        // Restoring the previous node returns later siblings to the enclosing scope.
        treeContext.setCurrentDqlNode(oldDqlNode);
    }

    @Override
    protected void handleWrappedSelectPart(WrappedSelectPart wrappedSelectPart, TraverseTreeContext treeContext) {
        // The child is visited first so the inner part's list exists; the wrapper then shares the
        // same list.
        super.handleWrappedSelectPart(wrappedSelectPart, treeContext);
        if (wrappedSelectPart != null) {
            SelectPart part = wrappedSelectPart.getSelectPart();
            List<TraverseContext> childContexts = treeContext.getTraverseContextList(part);
            treeContext.setTraverseContextList(wrappedSelectPart, childContexts);
        }
    }

    @Override
    protected void handleSqlFragment(SqlFragment sqlFragment, TraverseTreeContext treeContext) {
        if (sqlFragment != null) {
            DqlNode oldDqlNode = treeContext.getCurrentDqlNode();
            // The fragment gets its own context under the current node, and while the base handler
            // visits its contents it is the current node.
            treeContext.createTraverseContext(sqlFragment, oldDqlNode);
            treeContext.setCurrentDqlNode(sqlFragment);
            super.handleSqlFragment(sqlFragment, treeContext);
            treeContext.setCurrentDqlNode(oldDqlNode);
        }
    }

    @Override
    protected void handleSelect(SelectStatement select, TraverseTreeContext treeContext) {
        if (select != null) {
            DqlNode oldDqlNode = treeContext.getCurrentDqlNode();
            // The select part is visited while the outer node is still current, so a Subselect
            // part builds its context with the outer node's context as its parent.
            handleSelectPart(select.getSelectPart(), treeContext);
            TraverseContext currentContext = null;
            SelectPart part = select.getSelectPart();
            if (part != null) {
                if (part instanceof Subselect) {
                    // A lone Subselect's context is also registered for the statement, so ORDER BY
                    // references land in that subselect's SelectContext.
                    currentContext = treeContext.getTraverseContext(part);
                    treeContext.setTraverseContext(select, currentContext);
                } else {
                    List<TraverseContext> childContexts = treeContext.getTraverseContextList(part);
                    // For a couple or wrapped part the statement gets its own context whose FROM
                    // peers are the unnamed SelectContexts of every branch; a couple of two
                    // subselects gives a list of two contexts and therefore two peers.
                    currentContext = treeContext.createTraverseContext(select, oldDqlNode);
                    for (TraverseContext childContext : childContexts) {
                        currentContext.getSelectContext().addFromPeerContext(
                                new NamedPeerContext(null, childContext.getSelectContext()));
                    }
                }
            }
            treeContext.setCurrentDqlNode(select);
            // ORDER BY items are visited with the statement as the current node, so they write to
            // the context chosen above.
            currentContext.setCurrentDqlClause(DqlClause.ORDER_BY);
            List<OrderByItem> orderByList = select.getOrderByItems();
            if (orderByList != null) {
                for (OrderByItem item : orderByList) {
                    handleOrderByItem(item, treeContext);
                }
            }
            currentContext.setCurrentDqlClause(null);
            treeContext.setCurrentDqlNode(oldDqlNode);
        }
    }

    @Override
    protected void handleVariableExpression(VariableExpression variableExpression, TraverseTreeContext treeContext) {
        if (variableExpression != null) {
            // Every occurrence is appended in visit order, and duplicates are kept.
            treeContext.getDqlVariables().add(variableExpression);
            super.handleVariableExpression(variableExpression, treeContext);
        }
    }

    @Override
    protected void handleSelectItem(SelectItem selectItem, TraverseTreeContext treeContext) {
        // super runs first so a select inside a wrapped expression has registered its context
        // before it is looked up below.
        super.handleSelectItem(selectItem, treeContext);
        if (selectItem != null) {
            Expression expression = selectItem.getExpression();
            String alias = selectItem.getAlias();
            if (expression instanceof WrappedExpression) {
                // When the wrapped select has no registered context, no peer is added.
                TraverseContext peerContext = treeContext.getTraverseContext(((WrappedExpression) expression).getSelect());
                SelectContext selectContext = peerContext == null ? null : peerContext.getSelectContext();
                if (selectContext != null) {
                    SelectContext myContext = treeContext.getTraverseContext(treeContext.getCurrentDqlNode()).getSelectContext();
                    // The nested select becomes a peer of the current scope under the select
                    // item's alias.
                    myContext.addSelectPeerContext(new NamedPeerContext(alias, selectContext));
                }
            }
        }
    }

    @Override
    protected void handleSubqueryRef(SubqueryRef subqueryRef, TraverseTreeContext treeContext) {
        if (subqueryRef != null) {
            DqlNode currentDqlNode = treeContext.getCurrentDqlNode();
            // The enclosing scope is looked up before the subquery body is visited and registers
            // its own contexts.
            SelectContext currentMetadata = treeContext.getTraverseContext(currentDqlNode).getSelectContext();
            super.handleSubqueryRef(subqueryRef, treeContext);


            SelectPart part = subqueryRef.getSelectPart();
            List<TraverseContext> subContexts = treeContext.getTraverseContextList(part);
            List<SelectContext> subSelectContexts = new ArrayList<SelectContext>();
            for (TraverseContext subContext : subContexts) {
                // Every context of the subquery becomes a FROM peer under the subquery's alias, so
                // a couple inside the subquery adds two peers that share one alias.
                currentMetadata.addFromPeerContext(
                        new NamedPeerContext(subqueryRef.getAlias(), subContext.getSelectContext())
                );
                subSelectContexts.add(subContext.getSelectContext());
            }
            currentMetadata.addSubqueryRef(subqueryRef, subSelectContexts);
        }
    }

    @Override
    protected void handleNullExpression(NullExpression nullExpression, TraverseTreeContext treeContext) {
        // The NULL is recorded with the current clause and select-item order, so it can be told
        // apart from other NULLs in the same scope.
        super.handleNullExpression(nullExpression, treeContext);
        if (nullExpression != null) {
            DqlNode currentDqlNode = treeContext.getCurrentDqlNode();
            TraverseContext currentContext = treeContext.getTraverseContext(currentDqlNode);
            currentContext.getSelectContext().registerNullExpression(nullExpression,
                    currentContext.getCurrentDqlClause(), currentContext.getCurrentSelectItemOrder());
        }
    }

    @Override
    protected void handleLogicalCondition(LogicalCondition logicalCondition, TraverseTreeContext treeContext) {
        // Any OR met in the scope marks it, including one nested deep in a WHERE or HAVING
        // condition, and this happens before its operands are visited.
        if (logicalCondition != null && logicalCondition.getOperator() == LogicalCondition.Operator.OR) {
            SelectContext currentContext = treeContext.getTraverseContext(treeContext.getCurrentDqlNode()).getSelectContext();
            currentContext.setUsedOrCondition(true);
        }
        super.handleLogicalCondition(logicalCondition, treeContext);
    }

    @Override
    protected void handleBindCondition(BindCondition bindCondition, TraverseTreeContext treeContext) {
        TraverseContext currentContext = treeContext.getTraverseContext(
                treeContext.getCurrentDqlNode());
        // The flag stays on while the contents are visited so property references inside the bind
        // are marked, and it is cleared afterwards.
        currentContext.setInBind(true);
        super.handleBindCondition(bindCondition, treeContext);
        if (bindCondition != null) {
            // The bind condition itself is recorded after its contents, with the clause it
            // appeared in.
            currentContext.getSelectContext().addBindCondition(bindCondition, currentContext.getCurrentDqlClause());
        }
        currentContext.setInBind(false);
    }
}
