package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A searched CASE: case when condition then expression ... [else expression] end.
 */
public class CaseExpression extends AbstractDqlNode implements Expression {
    /**
     * The WHEN ... THEN ... branches
     */
    private List<WhenClause> whenClauses = new ArrayList<WhenClause>();

    /**
     * The ELSE expression, or null
     */
    @OptionalField
    private Expression elseExpression;

    /**
     * Creates new CaseExpression object
     */
    public CaseExpression() {
    }

    /**
     * Returns the branches.
     *
     * @return List of WhenClause objects
     */
    public List<WhenClause> getWhenClauses() {
        // Returns the live list; branches are printed in list order, which is the order they are
        // tested.
        return whenClauses;
    }

    /**
     * Adds a branch.
     *
     * @param whenClause branch to add
     */
    public void addWhenClause(WhenClause whenClause) {
        // Recreates the list if it was nulled, so adding never fails.
        if (whenClauses == null) {
            whenClauses = new ArrayList<WhenClause>();
        }
        whenClauses.add(whenClause);
    }

    /**
     * Returns the ELSE expression.
     *
     * @return the ELSE expression or null
     */
    public Expression getElseExpression() {
        return elseExpression;
    }

    /**
     * Sets the ELSE expression.
     *
     * @param elseExpression the ELSE expression or null
     */
    public void setElseExpression(Expression elseExpression) {
        this.elseExpression = elseExpression;
    }

    public String toString() {
        StringBuilder result = new StringBuilder("case");
        // With no branches this prints "case end", and "case else x end" when only ELSE is set.
        if (whenClauses != null) {
            for (WhenClause whenClause : whenClauses) {
                result.append(" ").append(whenClause);
            }
        }
        if (elseExpression != null) {
            result.append(" else ").append(elseExpression);
        }
        return result.append(" end").toString();
    }
}
