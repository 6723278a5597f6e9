package com.hp.systinet.dql;

import java.util.List;
import java.util.Map;

/**
 * Read-only row of a query result: values by column name, and all values by position.
 */
public interface DqlResultRow extends Map<String, Object> {

    List<String> getAllColumns();

    List<Object> getAllValues();

    /**
     * The 0-based position, matching the order of the metadata column names.
     */
    Object getValue(int index);
}
