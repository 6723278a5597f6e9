package com.hp.systinet.dql.sql.model;

/**
 * A SQL condition (search condition), for example in WHERE, ON, HAVING or WHEN.
 */
public interface Condition extends SqlNode {
}
