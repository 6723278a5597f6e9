package com.hp.systinet.dql;

/**
 * Requested page of a query result.
 */
public class Pagination {

    /**
     * Position of the first row to return.
     */
    private int first;

    /**
     * Maximum number of rows to return.
     */
    private int count;

    /**
     * Whether the total row count may be left uncomputed.
     */
    private boolean totalCountOptional;

    /**
     * Until set, first and count are 0 and totalCountOptional is false.
     */
    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isTotalCountOptional() {
        return totalCountOptional;
    }

    public void setTotalCountOptional(boolean totalCountOptional) {
        this.totalCountOptional = totalCountOptional;
    }
}
