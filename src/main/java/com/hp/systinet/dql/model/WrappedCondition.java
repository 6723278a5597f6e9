package com.hp.systinet.dql.model;

/**
 * A condition in parentheses.
 */
public class WrappedCondition extends AbstractDqlNode implements Condition {
    /**
     * The wrapped condition
     */
    private Condition condition;

    /**
     * Creates new WrappedCondition object
     */
    public WrappedCondition() {
    }

    /**
     * Returns the wrapped condition.
     *
     * @return the wrapped condition
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Sets the wrapped condition.
     *
     * @param condition the wrapped condition
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public String toString() {
        // The parentheses are always printed, so the grouping that was written survives printing.
        return "(" + condition + ")";
    }
}
