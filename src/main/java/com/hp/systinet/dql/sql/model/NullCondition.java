package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A test of an expression for NULL: "e IS NULL" or "e IS NOT NULL".
 */
public class NullCondition extends AbstractSqlNode implements Condition {
    /**
     * The tested expression
     */
    private Expression expression;

    /**
     * Whether the test is IS NOT NULL
     */
    private boolean not;

    /**
     * Creates new NullCondition object
     */
    public NullCondition() {
    }

    /**
     * Creates new NullCondition object
     *
     * @param expression The tested expression
     * @param not Whether the test is IS NOT NULL
     */
    public NullCondition(Expression expression, boolean not) {
        this.expression = expression;
        // When not is true the test prints as IS NOT NULL, otherwise as IS NULL. The no-argument
        // constructor leaves not false and the expression null.
        this.not = not;
    }

    /**
     * Returns the tested expression.
     *
     * @return The tested expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the tested expression.
     *
     * @param expression The tested expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns whether the test is IS NOT NULL.
     *
     * @return NOT flag
     */
    public boolean isNot() {
        return not;
    }

    /**
     * Sets whether the test is IS NOT NULL.
     *
     * @param not NOT flag
     */
    public void setNot(boolean not) {
        this.not = not;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The expression comes first and the test goes on the same line, for example t0.col IS NOT
        // NULL. No parentheses are added around the expression.
        message.appendBox(expression);
        if (not) {
            message.append(" IS NOT NULL");
        } else {
            message.append(" IS NULL");
        }
    }

}
