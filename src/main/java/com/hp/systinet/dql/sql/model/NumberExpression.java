package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A number literal, printed as given.
 */
public class NumberExpression extends AbstractSqlNode implements Expression {
    /**
     * Text of the number
     */
    private String value;

    /**
     * Creates new NumberExpression object
     *
     * @param value Text of the number
     */
    public NumberExpression(String value) {
        this.value = value;
    }

    /**
     * Creates new NumberExpression object
     *
     * @param value The number
     */
    public NumberExpression(long value) {
        // Long.toString gives the decimal form, with a leading minus for negatives: -5 becomes
        // "-5". UnaryExpression checks for that minus.
        this.value = Long.toString(value);
    }

    /**
     * Returns the text of the number.
     *
     * @return Text of the number
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the text of the number.
     *
     * @param value Text of the number
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The text is printed as given, without checks, so it must already be a valid SQL number.
        message.append(value);
    }

}
