package com.hp.systinet.dql.model;

/**
 * An existence test: exists (subquery).
 */
public class ExistsCondition extends AbstractDqlNode implements Condition {
    /**
     * The subquery
     */
    private SelectPart selectPart;

    /**
     * Creates new ExistsCondition object
     */
    public ExistsCondition() {
    }

    /**
     * Returns the subquery.
     *
     * @return the subquery
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the subquery.
     *
     * @param selectPart the subquery
     */
    public void setSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    public String toString() {
        // The subquery is always wrapped in parentheses, even when it is null.
        return "exists (" + selectPart + ")";
    }
}
