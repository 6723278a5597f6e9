package com.hp.systinet.dql.sql.model;

/**
 * A whole SQL statement.
 */
public interface SqlStatement extends SqlNode {
}
