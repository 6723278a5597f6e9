/*
 * Holds the shared state of one walk over a DQL tree: the node being visited, the TraverseContext
 * list registered for each node, every context created in creation order, and the DQL and SQL
 * variable collections. createTraverseContext links each new context to the first context of its
 * parent node and then registers it, so a child created before its parent node is registered gets
 * a null parent context. Node lookups go through a HashMap keyed by DqlNode, so they depend on
 * that type's equals and hashCode.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.dql.model.SelectPart;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.persistence.DbType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraverseTreeContext {

    private DqlNode currentDqlNode = null;
    /**
     * Maps a node to its contexts; a node registered through setTraverseContext maps to one
     * context, while a node registered through setTraverseContextList can map to a list gathered
     * from several children.
     */
    private Map<DqlNode, List<TraverseContext>> selectToContextList = new HashMap<DqlNode, List<TraverseContext>>();
    /**
     * Only contexts built by createTraverseContext are added here, in creation order;
     * setTraverseContext and setTraverseContextList never add, so getSelectContexts reports
     * created contexts only.
     */
    private List<TraverseContext> contexts = new ArrayList<TraverseContext>();
    private List<VariableExpression> dqlVariables = new ArrayList<VariableExpression>();
    private List<com.hp.systinet.dql.sql.model.VariableExpression> sqlVariables = new ArrayList<com.hp.systinet.dql.sql.model.VariableExpression>();
    private Map<com.hp.systinet.dql.sql.model.VariableExpression, VariableExpression> sql2dqlVariable = new HashMap<com.hp.systinet.dql.sql.model.VariableExpression, VariableExpression>();
    private DbType dbType;
    private AliasManager aliasManager;
    private ColumnTypeConvertor columnTypeConvertor;

    public TraverseTreeContext(DbType dbType, AliasManager aliasManager, ColumnTypeConvertor columnTypeConvertor) {
        this.dbType = dbType;
        this.aliasManager = aliasManager;
        this.columnTypeConvertor = columnTypeConvertor;
    }

    public DqlNode getCurrentDqlNode() {
        return currentDqlNode;
    }

    public void setCurrentDqlNode(DqlNode currentDqlNode) {
        this.currentDqlNode = currentDqlNode;
    }

    public TraverseContext createTraverseContext(DqlNode node, DqlNode parentDqlNode) {
        // The parent context is looked up before the new node is registered; a null or
        // unregistered parent node yields a null parent context.
        TraverseContext result = new TraverseContext(node, getTraverseContext(parentDqlNode), dbType, aliasManager, columnTypeConvertor);
        setTraverseContext(node, result);
        contexts.add(result);
        return result;
    }

    /**
     * Returns the first context of the node's list, or null for a null node, a node with no
     * mapping, or an empty list.
     */
    public TraverseContext getTraverseContext(DqlNode dqlNode) {
        if (dqlNode == null) {
            return null;
        }
        List<TraverseContext> contextList = selectToContextList.get(dqlNode);
        if (contextList != null && contextList.size() > 0) {
            return contextList.get(0);
        }
        return null;
    }

    public void setTraverseContext(DqlNode dqlNode, TraverseContext childContext) {
        // Replaces any earlier list for the node with a one-element list rather than appending to
        // it.
        List<TraverseContext> contextList = new ArrayList<TraverseContext>();
        contextList.add(childContext);
        selectToContextList.put(dqlNode, contextList);

    }

    public List<SelectContext> getSelectContexts() {
        List<SelectContext> selectContextList = new ArrayList<SelectContext>();
        for (TraverseContext traverseContext : contexts) {
            selectContextList.add(traverseContext.getSelectContext());
        }
        return selectContextList;
    }

    public List<com.hp.systinet.dql.model.VariableExpression> getDqlVariables() {
        return dqlVariables;
    }

    public List<com.hp.systinet.dql.sql.model.VariableExpression> getSqlVariables() {
        return sqlVariables;
    }

    public Map<com.hp.systinet.dql.sql.model.VariableExpression, VariableExpression> getSql2dqlVariable() {
        return sql2dqlVariable;
    }

    /**
     * Returns null when the node was never registered.
     */
    public List<TraverseContext> getTraverseContextList(DqlNode node) {
        return selectToContextList.get(node);
    }

    public void setTraverseContextList(SelectPart selectPart, List<TraverseContext> contexts) {
        // Stores the given list itself, so callers that share one list object share later changes
        // to it.
        selectToContextList.put(selectPart, contexts);

    }
}
