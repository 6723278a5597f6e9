package com.hp.systinet.dql.model;

/**
 * A string literal: 'text' or N'text', with quotes doubled inside.
 */
public class StringExpression extends AbstractDqlNode implements Expression {
    /**
     * The unquoted value; may be empty
     */
    @OptionalField
    private String value;

    /**
     * Whether the literal is national (N prefix)
     */
    private boolean n;

    /**
     * Creates new StringExpression object
     */
    public StringExpression() {
    }

    /**
     * Creates new StringExpression object from the literal as written in DQL, e.g. 'it''s' or
     * N'x'; the value is stored unquoted.
     *
     * @param literal quoted literal text
     */
    public StringExpression(String literal) {
        // The prefix is checked before the quotes are stripped. A lower-case n counts too, but it
        // is always printed back as N.
        if (literal.startsWith("N") || literal.startsWith("n")) {
            this.n = true;
            literal = literal.substring(1);
        }
        // Strips the outer quotes and undoubles the inner ones: 'it''s' gives it's and '' gives an
        // empty value. The input must already pass validateLiteral; text shorter than two
        // characters throws.
        this.value = literal.substring(1, literal.length() - 1).replace("''", "'");
    }

    /**
     * Creates new StringExpression object from a raw value.
     *
     * @param value unquoted value
     * @param n whether the literal is national
     */
    public StringExpression(String value, boolean n) {
        // No unquoting here: value is stored as given.
        this.value = value;
        this.n = n;
    }

    /**
     * Checks the form of a quoted literal: optional N, then quotes with inner quotes doubled.
     *
     * @param literal literal text
     * @return true for a well formed literal
     */
    public static boolean validateLiteral(String literal) {
        // The whole text must match. Every inner quote must be doubled, so 'a'b' fails and ''
        // passes.
        return literal != null && literal.matches("[nN]?'([^']|'')*'");
    }

    /**
     * Returns the unquoted value.
     *
     * @return the unquoted value
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns whether the literal is national.
     *
     * @return true for N'...'
     */
    public boolean isN() {
        return n;
    }

    public String toString() {
        return (n ? "N" : "") + literal(value);
    }
}
