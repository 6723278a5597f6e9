package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * One item of the ORDER BY clause.
 */
public class OrderByItem extends AbstractSqlNode implements SqlNode {
    /**
     * Sort direction
     */
    public enum Direction {
        ASC, DESC
    }

    /**
     * The expression to sort by
     */
    private Expression expression;

    /**
     * Sort direction, null means the database default
     */
    private Direction direction;

    /**
     * Creates new OrderByItem object
     */
    public OrderByItem() {
    }

    /**
     * Returns the expression to sort by.
     *
     * @return The expression to sort by
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the expression to sort by.
     *
     * @param expression The expression to sort by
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
     * @param direction sort direction
     */
    public void setDirection(Direction direction) {
        // Null is allowed and means that no keyword is printed.
        this.direction = direction;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The expression is printed first, then the direction keyword after a space, for example
        // t0.name DESC.
        message.appendBox(expression);
        // A null direction prints no keyword.
        if (direction != null) {
            // Only these two values exist, so every non-null direction prints a keyword. Without a
            // keyword SQL sorts ascending.
            switch (direction) {
                case ASC:
                    message.append(" ASC");
                    break;
                case DESC:
                    message.append(" DESC");
                    break;
            }
        }
    }

}
