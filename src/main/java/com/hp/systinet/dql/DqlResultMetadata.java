package com.hp.systinet.dql;

import java.util.List;

/**
 * Columns of a query result; lookups by an unknown name or index throw DqlResultException.
 */
public interface DqlResultMetadata {

    /**
     * Names in column order; a name's position is its column index.
     */
    List<String> enumerateColumnNames();

    ColumnMetadata getColumnMetadata(int columnIndex);

    int getColumnCount();

    Class<?> getColumnValueClass(String columnName);

    boolean isMultiple(String columnName);
}
