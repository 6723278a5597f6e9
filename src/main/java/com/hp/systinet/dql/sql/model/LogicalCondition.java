package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND or OR, each one after the first on its own line.
 */
public class LogicalCondition extends AbstractSqlNode implements Condition {
    /**
     * The logical operator
     */
    public enum Operator {
        AND, OR
    }

    /**
     * The operator joining the conditions
     */
    private Operator operator;

    /**
     * List of joined conditions
     */
    private List<Condition> conditions = new ArrayList<Condition>();

    /**
     * Creates new LogicalCondition object
     */
    public LogicalCondition() {
    }

    /**
     * Creates new LogicalCondition object
     *
     * @param operator The operator joining the conditions
     * @param conditions Conditions to join, may be none
     */
    public LogicalCondition(Operator operator, Condition... conditions) {
        // The given conditions are copied into this object's own list, so later changes to the
        // array are not seen. Passing no conditions leaves the list empty, and an empty list
        // prints nothing.
        this.operator = operator;
        for (Condition condition : conditions) {
            this.conditions.add(condition);
        }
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
     * Returns the List of joined conditions. The list is live, changes to it change the condition.
     *
     * @return List of Condition objects
     */
    public List<Condition> getConditions() {
        return conditions;
    }

    /**
     * Sets the List of joined conditions.
     *
     * @param conditions List of Condition objects
     */
    public void setConditions(List<Condition> conditions) {
        // The list is stored as given, not copied, and may be null. The add methods then start a
        // new list, but printing needs a non-null list.
        this.conditions = conditions;
    }

    /**
     * Adds Condition to conditions list
     *
     * @param condition condition to add
     */
    public void addCondition(Condition condition) {
        if (conditions == null) {
            conditions = new ArrayList<Condition>();
        }
        conditions.add(condition);
    }

    /**
     * Adds all the given conditions to conditions list
     *
     * @param conditions conditions to add
     */
    public void addConditions(List<Condition> conditions) {
        if (this.conditions == null) {
            this.conditions = new ArrayList<Condition>();
        }
        this.conditions.addAll(conditions);
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Gives "a = 1" / "AND (b = 2" / "     OR c = 3)": a child joined by another operator is
        // parenthesised, so an OR inside an AND keeps its meaning. One child prints alone.
        for (int i = 0; i < conditions.size(); i++) {
            Condition condition = conditions.get(i);
            if (i != 0) {
                message.newline();
                // Any operator other than OR, including null, prints as AND.
                message.append(operator == Operator.OR ? "OR " : "AND ");
            }
            // A child with the same operator is not parenthesised, because a AND (b AND c) means
            // the same as a AND b AND c.
            if ((condition instanceof LogicalCondition)
                    && (((LogicalCondition) condition).getOperator() != operator)) {
                message.appendParen(condition);
            } else {
                message.appendBox(condition);
            }
        }
    }

}
