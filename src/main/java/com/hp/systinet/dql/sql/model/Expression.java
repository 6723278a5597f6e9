package com.hp.systinet.dql.sql.model;

/**
 * A SQL value expression.
 */
public interface Expression extends SqlNode {
}
