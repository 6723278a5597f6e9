package com.hp.systinet.dql.model;

/**
 * DQL assert statement: "assert condition". The translator accepts select statements only.
 */
public class AssertStatement extends AbstractDqlNode implements DqlStatement {
    /**
     * The asserted condition
     */
    private Condition condition;

    /**
     * Creates new AssertStatement object
     */
    public AssertStatement() {
    }

    /**
     * Returns the asserted condition.
     *
     * @return the asserted condition
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Sets the asserted condition.
     *
     * @param condition the asserted condition
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * The condition is printed without parentheses because it is the whole statement; a null
     * condition prints as "assert null".
     */
    public String toString() {
        return "assert " + condition;
    }
}
