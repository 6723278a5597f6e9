package com.hp.systinet.dql.model;

/**
 * An expression in parentheses or a scalar subquery. It holds either an expression or a select
 * statement in one field, so setting one replaces the other.
 */
public class WrappedExpression extends AbstractDqlNode implements Expression {
    /**
     * The wrapped expression or select statement
     */
    private DqlNode expressionOrSelect;

    /**
     * Creates new WrappedExpression object
     */
    public WrappedExpression() {
    }

    /**
     * Returns the wrapped expression, or null when a select statement is wrapped.
     *
     * @return wrapped expression or null
     */
    public Expression getExpression() {
        // instanceof is false for null, so an empty wrapper returns null from both getters.
        if (expressionOrSelect instanceof Expression) {
            return (Expression) expressionOrSelect;
        }
        return null;
    }

    /**
     * Sets the wrapped expression.
     *
     * @param expression wrapped expression
     */
    public void setExpression(Expression expression) {
        // Shares the single field, so this drops any wrapped select statement.
        this.expressionOrSelect = expression;
    }

    /**
     * Returns the wrapped select statement, or null when an expression is wrapped.
     *
     * @return select statement or null
     */
    public SelectStatement getSelect() {
        if (expressionOrSelect instanceof SelectStatement) {
            return (SelectStatement) expressionOrSelect;
        }
        return null;
    }

    /**
     * Sets the wrapped select statement.
     *
     * @param select select statement
     */
    public void setSelect(SelectStatement select) {
        // Shares the single field, so this drops any wrapped expression.
        this.expressionOrSelect = select;
    }

    public String toString() {
        // A wrapped statement prints whole, including its ORDER BY, as "(select ... order by
        // ...)".
        return "(" + expressionOrSelect + ")";
    }
}
