package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement: a select part followed by an optional ORDER BY.
 */
public class SelectStatement extends AbstractSqlNode implements SqlStatement {
    /**
     * The query part of the statement
     */
    private SelectPart selectPart;

    /**
     * List of order by items
     */
    private List<OrderByItem> orderByItems = new ArrayList<OrderByItem>();

    /**
     * Creates new SelectStatement object
     */
    public SelectStatement() {
    }

    /**
     * Creates new SelectStatement object
     *
     * @param selectPart The query part of the statement
     */
    public SelectStatement(SelectPart selectPart) {
        // The ORDER BY list starts empty. It is null only if setOrderByItems sets it so, and
        // printing accepts both.
        this.selectPart = selectPart;
    }

    /**
     * Returns the query part of the statement.
     *
     * @return The query part of the statement
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the query part of the statement.
     *
     * @param selectPart The query part of the statement
     */
    public void setSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    /**
     * Returns the List of order by items.
     *
     * @return List of OrderByItem objects
     */
    public List<OrderByItem> getOrderByItems() {
        return orderByItems;
    }

    /**
     * Sets the List of order by items.
     *
     * @param orderByItems List of OrderByItem objects
     */
    public void setOrderByItems(List<OrderByItem> orderByItems) {
        this.orderByItems = orderByItems;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The select part must be set: it is called directly, so a null select part throws
        // NullPointerException.
        selectPart.toString(message);
        // An empty ORDER BY list prints nothing, not even the keyword.
        if ((orderByItems != null) && (orderByItems.size() != 0)) {
            // ORDER BY is appended directly after whatever the select part printed last.
            message.append("ORDER BY");
            message.indent();
            for (int i = 0; i < orderByItems.size(); i++) {
                if (i != 0) {
                    // Items are separated by a comma at the end of the line, then one item per
                    // indented line, for example "ORDER BY a," then "b DESC".
                    message.append(",");
                    message.newline();
                }
                message.appendBox(orderByItems.get(i));
            }
            message.unindent();
        }
    }

}
