package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A negated condition, for example "NOT EXISTS (...)".
 */
public class NotCondition extends AbstractSqlNode implements Condition {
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
     * Creates new NotCondition object
     *
     * @param condition The negated condition
     */
    public NotCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Returns the negated condition.
     *
     * @return The negated condition
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Sets the negated condition.
     *
     * @param condition The negated condition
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
        // The keyword is written first, so the operand never starts at the beginning of a line, as
        // toString requires.
        message.append("NOT ");
        // NOT binds tighter than AND and OR, so a logical operand is parenthesised.
        if (condition instanceof LogicalCondition) {
            message.appendParen(condition);
        } else {
            // Other conditions print as they are. This includes a WrappedCondition, which already
            // adds its own parentheses.
            message.appendBox(condition);
        }
    }

}
