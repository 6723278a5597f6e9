/*
 * Wraps a query's raw rows together with result metadata, pagination data and warnings. The first
 * getData call wraps each raw row in a map-like DqlResultRowImpl and caches the list. All row
 * views share one name-to-position map, which is built once from the metadata's column names.
 * getFirstColumn and getFirstRowAndColumn read the raw rows directly and never build row views.
 * translateRawData passes the raw rows and the metadata to a decorator.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlResult;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.dql.DqlResultRow;
import com.hp.systinet.dql.PaginationMetadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.hp.systinet.localization.L10n;

public class DqlResultImpl implements DqlResult {
    /**
     * One inner list per row, with one value per column, indexed the same way as the metadata's
     * column names.
     */
    private List<List<Object>> rawData;

    /**
     * Cached row views; stays null until getData or setData fills it.
     */
    private List<DqlResultRow> data = null;

    private DqlResultMetadata dqlResultMetadata;
    private PaginationMetadata paginationMetadata;

    /**
     * Maps each column name to its index. getName2PositionMap builds it lazily, and every row view
     * shares it.
     */
    private LinkedHashMap<String, Integer> name2position;
    private List<L10n> warnings;

    /**
     * Default constructor
     */
    public DqlResultImpl() {
    }

    /**
     * Constructor
     */
    public DqlResultImpl(List<List<Object>> data, DqlResultMetadata dqlResultMetadata,
                         PaginationMetadata paginationMetadata, List<L10n> warnings) {
        this.rawData = data;
        this.dqlResultMetadata = dqlResultMetadata;
        this.paginationMetadata = paginationMetadata;
        this.warnings = warnings;
    }

    @Override
    public List<DqlResultRow> getData() {
        // Built only once, so later calls return the same list. When rawData is null the result is
        // an empty list, not null. Metadata must be set whenever there are rows, because each row
        // asks it for column names.
        if (data == null) {
            LinkedHashMap<String, Integer> name2position = getName2PositionMap();
            data = new ArrayList<DqlResultRow>(rawData == null ? 0 : rawData.size());

            if (rawData != null && rawData.size() > 0) {
                for (List<Object> row : rawData) {
                    data.add(new DqlResultRowImpl(row, dqlResultMetadata.enumerateColumnNames(), name2position));
                }
            }
        }
        return data;
    }

    @Override
    public <T> List<T> getFirstColumn(Class<T> valuesClass) {
        // The cast is unchecked and valuesClass only fixes T, so a mismatched value fails with a
        // ClassCastException only where the caller uses the element. A row with no values throws
        // IndexOutOfBoundsException.
        List<T> result = new ArrayList<T>();

        if (rawData != null && rawData.size() > 0) {
            for (List<Object> row : rawData) {
                result.add((T) row.get(0));
            }
        }

        return result;
    }

    @Override
    public List<Object> getFirstColumn() {
        return getFirstColumn(Object.class);
    }

    @Override
    public DqlResultRow getFirstRow() {
        DqlResultRow result = null;

        // Without cached views, only the first raw row is wrapped, not all of them. With cached
        // views, the first cached row is returned, which comes from setData if setData replaced
        // the list.
        if (data == null) {
            if (rawData != null && rawData.size() > 0) {
                LinkedHashMap<String, Integer> name2position = getName2PositionMap();

                result = new DqlResultRowImpl(rawData.get(0), dqlResultMetadata.enumerateColumnNames(), name2position);
            }
        } else if (data.size() > 0) {
            result = data.get(0);
        }
        return result;
    }

    @Override
    public Object getFirstRowAndColumn() {
        List<Object> row;
        Object result = null;

        // Returns null when there are no rows or the first row is null or empty. A null in the
        // first cell also gives null.
        if (rawData != null && rawData.size() > 0) {
            row = rawData.get(0);
            if (row != null && row.size() > 0)
              result = row.get(0);
        }
        return result;
    }

    public void setData(List<DqlResultRow> data) {
        this.data = data;
    }

    @Override
    public DqlResultMetadata getDqlResultMetadata() {
        return dqlResultMetadata;
    }

    @Override
    public void setDqlResultMetadata(DqlResultMetadata dqlResultMetadata) {
        this.dqlResultMetadata = dqlResultMetadata;
    }

    @Override
    public PaginationMetadata getPaginationMetadata() {
        return paginationMetadata;
    }

    @Override
    public void setPaginationMetadata(PaginationMetadata paginationMetadata) {
        this.paginationMetadata = paginationMetadata;
    }

    protected LinkedHashMap<String, Integer> getName2PositionMap() {
        // Built once, so a later setDqlResultMetadata does not rebuild it. For a duplicate name
        // the last index wins: names [a, b, a] map a to 2.
        if (this.name2position == null) {
            name2position = new LinkedHashMap<String, Integer>();

            if (dqlResultMetadata != null) {
                List<String> columnNames = dqlResultMetadata.enumerateColumnNames();
                for (int i = 0; i < columnNames.size(); i++) {
                    name2position.put(columnNames.get(i), i);
                }
            }
        }
        return name2position;
    }

    @Override
    public List<L10n> getWarnings() {
        return warnings;
    }

    @Override
    public void translateRawData(RawDataDecorator rawDataDecorator) {
        rawDataDecorator.decorate(rawData, dqlResultMetadata);
    }
}
