package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A test of an expression against a list of values or a subquery: "e [NOT] IN (...)".
 */
public class InCondition extends AbstractSqlNode implements Condition {
    /**
     * The tested expression
     */
    private Expression expression;

    /**
     * Whether the test is NOT IN
     */
    private boolean not;

    /**
     * List of values, used when there is no subquery
     */
    private List<Expression> expressionList = new ArrayList<Expression>();

    /**
     * The subquery, may be null
     */
    private SelectPart selectPart;

    /**
     * Creates new InCondition object
     */
    public InCondition() {
    }

    /**
     * Returns the tested expression.
     *
     * @return The tested expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the tested expression.
     *
     * @param expression The tested expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns whether the test is NOT IN.
     *
     * @return NOT flag
     */
    public boolean isNot() {
        return not;
    }

    /**
     * Sets whether the test is NOT IN.
     *
     * @param not NOT flag
     */
    public void setNot(boolean not) {
        this.not = not;
    }

    /**
     * Returns the List of values.
     *
     * @return List of Expression objects
     */
    public List<Expression> getExpressionList() {
        return expressionList;
    }

    /**
     * Sets the List of values.
     *
     * @param expressionList List of Expression objects
     */
    public void setExpressionList(List<Expression> expressionList) {
        this.expressionList = expressionList;
    }

    /**
     * Returns the subquery.
     *
     * @return The subquery or null
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the subquery.
     *
     * @param selectPart The subquery
     */
    public void setSelectPart(SelectPart selectPart) {
        // When set, the subquery takes precedence and the value list is not printed.
        this.selectPart = selectPart;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The tested expression is boxed, so a multiline expression keeps its own column before
        // IN.
        message.appendBox(expression);
        if (not) {
            message.append(" NOT IN ");
        } else {
            message.append(" IN ");
        }
        // The subquery decides the form, because the value list is null when there is one.
        if (selectPart != null) {
            // appendParen supplies the parentheses, giving "t0.id IN (SELECT ...)".
            message.appendParen(selectPart);
        } else {
            // The value list prints inside literal parentheses, so an empty list gives "IN ()".
            message.append("(");
            // With no subquery the value list must not be null, since its size is read here.
            for (int i = 0; i < expressionList.size(); i++) {
                if (i != 0) {
                    // Values are separated by ", ", so two values under NOT give "t0.id NOT IN (1,
                    // 2)".
                    message.append(", ");
                }
                message.appendBox(expressionList.get(i));
            }
            message.append(")");
        }
    }

}
