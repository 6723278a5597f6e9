package com.hp.systinet.dql.model;

/**
 * One ORDER BY item: an expression or a select-list alias, with an optional direction.
 */
public class OrderByItem extends AbstractDqlNode {
    /**
     * Sort direction
     */
    public enum Direction {
        ASC, DESC
    }

    /**
     * The sort expression
     */
    private Expression expression;

    /**
     * Sort direction, null when none was written
     */
    @OptionalField
    private Direction direction;

    /**
     * Creates new OrderByItem object
     */
    public OrderByItem() {
    }

    /**
     * Returns the sort expression.
     *
     * @return the sort expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the sort expression.
     *
     * @param expression the sort expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns the sort direction.
     *
     * @return sort direction or null
     */
    public Direction getDirection() {
        return direction;
    }

    /**
     * Sets the sort direction.
     *
     * @param direction sort direction or null
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String toString() {
        // A null direction prints nothing, so an item written without ASC or DESC prints back the
        // same way.
        if (direction == null) {
            return String.valueOf(expression);
        }
        // Only DESC prints desc; any other non-null direction prints asc.
        return expression + (direction == Direction.DESC ? " desc" : " asc");
    }
}
