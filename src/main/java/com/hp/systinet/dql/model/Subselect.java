package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * DQL model node for one SELECT block. The FROM list is flat: every join follows the item it joins
 * as its own Join item.
 */
public class Subselect extends AbstractDqlNode implements SelectPart {
    /**
     * Select list modifier
     */
    public enum SelectListModifier {
        DISTINCT
    }

    /**
     * Select list modifier
     */
    @OptionalField
    private SelectListModifier selectListModifier;

    /**
     * List of select items
     */
    private List<SelectItem> selectItems = new ArrayList<SelectItem>();

    /**
     * List of from items
     */
    private List<FromItem> fromItems = new ArrayList<FromItem>();

    /**
     * Where condition for the subselect
     */
    @OptionalField
    private Condition whereCondition;

    /**
     * List of group by items
     */
    @OptionalField
    private List<Expression> groupByItems = new ArrayList<Expression>();

    /**
     * Having condition for the subselect
     */
    @OptionalField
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
        // The lists are stored, not copied, so later changes to the caller's lists show up in this
        // node.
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
        // Any of these arguments may be null. Null lists are created on the first add and skipped
        // when printing.
        this.selectListModifier = selectListModifier;
        this.selectItems = selectItems;
        this.fromItems = fromItems;
        this.whereCondition = whereCondition;
        this.groupByItems = groupByItems;
        this.havingCondition = havingCondition;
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
     * Returns the List of select items.
     *
     * @return List of SelectItem objects
     */
    public List<SelectItem> getSelectItems() {
        // The stored list itself; it may be null if a constructor was given null.
        return selectItems;
    }

    /**
     * Adds SelectItem to select items list
     *
     * @param selectItem select item to add
     */
    public void addSelectItem(SelectItem selectItem) {
        // A constructor may have stored a null list, so the list is created on the first add.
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
        // The stored list itself; it may be null if a constructor was given null.
        return fromItems;
    }

    /**
     * Adds FromItem to from items list
     *
     * @param fromItem from item to add
     */
    public void addFromItem(FromItem fromItem) {
        // The list is created on the first add in case a constructor stored null.
        if (fromItems == null) {
            fromItems = new ArrayList<FromItem>();
        }
        fromItems.add(fromItem);
    }

    /**
     * Returns the where condition.
     *
     * @return where condition or null
     */
    public Condition getWhereCondition() {
        return whereCondition;
    }

    /**
     * Sets the where condition.
     *
     * @param whereCondition where condition
     */
    public void setWhereCondition(Condition whereCondition) {
        this.whereCondition = whereCondition;
    }

    /**
     * Returns List of group by items.
     *
     * @return List of group by items, may be null
     */
    public List<Expression> getGroupByItems() {
        return groupByItems;
    }

    /**
     * Adds Expression to group by items.
     *
     * @param expression Expression to be added.
     */
    public void addGroupByItem(Expression expression) {
        // The list is created on the first add in case a constructor stored null.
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
     * @param havingCondition Having condition.
     */
    public void setHavingCondition(Condition havingCondition) {
        this.havingCondition = havingCondition;
    }

    /**
     * Prints the block as DQL; a join follows the previous from item with a space, any other item
     * with a comma.
     */
    public String toString() {
        StringBuilder result = new StringBuilder("select ");
        // Only DISTINCT prints a modifier; a null modifier prints nothing.
        if (selectListModifier == SelectListModifier.DISTINCT) {
            result.append("distinct ");
        }
        result.append(list(selectItems));
        // A null or empty FROM list leaves the whole clause out.
        if (fromItems != null && !fromItems.isEmpty()) {
            result.append(" from ");
            // Items print in list order. A Join must come right after the item it joins, because
            // the flat list has no other nesting.
            for (int i = 0; i < fromItems.size(); i++) {
                FromItem fromItem = fromItems.get(i);
                if (i != 0) {
                    // A Join follows the previous item after a space, and any other item after a
                    // comma: items [A, B, J], where J is a Join, print as "A, B J".
                    result.append(fromItem instanceof Join ? " " : ", ");
                }
                result.append(fromItem);
            }
        }
        // Clauses print in SQL order: where, group by, having.
        if (whereCondition != null) {
            result.append(" where ").append(whereCondition);
        }
        // A null group list and an empty one are both left out.
        if (groupByItems != null && !groupByItems.isEmpty()) {
            result.append(" group by ").append(list(groupByItems));
        }
        // Having is printed whenever it is set, even when there are no group by items.
        if (havingCondition != null) {
            result.append(" having ").append(havingCondition);
        }
        return result.toString();
    }
}
