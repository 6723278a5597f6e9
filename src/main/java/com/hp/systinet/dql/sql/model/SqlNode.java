package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * Any node of the SQL model that can print itself.
 */
public interface SqlNode {

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    void toString(SqlStringBuilder message);
}
