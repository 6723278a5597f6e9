package com.hp.systinet.dql.model;

/**
 * A subquery in FROM: (select part) [alias]. The alias becomes the artifact id of its columns.
 */
public class SubqueryRef extends AbstractDqlNode implements AliasedRef {
    /**
     * The subquery
     */
    private SelectPart selectPart;

    /**
     * Alias as written, or null
     */
    @OptionalField
    private String alias;

    /**
     * Creates new SubqueryRef object
     */
    public SubqueryRef() {
    }

    /**
     * Returns the subquery.
     *
     * @return the subquery
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the subquery.
     *
     * @param selectPart the subquery
     */
    public void setSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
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

    public String toString() {
        // The subquery is always wrapped in parentheses; a null alias prints nothing after them.
        return "(" + selectPart + ")" + (alias == null ? "" : " " + identifier(alias));
    }
}
