package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A macro in an IN condition: #name(parameters), e.g. #subdomains('EMEA').
 */
public class Macro extends AbstractDqlNode {
    /**
     * Macro name including the leading #
     */
    private String name;

    /**
     * The parameters
     */
    @OptionalField
    private List<Expression> parameters = new ArrayList<Expression>();

    /**
     * Creates new Macro object
     */
    public Macro() {
    }

    /**
     * Returns the macro name.
     *
     * @return macro name including #
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the macro name.
     *
     * @param name macro name including #
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the parameters.
     *
     * @return List of parameters
     */
    public List<Expression> getParameters() {
        return parameters;
    }

    /**
     * Adds a parameter.
     *
     * @param parameter parameter to add
     */
    public void addParameter(Expression parameter) {
        // Recreates the list if it was nulled, so adding never fails.
        if (parameters == null) {
            parameters = new ArrayList<Expression>();
        }
        parameters.add(parameter);
    }

    public String toString() {
        // The name already carries the leading #, so it is printed as is; adding another # here
        // would print "##name".
        return name + "(" + list(parameters) + ")";
    }
}
