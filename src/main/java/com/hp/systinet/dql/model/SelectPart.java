package com.hp.systinet.dql.model;

/**
 * A select part: a subselect, a couple joined by a set operator, a parenthesised select part or a
 * native SQL fragment.
 */
public interface SelectPart extends DqlNode {
}
