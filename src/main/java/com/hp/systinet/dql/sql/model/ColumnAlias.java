package com.hp.systinet.dql.sql.model;

/**
 * Alias of a column: the logical name it was made for and the name printed in SQL. Two aliases
 * with the same names are equal.
 */
public class ColumnAlias extends Alias {
    /**
     * Creates new ColumnAlias object
     *
     * @param sourceName Logical name the alias was made for
     * @param sqlName Name printed in SQL
     */
    public ColumnAlias(String sourceName, String sqlName) {
        // Equality comes from Alias and needs the same class, so this never equals a table alias
        // with the same names.
        super(sourceName, sqlName);
    }
}
