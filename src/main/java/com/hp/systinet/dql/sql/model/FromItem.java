package com.hp.systinet.dql.sql.model;

/**
 * An item of the FROM clause: a table, a joined item, a derived table or a group of them.
 */
public interface FromItem extends SqlNode {
}
