/*
 * Declares a query result: its rows, shortcuts to the first row, first column or first value, and
 * the warnings of the translation. Its column metadata and paging facts have setters, so they can
 * be attached after the result is built.
 */
package com.hp.systinet.dql;

import java.util.List;

import org.hp.systinet.localization.L10n;

import com.hp.systinet.dql.impl.service.RawDataDecorator;

/**
 * Rows of a query result with their metadata, paging facts and translation warnings.
 */
public interface DqlResult {

    List<DqlResultRow> getData();

    <T> List<T> getFirstColumn(Class<T> valuesClass);

    List<Object> getFirstColumn();

    DqlResultRow getFirstRow();

    Object getFirstRowAndColumn();

    DqlResultMetadata getDqlResultMetadata();

    void setDqlResultMetadata(DqlResultMetadata dqlResultMetadata);

    PaginationMetadata getPaginationMetadata();

    void setPaginationMetadata(PaginationMetadata paginationMetadata);

    List<L10n> getWarnings();

    void translateRawData(RawDataDecorator rawDataDecorator);
}
