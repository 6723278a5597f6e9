package com.hp.systinet.dql.model;

/**
 * Common type of every DQL model node. Nodes compare by identity, so one instance must never appear
 * twice in a tree.
 */
public interface DqlNode {
}
