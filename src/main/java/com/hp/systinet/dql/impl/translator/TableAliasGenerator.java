package com.hp.systinet.dql.impl.translator;

/**
 * Table alias generator interface
 */
public interface TableAliasGenerator {
    /**
     * Generates table alias
     * @param tableName table name
     * @return generated alias
     */
    String generateTableAlias(String tableName);
}
