package com.hp.systinet.dql.model;

/**
 * A pattern match: expression [not] like pattern [escape 'c'].
 */
public class LikeCondition extends AbstractDqlNode implements Condition {
    /**
     * The matched expression
     */
    private Expression expression;

    /**
     * The pattern
     */
    private Expression pattern;

    /**
     * Whether NOT was written
     */
    private boolean not;

    /**
     * The escape literal as written, quotes included, or null
     */
    @OptionalField
    private String escape;

    /**
     * Creates new LikeCondition object
     */
    public LikeCondition() {
    }

    /**
     * Returns the matched expression.
     *
     * @return the matched expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the matched expression.
     *
     * @param expression the matched expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns the pattern.
     *
     * @return the pattern
     */
    public Expression getPattern() {
        return pattern;
    }

    /**
     * Sets the pattern.
     *
     * @param pattern the pattern
     */
    public void setPattern(Expression pattern) {
        this.pattern = pattern;
    }

    /**
     * Returns whether NOT was written.
     *
     * @return true for NOT LIKE
     */
    public boolean isNot() {
        return not;
    }

    /**
     * Sets whether NOT was written.
     *
     * @param not true for NOT LIKE
     */
    public void setNot(boolean not) {
        this.not = not;
    }

    /**
     * Returns the escape literal with quotes.
     *
     * @return escape literal or null
     */
    public String getEscape() {
        return escape;
    }

    /**
     * Sets the escape literal with quotes.
     *
     * @param escape escape literal or null
     */
    public void setEscape(String escape) {
        this.escape = escape;
    }

    public String toString() {
        // The escape is appended verbatim because it already holds its quotes, as in "escape '\'".
        // Neither the expression nor the pattern is bracketed.
        return expression + (not ? " not like " : " like ") + pattern + (escape == null ? "" : " escape " + escape);
    }
}
