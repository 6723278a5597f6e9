package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlPrinter;
import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * Base class of the SQL model nodes.
 */
public abstract class AbstractSqlNode implements SqlNode {

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public abstract void toString(SqlStringBuilder message);

    /**
     * Returns the SQL text of the node.
     *
     * @return SQL text of the node
     */
    public String toString() {
        // Goes through SqlPrinter, so a subclass that only implements toString(SqlStringBuilder)
        // still gets its SQL text from toString().
        return SqlPrinter.print(this);
    }
}
