package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A FROM item joined to the items before it with the JOIN keyword and an ON condition.
 */
public class Join extends AbstractSqlNode implements FromItem {
    /**
     * Join direction
     */
    public enum Direction {
        /**
         * LEFT is the only direction; a null direction prints a plain inner JOIN.
         */
        LEFT
    }

    /**
     * The joined item
     */
    private FromItem fromItem;

    /**
     * The ON condition, may be null
     */
    private Condition onCondition;

    /**
     * Join direction, null means inner join
     */
    private Direction direction;

    /**
     * Creates new Join object
     *
     * @param fromItem The joined item
     * @param onCondition The ON condition
     */
    public Join(FromItem fromItem, Condition onCondition) {
        // The direction is not a constructor argument, so it stays null, an inner join, until
        // setDirection is called.
        this.fromItem = fromItem;
        this.onCondition = onCondition;
    }

    /**
     * Returns the joined item.
     *
     * @return The joined item
     */
    public FromItem getFromItem() {
        return fromItem;
    }

    /**
     * Sets the joined item.
     *
     * @param fromItem The joined item
     */
    public void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
    }

    /**
     * Returns the ON condition.
     *
     * @return The ON condition or null
     */
    public Condition getOnCondition() {
        return onCondition;
    }

    /**
     * Sets the ON condition.
     *
     * @param onCondition The ON condition
     */
    public void setOnCondition(Condition onCondition) {
        this.onCondition = onCondition;
    }

    /**
     * Returns the join direction.
     *
     * @return join direction, null for inner join
     */
    public Direction getDirection() {
        return direction;
    }

    /**
     * Sets the join direction.
     *
     * @param direction join direction, null for inner join
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The item before the join has already printed its separator, so the keyword comes first.
        if (direction == Direction.LEFT) {
            // LEFT prints as "LEFT OUTER JOIN"; null prints as "JOIN".
            message.append("LEFT OUTER JOIN ");
        } else {
            message.append("JOIN ");
        }
        // The joined item is boxed, so a multiline derived table continues at the column after the
        // keyword.
        message.appendBox(fromItem);
        // A null ON condition prints nothing.
        if (onCondition != null) {
            // With a condition the output reads like "JOIN t1 ON t0.id = t1.id".
            message.append(" ON ");
            message.appendBox(onCondition);
        }
    }

}
