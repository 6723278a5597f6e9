package com.hp.systinet.dql.model;

/**
 * A binary arithmetic or concatenation expression: expression1 operator expression2.
 */
public class BinaryExpression extends AbstractDqlNode implements Expression {
    /**
     * The binary operator
     */
    public enum Operator {
        /**
         * toString maps each constant to its symbol; a new constant without a case there prints as
         * "null".
         */
        PLUS, MINUS, CONCAT, MULTIPLY, DIVIDE
    }

    /**
     * The operator
     */
    private Operator operator;

    /**
     * The left operand
     */
    private Expression expression1;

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
     * Returns the left operand.
     *
     * @return the left operand
     */
    public Expression getExpression1() {
        return expression1;
    }

    /**
     * Sets the left operand.
     *
     * @param expression1 the left operand
     */
    public void setExpression1(Expression expression1) {
        this.expression1 = expression1;
    }

    /**
     * Returns the right operand.
     *
     * @return the right operand
     */
    public Expression getExpression2() {
        return expression2;
    }

    /**
     * Sets the right operand.
     *
     * @param expression2 the right operand
     */
    public void setExpression2(Expression expression2) {
        this.expression2 = expression2;
    }

    /**
     * Prints "left op right"; the operators associate to the left, so an operand that binds weaker
     * (or, on the right, as weak) is put in parentheses.
     */
    public String toString() {
        String symbol = null;
        if (operator != null) {
            switch (operator) {
                case PLUS:
                    symbol = "+";
                    break;
                case MINUS:
                    symbol = "-";
                    break;
                case CONCAT:
                    symbol = "||";
                    break;
                case MULTIPLY:
                    symbol = "*";
                    break;
                case DIVIDE:
                    symbol = "/";
                    break;
            }
        }
        // The right operand gets one more level than the left, so with MINUS "a - b - c" stays
        // flat while a - (b - c) keeps its parentheses.
        int strength = precedence(operator);
        // A null operator is printed as the text "null" rather than rejected.
        return operand(expression1, strength) + " " + symbol + " " + operand(expression2, strength + 1);
    }
}
