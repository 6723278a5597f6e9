package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A membership test: expression [not] in (list), in (subquery) or in #macro(...). Exactly one of the
 * list, the subquery and the macro is set.
 */
public class InCondition extends AbstractDqlNode implements Condition {
    /**
     * The tested expression
     */
    private Expression expression;

    /**
     * Whether NOT was written
     */
    private boolean not;

    /**
     * The list of values, or null when a subquery or a macro is used
     */
    @OptionalField(alternative = {"selectPart", "macro"})
    private List<Expression> expressionList;

    /**
     * The subquery, or null
     */
    @OptionalField
    private SelectPart selectPart;

    /**
     * The macro, or null; the macro preprocessor replaces it by the list
     */
    @OptionalField
    private Macro macro;

    /**
     * Creates new InCondition object
     */
    public InCondition() {
    }

    /**
     * Creates new InCondition object
     *
     * @param expression the tested expression
     * @param not true for NOT IN
     * @param expressionList the list of values
     */
    public InCondition(Expression expression, boolean not, List<Expression> expressionList) {
        // This constructor sets only the list form, leaving the subquery and the macro null.
        this.expression = expression;
        this.not = not;
        this.expressionList = expressionList;
    }

    /**
     * Returns the tested expression.
     *
     * @return the tested expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the tested expression.
     *
     * @param expression the tested expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns whether NOT was written.
     *
     * @return true for NOT IN
     */
    public boolean isNot() {
        return not;
    }

    /**
     * Sets whether NOT was written.
     *
     * @param not true for NOT IN
     */
    public void setNot(boolean not) {
        this.not = not;
    }

    /**
     * Returns the list of values.
     *
     * @return List of values or null
     */
    public List<Expression> getExpressionList() {
        return expressionList;
    }

    /**
     * Sets the list of values.
     *
     * @param expressionList List of values
     */
    public void setExpressionList(List<Expression> expressionList) {
        this.expressionList = expressionList;
    }

    /**
     * Adds a value to the list.
     *
     * @param expression value to add
     */
    public void addExpression(Expression expression) {
        // Creates the list on first use, because the field starts null when a subquery or macro is
        // used. Callers must not also set a subquery or macro, since exactly one form is allowed.
        if (expressionList == null) {
            expressionList = new ArrayList<Expression>();
        }
        expressionList.add(expression);
    }

    /**
     * Returns the subquery.
     *
     * @return the subquery or null
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the subquery.
     *
     * @param selectPart the subquery
     */
    public void setSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    /**
     * Returns the macro.
     *
     * @return the macro or null
     */
    public Macro getMacro() {
        return macro;
    }

    /**
     * Sets the macro.
     *
     * @param macro the macro
     */
    public void setMacro(Macro macro) {
        this.macro = macro;
    }

    public String toString() {
        // NOT goes between the expression and IN, as in "x not in (1, 2)"; the tested expression
        // is not bracketed.
        String prefix = expression + (not ? " not in " : " in ");
        // The macro is checked before the subquery, then the list. If several are set, only the
        // first found is printed; a macro prints without extra parentheses because it has its own.
        if (macro != null) {
            return prefix + macro;
        } else if (selectPart != null) {
            return prefix + "(" + selectPart + ")";
        }
        // Reached when neither a macro nor a subquery is set, so the list form is printed.
        return prefix + "(" + list(expressionList) + ")";
    }
}
