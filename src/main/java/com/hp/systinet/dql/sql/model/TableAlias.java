package com.hp.systinet.dql.sql.model;

/**
 * Alias of a table: the logical name it was made for and the name printed in SQL. Two aliases
 * with the same names are equal.
 */
public class TableAlias extends Alias {
    /**
     * Creates new TableAlias object
     *
     * @param sourceName Logical name the alias was made for
     * @param sqlName Name printed in SQL
     */
    public TableAlias(String sourceName, String sqlName) {
        // This class adds no fields; both names are kept by Alias.
        super(sourceName, sqlName);
    }
}
