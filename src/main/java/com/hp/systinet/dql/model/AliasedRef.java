package com.hp.systinet.dql.model;

/**
 * A FROM item that can be joined: an artifact reference or a subquery reference.
 */
public interface AliasedRef extends FromItem {
    /**
     * Returns the alias as written, or null.
     *
     * @return alias or null
     */
    String getAlias();
}
