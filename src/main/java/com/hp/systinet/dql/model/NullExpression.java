package com.hp.systinet.dql.model;

/**
 * The NULL literal.
 */
public class NullExpression extends AbstractDqlNode implements Expression {
    /**
     * Creates new NullExpression object
     */
    public NullExpression() {
    }

    /**
     * Prints the keyword in lower case, like the keywords of the other nodes.
     */
    public String toString() {
        return "null";
    }
}
