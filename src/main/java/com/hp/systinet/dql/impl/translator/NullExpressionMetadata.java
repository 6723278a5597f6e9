package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.NullExpression;

/**
 * Contains information about nulls expressions.
 *
 */
public class NullExpressionMetadata {

    /**
     * Translated null expression.
     */
    private NullExpression nullExpression;

    /**
     * select item order.
     */
    private int selectItemOrder;

    /**
     * Ctor.
     *
     * @param nullExpression
     * @param selectItemOrder
     */
    public NullExpressionMetadata(NullExpression nullExpression, int selectItemOrder) {
        // selectItemOrder is the position among the select items where the null expression stands.
        this.nullExpression = nullExpression;
        this.selectItemOrder = selectItemOrder;
    }

    /**
     * @return Translated null expression.
     */
    public NullExpression getNullExpression() {
        return nullExpression;
    }

    /**
     * @return Select item order.
     */
    public int getSelectItemOrder() {
        return selectItemOrder;
    }

}
