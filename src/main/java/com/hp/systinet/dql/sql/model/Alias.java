package com.hp.systinet.dql.sql.model;

import java.util.Objects;

/**
 * Alias of a table or a column: the logical name it was made for and the name printed in SQL. Two
 * aliases of the same class with the same names are equal.
 */
public abstract class Alias {
    /**
     * Logical name the alias was made for
     */
    private String sourceName;

    /**
     * Name printed in SQL, at most 30 characters long
     */
    private String sqlName;

    /**
     * Creates new Alias object
     *
     * @param sourceName Logical name the alias was made for
     * @param sqlName Name printed in SQL
     */
    protected Alias(String sourceName, String sqlName) {
        this.sourceName = sourceName;
        this.sqlName = sqlName;
    }

    /**
     * Returns the logical name the alias was made for.
     *
     * @return logical name
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * Returns the name printed in SQL.
     *
     * @return SQL name
     */
    public String getSqlName() {
        return sqlName;
    }

    public boolean equals(Object o) {
        // Value equality: the alias manager returns a new object on every call.
        if (this == o) {
            return true;
        }
        // Exact class match, not instanceof, so a table alias and a column alias with the same
        // names are never equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Alias other = (Alias) o;
        return Objects.equals(sourceName, other.sourceName) && Objects.equals(sqlName, other.sqlName);
    }

    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal aliases give equal hashes; a
        // null name adds 0 to the hash.
        return Objects.hash(sourceName, sqlName);
    }
}
