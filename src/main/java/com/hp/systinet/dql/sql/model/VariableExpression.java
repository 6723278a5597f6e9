package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A bind variable. Every object is its own bind position, so equality is identity even though
 * all of them are named "?".
 */
public class VariableExpression extends AbstractSqlNode implements Expression {
    /**
     * Name of the variable, as printed
     */
    private String name;

    /**
     * Creates new VariableExpression object
     *
     * @param name Name of the variable, as printed
     */
    public VariableExpression(String name) {
        this.name = name;
    }

    /**
     * Returns the name of the variable.
     *
     * @return Name of the variable
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the variable.
     *
     * @param name Name of the variable
     */
    public void setName(String name) {
        // Renaming changes only the printed text. The builder registers the object itself, not its
        // name.
        this.name = name;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        message.append(name);
        // Each print registers this node after its name is written. Variables are therefore
        // recorded in the order their names appear in the SQL text.
        message.getVariables().add(this);
    }

}
