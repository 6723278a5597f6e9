package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call, for example "substr(t0.name, 1, 2)", "count(DISTINCT t0.id)" or "count(*)".
 */
public class FunctionExpression extends AbstractSqlNode implements Expression {
    /**
     * SQL name of the function, printed as given
     */
    private String name;

    /**
     * Whether the parameters are preceded by DISTINCT
     */
    private boolean distinct;

    /**
     * Whether the only parameter is the asterisk
     */
    private boolean parameterAsterisk;

    /**
     * List of parameters
     */
    private List<Expression> parameters = new ArrayList<Expression>();

    /**
     * Creates new FunctionExpression object
     */
    public FunctionExpression() {
    }

    /**
     * Returns the SQL name of the function.
     *
     * @return SQL name of the function
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the SQL name of the function.
     *
     * @param name SQL name of the function
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns whether the parameters are preceded by DISTINCT.
     *
     * @return DISTINCT flag
     */
    public boolean isDistinct() {
        return distinct;
    }

    /**
     * Sets whether the parameters are preceded by DISTINCT.
     *
     * @param distinct DISTINCT flag
     */
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * Returns whether the only parameter is the asterisk.
     *
     * @return asterisk flag
     */
    public boolean isParameterAsterisk() {
        return parameterAsterisk;
    }

    /**
     * Sets whether the only parameter is the asterisk.
     *
     * @param parameterAsterisk asterisk flag
     */
    public void setParameterAsterisk(boolean parameterAsterisk) {
        this.parameterAsterisk = parameterAsterisk;
    }

    /**
     * Returns the List of parameters.
     *
     * @return List of Expression objects
     */
    public List<Expression> getParameters() {
        return parameters;
    }

    /**
     * Sets the List of parameters.
     *
     * @param parameters List of Expression objects
     */
    public void setParameters(List<Expression> parameters) {
        this.parameters = parameters;
    }

    /**
     * Adds Expression to parameters list
     *
     * @param parameter parameter to add
     */
    public void addParameter(Expression parameter) {
        // Recreates the list when setParameters(null) left it null.
        if (parameters == null) {
            parameters = new ArrayList<Expression>();
        }
        parameters.add(parameter);
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The name is printed as given, with no quoting, so it must already be valid SQL, for
        // example "substr".
        message.append(name);
        message.append("(");
        // DISTINCT goes inside the parentheses before the first parameter, giving "count(DISTINCT
        // t0.id)".
        if (distinct) {
            message.append("DISTINCT ");
        }
        // The asterisk replaces the parameter list.
        if (parameterAsterisk) {
            // With the asterisk flag the parameter list is not printed, even when it holds
            // entries.
            message.append("*");
        } else if (parameters != null) {
            for (int i = 0; i < parameters.size(); i++) {
                // A separator goes before every parameter but the first, so three parameters give
                // "a, b, c".
                if (i != 0) {
                    message.append(", ");
                }
                message.appendBox(parameters.get(i));
            }
        }
        message.append(")");
    }

}
