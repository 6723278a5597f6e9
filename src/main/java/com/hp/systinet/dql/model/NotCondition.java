package com.hp.systinet.dql.model;

/**
 * A negated condition: not condition.
 */
public class NotCondition extends AbstractDqlNode implements Condition {
    /**
     * The negated condition
     */
    private Condition condition;

    /**
     * Creates new NotCondition object
     */
    public NotCondition() {
    }

    /**
     * Returns the negated condition.
     *
     * @return the negated condition
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Sets the negated condition.
     *
     * @param condition the negated condition
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public String toString() {
        // Strength 3 is above AND's 2, so AND and OR operands are bracketed, as in "not (a and
        // b)", while a comparison prints bare.
        return "not " + operand(condition, 3);
    }
}
