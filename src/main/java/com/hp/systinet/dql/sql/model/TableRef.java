package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A FROM item that is either a named table or an inline view, always followed by its alias.
 */
public class TableRef extends AbstractSqlNode implements FromItem {
    /**
     * Name of the table
     */
    private String name;

    /**
     * The query if the table is inline view
     */
    private SelectStatement selectStatement;

    /**
     * Alias of the table, must exist, even the table has no alias defined in SQL
     */
    private TableAlias alias;

    /**
     * Creates new TableRef object
     */
    public TableRef() {
    }

    /**
     * Creates new TableRef object
     *
     * @param name Name of the table
     * @param alias Alias of the table
     */
    public TableRef(String name, TableAlias alias) {
        this.name = name;
        this.alias = alias;
    }

    /**
     * Creates new TableRef object
     *
     * @param selectStatement Reference to the query if the table is defined as inline view
     * @param alias Alias of the view
     */
    public TableRef(SelectStatement selectStatement, TableAlias alias) {
        this.selectStatement = selectStatement;
        this.alias = alias;
    }

    /**
     * Returns table or view alias.
     * 
     * @return table or view alias.
     */
    public TableAlias getAlias() {
        return alias;
    }

    /**
     * Sets table or view alias.
     * 
     * @param alias table or view alias.
     */
    public void setAlias(TableAlias alias) {
        this.alias = alias;
    }

    /**
     * Returns table or view name.
     * 
     * @return table or view name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets table or view name.
     * 
     * @param name table or view name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns reference to the query if the table is defined as inline view.
     * 
     * @return the query if the table is defined as inline view.
     */
    public SelectStatement getSelectStatement() {
        return selectStatement;
    }

    /**
     * Sets the reference to the query if the table is defined as inline view.
     * 
     * @param selectStatement the query if the table is defined as inline view.
     */
    public void setSelectStatement(SelectStatement selectStatement) {
        this.selectStatement = selectStatement;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The name takes priority: when both a name and a statement are set, the statement is
        // ignored. When the name is null, the statement is printed in parentheses.
        if (name != null) {
            message.append(name);
        } else {
            message.appendParen(selectStatement);
        }
        message.append(" ");
        // Gives, for example, "T_ITEM t0" or "(SELECT ...) t1".
        message.append(alias.getSqlName());
    }
}
