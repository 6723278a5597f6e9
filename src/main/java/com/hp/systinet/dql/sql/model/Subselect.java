package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL model node for one SELECT block. Lists start empty, but the constructors and setters may
 * store null, so every list access checks for null first.
 */
public class Subselect extends AbstractSqlNode implements SelectPart {
    /**
     * Select list modifier
     */
    public enum SelectListModifier {
        DISTINCT
    }
    
    /**
     * List of SQL select items
     */
    private List<SelectItem> selectItems = new ArrayList<SelectItem>();

    /**
     * Select list modifier
     */
    private SelectListModifier selectListModifier;

    /**
     * List of SQL from items
     */
    private List<FromItem> fromItems = new ArrayList<FromItem>();

    /**
     * Where condition for the subselect
     */
    private Condition whereCondition;

    /**
     * List of group by items
     */
    private List<Expression> groupByItems = new ArrayList<Expression>();

    /**
     * Having condition for the subselect
     */
    private Condition havingCondition;

    /**
     * Creates new Subselect object
     */
    public Subselect() {
    }

    /**
     * Creates new Subselect object
     *
     * @param selectItems List of select items
     * @param fromItems List of fromItems
     */
    public Subselect(List<SelectItem> selectItems, List<FromItem> fromItems) {
        // The given lists are stored as passed, so changes made through add methods are also seen
        // by the caller's list.
        this.selectItems = selectItems;
        this.fromItems = fromItems;
    }

    /**
     * Creates new Subselect object
     *
     * @param selectListModifier select list modifier
     * @param selectItems List of select items
     * @param fromItems List of fromItems
     * @param whereCondition Where condition for the subselect
     * @param groupByItems List of group by items
     * @param havingCondition Having condition for the subselect
     */
    public Subselect(SelectListModifier selectListModifier, List<SelectItem> selectItems, List<FromItem> fromItems, Condition whereCondition, List<Expression> groupByItems, Condition havingCondition) {
        this.selectListModifier = selectListModifier;
        this.selectItems = selectItems;
        this.fromItems = fromItems;
        this.whereCondition = whereCondition;
        this.groupByItems = groupByItems;
        this.havingCondition = havingCondition;
    }

    /**
     * Returns the List of select items.
     *
     * @return List of SelectItem objects
     */
    public List<SelectItem> getSelectItems() {
        return selectItems;
    }

    /**
     * Sets the List of SelectItems objects.
     *
     * @param selectItems List of SelectItem objects
     */
    public void setSelectItems(List<SelectItem> selectItems) {
        this.selectItems = selectItems;
    }

    /**
     * Adds SelectItem to select items list
     *
     * @param selectItem select item to add
     */
    public void addSelectItem(SelectItem selectItem) {
        // A null list can come from a constructor or setter; it is created on the first add.
        if (selectItems == null) {
            selectItems = new ArrayList<SelectItem>();
        }
        selectItems.add(selectItem);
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
     * Returns the Condition for query.
     *
     * @return Condition for query
     */
    public Condition getWhereCondition() {
        return whereCondition;
    }

    /**
     * Sets the Condition for query.
     *
     * @param whereCondition Condition for query
     */
    public void setWhereCondition(Condition whereCondition) {
        this.whereCondition = whereCondition;
    }

    /**
     * Returns List of group by items.
     *
     * @return List of group by items.
     */
    public List<Expression> getGroupByItems() {
        return groupByItems;
    }

    /**
     *  Sets list of group by items.
     *
     * @param groupByItems List of group by items.
     */
    public void setGroupByItems(List<Expression> groupByItems) {
        this.groupByItems = groupByItems;
    }

    /**
     * Adds Expression to group by items.
     *
     * @param expression Expression to be added.
     */
    public void addGroupByItem(Expression expression) {
        if (groupByItems == null) {
            groupByItems = new ArrayList<Expression>();
        }
        groupByItems.add(expression);
    }

    /**
     * Returns having condition.
     *
     * @return Having condition.
     */
    public Condition getHavingCondition() {
        return havingCondition;
    }

    /**
     * Sets having condition.
     *
     * @param having Having condition.
     */
    public void setHavingCondition(Condition having) {
        this.havingCondition = having;
    }

    /**
     * Returns select list modifier.
     *
     * @return Select list modifier
     */
    public SelectListModifier getSelectListModifier() {
        return selectListModifier;
    }

    /**
     * Sets select list modifier.
     *
     * @param selectListModifier Select list modifier
     */
    public void setSelectListModifier(SelectListModifier selectListModifier) {
        this.selectListModifier = selectListModifier;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Clauses print in SQL order: SELECT, FROM, WHERE, GROUP BY, HAVING. The order of these
        // blocks must not change.
        message.append("SELECT");
        // Only DISTINCT exists; a null modifier prints nothing, which gives the default ALL
        // behaviour.
        if (selectListModifier != null) {
            message.whitespace();
            switch (selectListModifier) {
                case DISTINCT:
                    message.append("DISTINCT");
                    break;
            }
        }
        // Items print between indent and unindent. The builder decides the layout, and each item
        // after the first is preceded by a comma and a newline.
        message.indent();
        // A null or empty select list still prints the SELECT keyword, followed by no items.
        if (selectItems != null) {
            for (int i = 0; i < selectItems.size(); i++) {
                if (i != 0) {
                    message.append(",");
                    message.newline();
                }
                message.appendBox(selectItems.get(i));
            }
        }
        message.unindent();

        // FROM is always printed, even when there are no from items.
        message.append("FROM");
        message.indent();
        if (fromItems != null) {
            int count = fromItems.size();
            for (int i = 0; i < count; i++) {
                FromItem fromItem = fromItems.get(i);
                if (i != 0) {
                    // A Join carries its own join keyword, so it follows the previous item with a
                    // space instead of a comma; a plain item is comma-separated.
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
        message.unindent();

        // WHERE is omitted entirely when there is no condition.
        if (whereCondition != null) {
            message.append("WHERE");
            message.appendIndent(whereCondition);
        }

        // Unlike the select list, an empty GROUP BY list prints nothing at all, not even the
        // keyword.
        if ((groupByItems != null) && (groupByItems.size() != 0)) {
            message.append("GROUP BY");
            message.indent();
            for (int i = 0; i < groupByItems.size(); i++) {
                if (i != 0) {
                    message.append(",");
                    message.newline();
                }
                message.appendBox(groupByItems.get(i));
            }
            message.unindent();
        }

        // HAVING prints even without GROUP BY. Any check of that rule is left to the SQL that
        // consumes the output.
        if (havingCondition != null) {
            message.append("HAVING");
            message.appendIndent(havingCondition);
        }
    }

}
