package com.hp.systinet.dql.model;

/**
 * An unsigned number literal such as 1 or 2.5; a sign is a UnaryExpression.
 */
public class NumberExpression extends AbstractDqlNode implements Expression {
    /**
     * The literal text
     */
    private String value;

    /**
     * Creates new NumberExpression object
     */
    public NumberExpression() {
    }

    /**
     * Creates new NumberExpression object
     *
     * @param value the literal text
     */
    public NumberExpression(String value) {
        // The text is stored without any check; validateNumber is the separate form check.
        this.value = value;
    }

    /**
     * Checks the form of a number literal: digits with an optional decimal part.
     *
     * @param value literal text
     * @return true for a well formed number, false for null
     */
    public static boolean validateNumber(String value) {
        // matches needs the whole text to fit, with no sign, exponent or leading dot: "12" and
        // "2.5" pass, while "-1", "1e3", ".5" and "1." fail.
        return value != null && value.matches("[0-9]+(\\.[0-9]+)?");
    }

    /**
     * Returns the literal text.
     *
     * @return the literal text
     */
    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
