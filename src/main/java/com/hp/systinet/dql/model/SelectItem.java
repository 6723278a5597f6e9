package com.hp.systinet.dql.model;

/**
 * One item of the select list: an expression with an optional alias.
 */
public class SelectItem extends AbstractDqlNode {
    /**
     * The selected expression
     */
    private Expression expression;

    /**
     * Alias as written, or null
     */
    @OptionalField
    private String alias;

    /**
     * Whether AS was written before the alias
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
     * @param expression the selected expression
     * @param alias alias or null
     * @param asKeyword whether AS was written
     */
    public SelectItem(Expression expression, String alias, boolean asKeyword) {
        this.expression = expression;
        // The alias is kept as written and only passed through identifier when printing.
        this.alias = alias;
        // Only printing reads this flag, so "x as a" and "x a" each print back in their own form.
        this.asKeyword = asKeyword;
    }

    /**
     * Returns the selected expression.
     *
     * @return the selected expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the selected expression.
     *
     * @param expression the selected expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns the alias.
     *
     * @return alias or null
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     *
     * @param alias alias or null
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns whether AS was written.
     *
     * @return true when AS was written
     */
    public boolean isAsKeyword() {
        return asKeyword;
    }

    /**
     * Sets whether AS was written.
     *
     * @param asKeyword true when AS was written
     */
    public void setAsKeyword(boolean asKeyword) {
        this.asKeyword = asKeyword;
    }

    public String toString() {
        // Without an alias the AS flag is ignored and only the expression is printed; a null
        // expression prints as "null".
        if (alias == null) {
            return String.valueOf(expression);
        }
        // The alias is printed through identifier, the same way as property parts, after " as " or
        // a single space.
        return expression + (asKeyword ? " as " : " ") + identifier(alias);
    }
}
