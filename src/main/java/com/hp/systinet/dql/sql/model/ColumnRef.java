package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A column reference, printed as "tableAlias.columnAlias", or only the column alias when there is
 * no table alias.
 */
public class ColumnRef extends AbstractSqlNode implements Expression {
    /**
     * Alias of the table, may be null
     */
    private TableAlias tableAlias;

    /**
     * Alias of the column
     */
    private ColumnAlias columnAlias;

    /**
     * Creates new ColumnRef object
     *
     * @param tableAlias Alias of the table
     * @param columnAlias Alias of the column
     */
    public ColumnRef(TableAlias tableAlias, ColumnAlias columnAlias) {
        // The table alias may be null; the column alias may not, because printing reads its SQL
        // name.
        this.tableAlias = tableAlias;
        this.columnAlias = columnAlias;
    }

    /**
     * Returns the alias of the table.
     *
     * @return alias of the table or null
     */
    public TableAlias getTableAlias() {
        return tableAlias;
    }

    /**
     * Sets the alias of the table.
     *
     * @param tableAlias alias of the table
     */
    public void setTableAlias(TableAlias tableAlias) {
        this.tableAlias = tableAlias;
    }

    /**
     * Returns the alias of the column.
     *
     * @return alias of the column
     */
    public ColumnAlias getColumnAlias() {
        return columnAlias;
    }

    /**
     * Sets the alias of the column.
     *
     * @param columnAlias alias of the column
     */
    public void setColumnAlias(ColumnAlias columnAlias) {
        this.columnAlias = columnAlias;
    }

    /**
     * Makes this reference point where the given one points. Conditions that already hold this
     * object print the new column.
     *
     * @param columnRef reference to copy from
     */
    public void copyFrom(ColumnRef columnRef) {
        // Copies the aliases into this object instead of swapping the object, so every condition
        // that holds it follows the change.
        this.tableAlias = columnRef.tableAlias;
        this.columnAlias = columnRef.columnAlias;
    }

    /**
     * Returns a copy that a later copyFrom on this object leaves untouched.
     *
     * @return copy of this reference
     */
    public ColumnRef deepClone() {
        // The aliases are immutable, so they can be shared.
        return new ColumnRef(tableAlias, columnAlias);
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Prints the plain text from toString() directly, so no box, indent or parentheses are
        // opened for a column.
        message.append(toString());
    }

    /**
     * Returns the SQL text of the reference, callers use it as SQL.
     *
     * @return "tableAlias.columnAlias" or "columnAlias"
     */
    public String toString() {
        // With no table alias only the column name prints, for example "name".
        if (tableAlias == null) {
            return columnAlias.getSqlName();
        }
        // With table alias "t0" and column alias "name" this gives "t0.name".
        return tableAlias.getSqlName() + "." + columnAlias.getSqlName();
    }

}
