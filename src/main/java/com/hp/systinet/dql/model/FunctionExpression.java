package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call: name([distinct] parameters) or name(*). The name is matched case-insensitively
 * against the function registry.
 */
public class FunctionExpression extends AbstractDqlNode implements Expression {
    /**
     * Function name as written
     */
    private String name;

    /**
     * Whether DISTINCT was written before the parameters
     */
    private boolean distinct;

    /**
     * Whether the only parameter is *
     */
    private boolean parameterAsterisk;

    /**
     * The parameters; empty for name() and name(*)
     */
    @OptionalField
    private List<Expression> parameters = new ArrayList<Expression>();

    /**
     * Creates new FunctionExpression object
     */
    public FunctionExpression() {
    }

    /**
     * Returns the function name.
     *
     * @return function name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the function name.
     *
     * @param name function name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns whether DISTINCT was written.
     *
     * @return true for name(distinct ...)
     */
    public boolean isDistinct() {
        return distinct;
    }

    /**
     * Sets whether DISTINCT was written.
     *
     * @param distinct true for name(distinct ...)
     */
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * Returns whether the parameter is *.
     *
     * @return true for name(*)
     */
    public boolean isParameterAsterisk() {
        return parameterAsterisk;
    }

    /**
     * Sets whether the parameter is *.
     *
     * @param parameterAsterisk true for name(*)
     */
    public void setParameterAsterisk(boolean parameterAsterisk) {
        this.parameterAsterisk = parameterAsterisk;
    }

    /**
     * Returns the parameters.
     *
     * @return List of parameters
     */
    public List<Expression> getParameters() {
        // Returns the live list; with parameterAsterisk set these parameters are not printed.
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
        // The asterisk wins over any parameters, and DISTINCT is printed before it too, giving
        // "count(distinct *)" when both flags are set. The name is printed as written, without
        // identifier().
        return name + "(" + (distinct ? "distinct " : "") + (parameterAsterisk ? "*" : list(parameters)) + ")";
    }
}
