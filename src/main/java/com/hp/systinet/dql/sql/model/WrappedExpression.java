package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * An expression printed in parentheses. It holds either another expression or a subquery in one
 * field, so setting one replaces the other.
 */
public class WrappedExpression extends AbstractSqlNode implements Expression {
    /**
     * The wrapped expression or select statement
     */
    private SqlNode expressionOrSelect;

    /**
     * Creates new WrappedExpression object
     */
    public WrappedExpression() {
    }

    /**
     * Creates new WrappedExpression object
     */
    public WrappedExpression(Expression expression) {
        this.expressionOrSelect = expression;
    }

    /**
     * Creates new WrappedExpression object
     */
    public WrappedExpression(SelectStatement select) {
        this.expressionOrSelect = select;
    }

    /**
     * Returns the real implementation of expression, exists only if type of the expression is not SELECT.
     *
     * @return real-implemented expression or null
     */
    public Expression getExpression() {
        // Returns null when the wrapped node is a select statement or nothing is set.
        if (expressionOrSelect instanceof Expression) {
            return (Expression) expressionOrSelect;
        }
        return null;
    }

    /**
     * Sets the real implementation of expression, exists only if type of the expression is not SELECT.
     *
     * @param expression real-implemented expression
     */
    public void setExpression(Expression expression) {
        this.expressionOrSelect = expression;
    }

    /**
     * Returns the select statement of inner expression, exists only if type of the expression is SELECT.
     *
     * @return select statement or null
     */
    public SelectStatement getSelect() {
        // Returns null when the wrapped node is an expression or nothing is set.
        if (expressionOrSelect instanceof SelectStatement) {
            return (SelectStatement) expressionOrSelect;
        }
        return null;
    }

    /**
     * Sets the select statement of inner expression, exists only if type of the expression is SELECT.
     *
     * @param select select statement
     */
    public void setSelect(SelectStatement select) {
        this.expressionOrSelect = select;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Both kinds print the same way, as the node in parentheses.
        message.appendParen(expressionOrSelect);
    }
    
}
