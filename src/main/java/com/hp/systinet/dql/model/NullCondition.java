package com.hp.systinet.dql.model;

/**
 * A null test: expression is [not] null.
 */
public class NullCondition extends AbstractDqlNode implements Condition {
    /**
     * The tested expression
     */
    private Expression expression;

    /**
     * Whether NOT was written
     */
    private boolean not;

    /**
     * Creates new NullCondition object
     */
    public NullCondition() {
    }

    /**
     * Returns the tested expression.
     *
     * @return the tested expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the tested expression.
     *
     * @param expression the tested expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns whether NOT was written.
     *
     * @return true for IS NOT NULL
     */
    public boolean isNot() {
        return not;
    }

    /**
     * Sets whether NOT was written.
     *
     * @param not true for IS NOT NULL
     */
    public void setNot(boolean not) {
        this.not = not;
    }

    public String toString() {
        // The expression is printed without parentheses, giving "x is null" or "x is not null".
        return expression + (not ? " is not null" : " is null");
    }
}
