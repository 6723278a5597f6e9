package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A FROM item that is a derived table: a select part in parentheses followed by its alias.
 */
public class SubqueryRef extends AbstractSqlNode implements FromItem {
    /**
     * The query of the derived table
     */
    private SelectPart selectPart;

    /**
     * Alias of the derived table
     */
    private String alias;

    /**
     * Creates new SubqueryRef object
     *
     * @param selectPart The query of the derived table
     * @param alias Alias of the derived table
     */
    public SubqueryRef(SelectPart selectPart, String alias) {
        this.selectPart = selectPart;
        // The alias is a plain string, not a TableAlias, and is printed as given after the
        // parentheses.
        this.alias = alias;
    }

    /**
     * Returns the query of the derived table.
     *
     * @return The query of the derived table
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the query of the derived table.
     *
     * @param selectPart The query of the derived table
     */
    public void setSelectPart(SelectPart selectPart) {
        // The select part may be a whole set operation, not just one SELECT block.
        this.selectPart = selectPart;
    }

    /**
     * Returns the alias of the derived table.
     *
     * @return alias of the derived table
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias of the derived table.
     *
     * @param alias alias of the derived table
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Gives "(SELECT ...) alias", with no AS, as the Oracle form requires.
        message.appendParen(selectPart);
        // The parentheses come from appendParen. A set operation such as UNION therefore stays
        // inside them.
        message.append(" ");
        message.append(alias);
    }

}
