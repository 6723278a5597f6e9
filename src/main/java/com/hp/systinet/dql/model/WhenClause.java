package com.hp.systinet.dql.model;

/**
 * One WHEN ... THEN ... branch of a CASE expression.
 */
public class WhenClause extends AbstractDqlNode {
    /**
     * Condition for when
     */
    private Condition whenCondition;

    /**
     * Expression for then
     */
    private Expression thenExpression;

    /**
     * Creates new WhenClause object
     */
    public WhenClause() {
    }

    /**
     * Returns when condition.
     *
     * @return when condition
     */
    public Condition getWhenCondition() {
        return whenCondition;
    }

    /**
     * Sets when condition.
     *
     * @param whenCondition when condition
     */
    public void setWhenCondition(Condition whenCondition) {
        this.whenCondition = whenCondition;
    }

    /**
     * Returns then expression.
     *
     * @return then expression
     */
    public Expression getThenExpression() {
        return thenExpression;
    }

    /**
     * Sets then expression.
     *
     * @param thenExpression then expression
     */
    public void setThenExpression(Expression thenExpression) {
        this.thenExpression = thenExpression;
    }

    public String toString() {
        // Prints this branch alone, e.g. "when c then e"; a missing part prints as "null".
        return "when " + whenCondition + " then " + thenExpression;
    }
}
