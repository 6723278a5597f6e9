package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * The NULL literal.
 */
public class NullExpression extends AbstractSqlNode implements Expression {

    /**
     * Creates new NullExpression object
     */
    public NullExpression() {
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Always prints the keyword NULL. The node holds no state.
        message.append("NULL");
    }

}
