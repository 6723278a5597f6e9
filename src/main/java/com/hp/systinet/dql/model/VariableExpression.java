package com.hp.systinet.dql.model;

/**
 * A bind variable: ? (positional) or :name (named). Every occurrence is its own SQL parameter.
 */
public class VariableExpression extends AbstractDqlNode implements Expression {
    /**
     * Name as written: "?" or ":" followed by an identifier
     */
    private String name;

    /**
     * Creates new VariableExpression object
     */
    public VariableExpression() {
    }

    /**
     * Creates new VariableExpression object
     *
     * @param name "?" or ":name"
     */
    public VariableExpression(String name) {
        // The name is kept as written, including the ? or the leading colon.
        this.name = name;
    }

    /**
     * Returns the name as written.
     *
     * @return "?" or ":name"
     */
    public String getName() {
        return name;
    }

    /**
     * Tells whether this is the positional variable ?.
     *
     * @return true for ?
     */
    public boolean isPositional() {
        // Only the exact text "?" is positional; a null name is neither positional nor named.
        return "?".equals(name);
    }

    /**
     * Tells whether this is a named variable :name.
     *
     * @return true for :name
     */
    public boolean isNamed() {
        return name != null && name.startsWith(":");
    }

    /**
     * Returns the key of a named variable, the name without the colon.
     *
     * @return the name without ":" or null when not named
     */
    public String getNamedName() {
        // ":id" gives "id"; "?" and a null name give null.
        return isNamed() ? name.substring(1) : null;
    }

    public String toString() {
        return name;
    }
}
