package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * DQL select statement: a select part followed by the ORDER BY items, which apply after the set
 * operators.
 */
public class SelectStatement extends AbstractDqlNode implements DqlStatement {
    /**
     * The select part
     */
    private SelectPart selectPart;

    /**
     * List of order by items
     */
    @OptionalField
    private List<OrderByItem> orderByItems = new ArrayList<OrderByItem>();

    /**
     * Creates new SelectStatement object
     */
    public SelectStatement() {
    }

    /**
     * Creates new SelectStatement object
     *
     * @param selectPart the select part
     */
    public SelectStatement(SelectPart selectPart) {
        // orderByItems keeps its empty list from the initializer, so addOrderByItem and toString
        // work at once.
        this.selectPart = selectPart;
    }

    /**
     * Returns the select part.
     *
     * @return the select part
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the select part.
     *
     * @param selectPart the select part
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
        // The stored list itself; adding to it or clearing it changes the statement.
        return orderByItems;
    }

    /**
     * Adds OrderByItem to order by items list
     *
     * @param orderByItem order by item to add
     */
    public void addOrderByItem(OrderByItem orderByItem) {
        if (orderByItems == null) {
            orderByItems = new ArrayList<OrderByItem>();
        }
        orderByItems.add(orderByItem);
    }

    /**
     * Prints the statement as DQL; "order by" is written with exactly one space.
     */
    public String toString() {
        // A null list and an empty list both print the bare select part, so no dangling "order by"
        // is written.
        if (orderByItems == null || orderByItems.isEmpty()) {
            return String.valueOf(selectPart);
        }
        // ORDER BY is printed once, after the whole select part and any set operators, e.g. "s1
        // union s2 order by x".
        return selectPart + " order by " + list(orderByItems);
    }
}
