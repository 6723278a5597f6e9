package com.hp.systinet.dql.model;

/**
 * A DQL condition.
 */
public interface Condition extends DqlNode {
}
