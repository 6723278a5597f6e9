package com.hp.systinet.dql;

import java.util.List;

import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

/**
 * Columns of a query result; lookups by an unknown name or index throw DqlResultException.
 */
public interface DqlResultMetadata {

    List<String> enumerateColumnNames();

    ColumnMetadata getColumnMetadata(String columnName);

    ColumnMetadata getColumnMetadata(int columnIndex);

    int getColumnCount();

    String getArtifactName(String columnName);

    String getArtifactAlias(String columnName);

    DqlPropertyKind getPropertyKind(String columnName);

    String getPropertyName(String columnName);

    SubPropertyDescriptor getSubPropertyDescriptor(String columnName);

    Class<?> getColumnValueClass(String columnName);

    boolean isMultiple(String columnName);
}
