package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * Two expressions joined by an arithmetic or concatenation operator.
 */
public class BinaryExpression extends AbstractSqlNode implements Expression {
    /**
     * The binary operator
     */
    public enum Operator {
        PLUS, MINUS, CONCAT, MULTIPLY, DIVIDE
    }

    /**
     * The left operand
     */
    private Expression expression1;

    /**
     * The operator
     */
    private Operator operator;

    /**
     * The right operand
     */
    private Expression expression2;

    /**
     * Creates new BinaryExpression object
     */
    public BinaryExpression() {
    }

    /**
     * Returns the left operand.
     *
     * @return The left operand
     */
    public Expression getExpression1() {
        return expression1;
    }

    /**
     * Sets the left operand.
     *
     * @param expression1 The left operand
     */
    public void setExpression1(Expression expression1) {
        this.expression1 = expression1;
    }

    /**
     * Returns the operator.
     *
     * @return Operator
     */
    public Operator getOperator() {
        return operator;
    }

    /**
     * Sets the operator.
     *
     * @param operator Operator
     */
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * Returns the right operand.
     *
     * @return The right operand
     */
    public Expression getExpression2() {
        return expression2;
    }

    /**
     * Sets the right operand.
     *
     * @param expression2 The right operand
     */
    public void setExpression2(Expression expression2) {
        this.expression2 = expression2;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Parentheses of the source come as WrappedExpression, so none are added here.
        message.appendBox(expression1);
        // No precedence is applied here: the tree decides grouping, so the operands print in the
        // order they were built.
        switch (operator) {
            case PLUS:
                // Every operator gets a space on each side, so MINUS with "a" and "1" prints as "a
                // - 1".
                message.append(" + ");
                break;
            case MINUS:
                message.append(" - ");
                break;
            case CONCAT:
                // CONCAT prints as the SQL "||" operator, for example "t0.a || 'x'".
                message.append(" || ");
                break;
            case MULTIPLY:
                message.append(" * ");
                break;
            case DIVIDE:
                message.append(" / ");
                break;
        }
        // The right operand gets its own box, so its further lines line up where it starts, after
        // the operator.
        message.appendBox(expression2);
    }

}
