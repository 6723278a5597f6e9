package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * Ready-made SQL text, usable as a select part, an expression or a condition. It is printed as
 * given, without added parentheses.
 */
public class SqlFragment extends AbstractSqlNode implements SelectPart, Expression, Condition {
    /**
     * The SQL text
     */
    private String value;

    /**
     * Creates new SqlFragment object
     *
     * @param value The SQL text
     */
    public SqlFragment(String value) {
        // No check is made on the text. It is used unchanged wherever the node stands, whether as
        // select part, expression or condition.
        this.value = value;
    }

    /**
     * Returns the SQL text.
     *
     * @return The SQL text
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the SQL text.
     *
     * @param value The SQL text
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Printed verbatim. It registers no bind variables with the builder, even if the text
        // contains ? marks.
        message.append(value);
    }

}
