package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * Two expressions compared by an operator, for example "t0.a = 1".
 */
public class ComparisonCondition extends AbstractSqlNode implements Condition {
    /**
     * The comparison operator
     */
    public enum Operator {
        EQUALS, NOTEQUAL, GREATER, GREATEROREQUALS, LESS, LESSOREQUALS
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
     * Creates new ComparisonCondition object
     */
    public ComparisonCondition() {
    }

    /**
     * Creates new ComparisonCondition object
     *
     * @param operator The operator
     * @param expression1 The left operand
     * @param expression2 The right operand
     */
    public ComparisonCondition(Operator operator, Expression expression1, Expression expression2) {
        // The no-argument constructor leaves all three fields null; they must be set before
        // printing.
        this.operator = operator;
        this.expression1 = expression1;
        this.expression2 = expression2;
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
        // Both operands are boxed, so a multiline subquery or expression on either side keeps its
        // own column.
        message.appendBox(expression1);
        // The operator must be set before printing, because switching on a null enum throws
        // NullPointerException.
        switch (operator) {
            case EQUALS:
                message.append(" = ");
                break;
            case NOTEQUAL:
                // NOTEQUAL prints as the standard SQL "<>", not "!=".
                message.append(" <> ");
                break;
            case GREATER:
                message.append(" > ");
                break;
            case GREATEROREQUALS:
                message.append(" >= ");
                break;
            case LESS:
                message.append(" < ");
                break;
            case LESSOREQUALS:
                message.append(" <= ");
                break;
        }
        // The right operand comes after the spaced operator, for example "t0.a >= 1".
        message.appendBox(expression2);
    }

}
