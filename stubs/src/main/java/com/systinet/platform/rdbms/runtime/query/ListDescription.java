// Stand-in for the host's query runtime: which part of the whole result a page holds.
package com.systinet.platform.rdbms.runtime.query;

/**
 * Position and size of a returned page within the whole result.
 */
public class ListDescription {

    /**
     * 0-based position of the first returned row.
     */
    private final int listHead;

    /**
     * Number of rows returned.
     */
    private final int includeCount;

    /**
     * Number of rows of the whole (unpaged) result.
     */
    private final int actualCount;

    public ListDescription(int listHead, int includeCount, int actualCount) {
        this.listHead = listHead;
        this.includeCount = includeCount;
        this.actualCount = actualCount;
    }

    public int getListHead() {
        return listHead;
    }

    public int getIncludeCount() {
        return includeCount;
    }

    public int getActualCount() {
        return actualCount;
    }
}
