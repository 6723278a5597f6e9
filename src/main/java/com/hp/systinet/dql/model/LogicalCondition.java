package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An n-ary AND or OR of conditions.
 */
public class LogicalCondition extends AbstractDqlNode implements Condition {
    /**
     * The logical operator
     */
    public enum Operator {
        /**
         * Only AND is tested for in toString; any other operator, null included, prints as OR at
         * the weaker strength.
         */
        AND, OR
    }

    /**
     * The operator
     */
    private Operator operator;

    /**
     * The operands
     */
    private List<Condition> conditions = new ArrayList<Condition>();

    /**
     * Creates new LogicalCondition object
     */
    public LogicalCondition() {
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
     * Returns the operands.
     *
     * @return List of conditions
     */
    public List<Condition> getConditions() {
        return conditions;
    }

    /**
     * Adds an operand.
     *
     * @param condition operand to add
     */
    public void addCondition(Condition condition) {
        if (conditions == null) {
            conditions = new ArrayList<Condition>();
        }
        conditions.add(condition);
    }

    /**
     * Prints the operands joined by the operator; an operand that binds as weakly as the operator
     * or weaker is put in parentheses.
     */
    public String toString() {
        // OR binds at 1 and AND at 2, and NotCondition uses 3. Each operand is checked against one
        // level above, so in "a and (b or c)" the OR keeps its parentheses.
        int strength = (operator == Operator.AND) ? 2 : 1;
        String keyword = (operator == Operator.AND) ? " and " : " or ";
        StringBuilder result = new StringBuilder();
        // A null or empty list prints as an empty string, and a single operand prints without a
        // keyword.
        if (conditions != null) {
            for (int i = 0; i < conditions.size(); i++) {
                if (i != 0) {
                    result.append(keyword);
                }
                // Nested operands of the same operator are also bracketed, giving "a and (b and
                // c)" rather than a flattened list.
                result.append(operand(conditions.get(i), strength + 1));
            }
        }
        return result.toString();
    }
}
