// Stand-in for the host's query runtime: the page of rows a query returns.
package com.systinet.platform.rdbms.runtime.query;

/**
 * Page of a query result. {@code first} is 0-based: it is the number of rows skipped, so first = 0
 * starts at the first row.
 */
public class Paging {

    /**
     * Number of rows skipped (0-based position of the first returned row).
     */
    private final int first;

    /**
     * Maximum number of rows returned.
     */
    private final int count;

    /**
     * Whether the total row count may be left uncounted.
     */
    private final boolean totalCountOptional;

    public Paging(int first, int count, boolean totalCountOptional) {
        this.first = first;
        this.count = count;
        this.totalCountOptional = totalCountOptional;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }

    public boolean isTotalCountOptional() {
        return totalCountOptional;
    }
}
