package com.hp.systinet.dql.model;

/**
 * An item of the FROM list: an artifact, a subquery, a fixed property or a join.
 */
public interface FromItem extends DqlNode {
}
