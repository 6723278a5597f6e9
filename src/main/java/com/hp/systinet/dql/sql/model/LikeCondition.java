package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A pattern match: "e [NOT] LIKE p [ESCAPE c]".
 */
public class LikeCondition extends AbstractSqlNode implements Condition {
    /**
     * The tested expression
     */
    private Expression expression;

    /**
     * Whether the test is NOT LIKE
     */
    private boolean not;

    /**
     * The pattern
     */
    private Expression pattern;

    /**
     * The escape literal with its quotes, may be null
     */
    private String escape;

    /**
     * Creates new LikeCondition object
     */
    public LikeCondition() {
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
     * Returns whether the test is NOT LIKE.
     *
     * @return NOT flag
     */
    public boolean isNot() {
        return not;
    }

    /**
     * Sets whether the test is NOT LIKE.
     *
     * @param not NOT flag
     */
    public void setNot(boolean not) {
        this.not = not;
    }

    /**
     * Returns the pattern.
     *
     * @return The pattern
     */
    public Expression getPattern() {
        return pattern;
    }

    /**
     * Sets the pattern.
     *
     * @param pattern The pattern
     */
    public void setPattern(Expression pattern) {
        this.pattern = pattern;
    }

    /**
     * Returns the escape literal.
     *
     * @return The escape literal with its quotes, or null
     */
    public String getEscape() {
        return escape;
    }

    /**
     * Sets the escape literal.
     *
     * @param escape The escape literal with its quotes
     */
    public void setEscape(String escape) {
        // The value is printed as given, so it must carry its own quotes, for example "'!'".
        this.escape = escape;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The tested expression is boxed, so a multiline expression keeps its own column before
        // LIKE.
        message.appendBox(expression);
        if (not) {
            message.append(" NOT LIKE ");
        } else {
            message.append(" LIKE ");
        }
        // The pattern is any expression and is boxed the same way as the tested value.
        message.appendBox(pattern);
        // The escape comes validated as a quoted literal, so it prints as given.
        if (escape != null) {
            // Omitted when null, otherwise the output reads like "t0.name LIKE 'a!%' ESCAPE '!'".
            message.append(" ESCAPE ");
            message.append(escape);
        }
    }

}
