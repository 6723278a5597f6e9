package com.hp.systinet.dql.impl.translator;

/**
 * Enum of dql clauses
 */
enum DqlClause {
    /**
     * Order follows the written order of query clauses.
     */
    SELECT, FROM, USING, ON, WHERE, GROUP_BY, HAVING, ORDER_BY
}
