package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * An expression with a sign.
 */
public class UnaryExpression extends AbstractSqlNode implements Expression {
    /**
     * The sign operator
     */
    public enum Operator {
        PLUS, MINUS
    }

    /**
     * The sign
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
     * Returns the operand.
     *
     * @return The operand
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the operand.
     *
     * @param expression The operand
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The operator must be set before printing, since a switch on a null enum throws
        // NullPointerException.
        switch (operator) {
            case PLUS:
                // PLUS is printed, not dropped, so +x keeps its written form.
                message.append("+");
                break;
            case MINUS:
                message.append("-");
                break;
        }
        // A space keeps "- -1" from printing as "--", which starts an SQL comment.
        if (expression instanceof UnaryExpression
                || (expression instanceof NumberExpression && ((NumberExpression) expression).getValue().startsWith("-"))) {
            message.append(" ");
        }
        // Other operands follow the sign directly, for example -t0.price or -5.
        message.appendBox(expression);
    }

}
