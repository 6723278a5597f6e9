package com.hp.systinet.dql.model;

/**
 * A sign before an expression: -expression or +expression.
 */
public class UnaryExpression extends AbstractDqlNode implements Expression {
    /**
     * The unary operator
     */
    public enum Operator {
        PLUS, MINUS
    }

    /**
     * The operator
     */
    private Operator operator;

    /**
     * The operand
     */
    private Expression expression;

    /**
     * Creates new UnaryExpression object
     */
    public UnaryExpression() {
    }

    /**
     * Returns the operator.
     *
     * @return the operator
     */
    public Operator getOperator() {
        return operator;
    }

    /**
     * Sets the operator.
     *
     * @param operator the operator
     */
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * Returns the operand.
     *
     * @return the operand
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the operand.
     *
     * @param expression the operand
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Prints the sign and the operand; a space separates two signs, so "--" is never written.
     */
    public String toString() {
        // The operand text is checked below for a leading sign.
        String operandText = operand(expression, 3);
        // Any operator other than PLUS, null included, prints as minus.
        String sign = (operator == Operator.PLUS) ? "+" : "-";
        // A space keeps two signs apart: minus applied to -1 prints "- -1", not "--1", which SQL
        // reads as the start of a comment.
        if (operandText.startsWith("-") || operandText.startsWith("+")) {
            return sign + " " + operandText;
        }
        return sign + operandText;
    }
}
