package com.hp.systinet.dql.model;

/**
 * A comparison: expression1 operator expression2.
 */
public class ComparisonCondition extends AbstractDqlNode implements Condition {
    /**
     * The comparison operator
     */
    public enum Operator {
        /**
         * toString maps each constant to its symbol; a new constant without a case there prints as
         * "null".
         */
        EQUALS, NOTEQUAL, GREATER, GREATEROREQUALS, LESS, LESSOREQUALS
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
     * Creates new ComparisonCondition object
     */
    public ComparisonCondition() {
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

    public String toString() {
        String symbol = null;
        if (operator != null) {
            switch (operator) {
                case EQUALS:
                    symbol = "=";
                    break;
                case NOTEQUAL:
                    // Not-equal is printed as "<>", never as "!=".
                    symbol = "<>";
                    break;
                case GREATER:
                    symbol = ">";
                    break;
                case GREATEROREQUALS:
                    symbol = ">=";
                    break;
                case LESS:
                    symbol = "<";
                    break;
                case LESSOREQUALS:
                    symbol = "<=";
                    break;
            }
        }
        // Operands are printed without precedence handling or parentheses; an expression operand
        // prints through its own toString, which brackets only its inner operands.
        return expression1 + " " + symbol + " " + expression2;
    }
}
