package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A parenthesised group of FROM items, for example "(A a, B b)" or "(A a JOIN ...)".
 */
public class WrappedFromItems extends AbstractSqlNode implements FromItem {
    /**
     * List of from items
     */
    private List<FromItem> fromItems = new ArrayList<FromItem>();

    /**
     * Creates new WrappedFromItems object
     */
    public WrappedFromItems() {
    }

    /**
     * Creates new WrappedFromItems object
     *
     * @param fromItems List of fromItems
     */
    public WrappedFromItems(List<FromItem> fromItems) {
        this.fromItems = fromItems;
    }

    /**
     * Returns the List of from items.
     *
     * @return List of FromItem objects
     */
    public List<FromItem> getFromItems() {
        return fromItems;
    }

    /**
     * Sets the List of FromItem objects.
     *
     * @param fromItems List of FromItem objects
     */
    public void setFromItems(List<FromItem> fromItems) {
        this.fromItems = fromItems;
    }

    /**
     * Adds FromItem to from items list
     *
     * @param fromItem from item to add
     */
    public void addFromItem(FromItem fromItem) {
        if (fromItems == null) {
            fromItems = new ArrayList<FromItem>();
        }
        fromItems.add(fromItem);
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        message.append("(");
        if (fromItems != null) {
            int count = fromItems.size();
            // Items are separated by the same rules as in the FROM clause of Subselect: a Join
            // follows with a space, other items with a comma. Changes should be made in both
            // places.
            for (int i = 0; i < count; i++) {
                FromItem fromItem = fromItems.get(i);
                if (i != 0) {
                    if (fromItem instanceof Join) {
                        message.append(" ");
                        message.newline();
                    } else {
                        message.append(",");
                        message.newline();
                    }
                }
                message.appendBox(fromItem);
            }
        }
        // A null or empty list prints "()".
        message.append(")");
    }
    
}
