package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * One item of the select list: an expression with an optional column alias.
 */
public class SelectItem extends AbstractSqlNode implements SqlNode {
    /**
     * The selected expression
     */
    private Expression expression;

    /**
     * Alias of the column, may be null
     */
    private ColumnAlias alias;

    /**
     * Whether the alias is preceded by the AS keyword
     */
    private boolean asKeyword;

    /**
     * Creates new SelectItem object
     */
    public SelectItem() {
    }

    /**
     * Creates new SelectItem object
     *
     * @param expression The selected expression
     */
    public SelectItem(Expression expression) {
        // Without an alias the item prints as the bare expression.
        this.expression = expression;
    }

    /**
     * Creates new SelectItem object
     *
     * @param expression The selected expression
     * @param alias Alias of the column
     * @param asKeyword Whether the alias is preceded by the AS keyword
     */
    public SelectItem(Expression expression, ColumnAlias alias, boolean asKeyword) {
        this.expression = expression;
        this.alias = alias;
        // asKeyword only matters when alias is non-null. Without an alias it is ignored when
        // printing.
        this.asKeyword = asKeyword;
    }

    /**
     * Returns the selected expression.
     *
     * @return The selected expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the selected expression.
     *
     * @param expression The selected expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns the column alias.
     *
     * @return column alias or null
     */
    public ColumnAlias getAlias() {
        return alias;
    }

    /**
     * Sets the column alias.
     *
     * @param alias column alias
     */
    public void setAlias(ColumnAlias alias) {
        // Setting null removes the alias.
        this.alias = alias;
    }

    /**
     * Returns whether the alias is preceded by the AS keyword.
     *
     * @return AS keyword flag
     */
    public boolean isAsKeyword() {
        return asKeyword;
    }

    /**
     * Sets whether the alias is preceded by the AS keyword.
     *
     * @param asKeyword AS keyword flag
     */
    public void setAsKeyword(boolean asKeyword) {
        this.asKeyword = asKeyword;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Gives "t0.col", "t0.col AS col" or "t0.col col".
        message.appendBox(expression);
        if (alias != null) {
            // In a select list, AS and a plain space give the same meaning. The flag only chooses
            // which form is printed.
            if (asKeyword) {
                message.append(" AS ");
            } else {
                message.append(" ");
            }
            // The alias's SQL name is printed, not its source name, and no quotes are added, so it
            // must already be a usable identifier.
            message.append(alias.getSqlName());
        }
    }

}
