package com.hp.systinet.dql.sql.model;

/**
 * The query part of a SELECT statement: one SELECT block or select parts joined by a set operator.
 */
public interface SelectPart extends SqlNode {
}
