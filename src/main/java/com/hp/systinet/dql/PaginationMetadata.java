package com.hp.systinet.dql;

/**
 * Paging facts of a query result.
 */
public class PaginationMetadata {

    /**
     * Requested number of rows; -1 when the request had no pagination.
     */
    private final int requestedCount;

    /**
     * Number of rows returned in this page.
     */
    private final int includeCount;

    /**
     * Total number of rows of the unpaged query.
     */
    private final int actualCount;

    /**
     * Position of the first returned row.
     */
    private final int listHead;

    /**
     * Four ints in the order requested, included, actual, head; a swapped pair still compiles, so
     * keep call sites in this order.
     */
    public PaginationMetadata(int requestedCount, int includeCount, int actualCount, int listHead) {
        this.requestedCount = requestedCount;
        this.includeCount = includeCount;
        this.actualCount = actualCount;
        this.listHead = listHead;
    }

    public int getRequestedCount() {
        return requestedCount;
    }

    public int getIncludeCount() {
        return includeCount;
    }

    public int getActualCount() {
        return actualCount;
    }

    public int getListHead() {
        return listHead;
    }
}
