package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.persistence.DbType;

/**
 * Represents the dql statement context or context in which is actual type/property/clazz etc. 
 */
public class TraverseContext {

    // Select context.
    private SelectContext selectContext;

    // Current DQL Clause.
    private DqlClause currentDqlClause;

    // Current select item order.
    private int currentSelectItemOrder = 0;

    // Are we in IN(subquery) ?
    private boolean inBind;


    /**
     * creates TraverseContext according the new DOM piece
     * @param parent     parent context
     * @param node       DOM piece
     */
    public TraverseContext(DqlNode node, TraverseContext parent, DbType dbType, AliasManager aliasManager, ColumnTypeConvertor columnTypeConvertor) {
        // Children have their own select context
        selectContext = new SelectContext(node, parent == null ? null : parent.getSelectContext(), dbType, aliasManager, columnTypeConvertor);
    }

    public SelectContext getSelectContext() {
        return selectContext;
    }

    public void setCurrentDqlClause(DqlClause currentDqlClause) {
        this.currentDqlClause = currentDqlClause;
    }

    public DqlClause getCurrentDqlClause() {
        return currentDqlClause;
    }

    public void setCurrentSelectItemOrder(int currentSelectItemOrder) {
        this.currentSelectItemOrder = currentSelectItemOrder;
    }

    public int getCurrentSelectItemOrder() {
        return currentSelectItemOrder;
    }

    public void setInBind(boolean inBind) {
        this.inBind = inBind;
    }

    public boolean isInBind() {
        return inBind;
    }
}
