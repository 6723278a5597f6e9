package com.hp.systinet.dql.model;

/**
 * A DQL expression.
 */
public interface Expression extends DqlNode {
}
