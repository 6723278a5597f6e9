package com.hp.systinet.dql.model;

/**
 * A whole DQL statement: a select statement or an assert statement. Its toString() prints the full
 * DQL text.
 */
public interface DqlStatement extends DqlNode {
}
