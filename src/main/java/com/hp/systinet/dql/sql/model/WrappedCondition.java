package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A condition printed in parentheses.
 */
public class WrappedCondition extends AbstractSqlNode implements Condition {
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
     * @return The wrapped condition
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Sets the wrapped condition.
     *
     * @param condition The wrapped condition
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Parentheses are always added here. LogicalCondition and NotCondition add no second pair
        // around this node, because it is not a LogicalCondition.
        message.appendParen(condition);
    }

}
