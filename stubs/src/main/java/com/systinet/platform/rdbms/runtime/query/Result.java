// Stand-in for the host's query runtime: the rows of a run query and their page description.
package com.systinet.platform.rdbms.runtime.query;

import java.util.List;

/**
 * Rows of a query run and where they sit in the whole result.
 */
public class Result<T> {

    /**
     * The returned rows.
     */
    private final List<T> data;

    /**
     * Page description, never null.
     */
    private final ListDescription listDescription;

    public Result(List<T> data, ListDescription listDescription) {
        this.data = data;
        this.listDescription = listDescription;
    }

    public List<T> getData() {
        return data;
    }

    public ListDescription getListDescription() {
        return listDescription;
    }
}
