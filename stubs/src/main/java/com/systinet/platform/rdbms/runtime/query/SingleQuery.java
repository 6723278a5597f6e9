// Stand-in for the host's query runtime: one SQL query with its row fetcher, paging and parameters.
package com.systinet.platform.rdbms.runtime.query;

/**
 * One SQL query to run.
 */
public class SingleQuery {

    /**
     * SQL text with JDBC parameters.
     */
    private final String sql;

    /**
     * Reads each row.
     */
    private final ListFetcher fetcher;

    /**
     * Page to return, null for all rows.
     */
    private Paging paging;

    /**
     * Binds the parameters, null when there are none.
     */
    private ParameterSetter parameterSetter;

    /**
     * @param unused the library always passes null here; the stand-in ignores it
     */
    public SingleQuery(String sql, Object unused, ListFetcher fetcher) {
        this.sql = sql;
        this.fetcher = fetcher;
    }

    public String getSql() {
        return sql;
    }

    public ListFetcher getFetcher() {
        return fetcher;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public ParameterSetter getParameterSetter() {
        return parameterSetter;
    }

    public void setParameterSetter(ParameterSetter parameterSetter) {
        this.parameterSetter = parameterSetter;
    }
}
