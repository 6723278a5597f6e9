package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A string literal. The value is kept without quotes; printing adds them.
 */
public class StringExpression extends AbstractSqlNode implements Expression {
    /**
     * The value, without quotes
     */
    private String value;

    /**
     * Whether the literal is a national one (N'...')
     */
    private boolean n;

    /**
     * Creates new StringExpression object
     *
     * @param value The value, without quotes
     * @param n Whether the literal is a national one
     */
    public StringExpression(String value, boolean n) {
        // The value is held without quotes. Quotes passed in here are doubled on printing, so 'a'
        // prints as '''a'''.
        this.value = value;
        this.n = n;
    }

    /**
     * Returns the value, without quotes.
     *
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value, without quotes.
     *
     * @param value The value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns whether the literal is a national one.
     *
     * @return national flag
     */
    public boolean isN() {
        return n;
    }

    /**
     * Sets whether the literal is a national one.
     *
     * @param n national flag
     */
    public void setN(boolean n) {
        this.n = n;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Gives 'it''s' or N'it''s': the quotes are added and inner quotes doubled.
        if (n) {
            // The N prefix is written directly before the opening quote, with no space.
            message.append("N");
        }
        message.append("'");
        // Doubling quotes is the only escaping done. The value must not be null, since replace is
        // called on it.
        message.append(value.replace("'", "''"));
        message.append("'");
    }

}
