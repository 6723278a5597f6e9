package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A searched CASE expression: WHEN clauses in order and an optional ELSE.
 */
public class CaseExpression extends AbstractSqlNode implements Expression {
    /**
     * List of when clauses
     */
    private List<WhenClause> whenClauses = new ArrayList<WhenClause>();

    /**
     * Expression for else, may be null
     */
    private Expression elseExpression;

    /**
     * Creates new CaseExpression object
     */
    public CaseExpression() {
    }

    /**
     * Returns the List of when clauses.
     *
     * @return List of WhenClause objects
     */
    public List<WhenClause> getWhenClauses() {
        return whenClauses;
    }

    /**
     * Sets the List of when clauses.
     *
     * @param whenClauses List of WhenClause objects
     */
    public void setWhenClauses(List<WhenClause> whenClauses) {
        // Keeps the caller's list itself, so later changes to that list show in the printed CASE.
        this.whenClauses = whenClauses;
    }

    /**
     * Adds WhenClause to when clauses list
     *
     * @param whenClause when clause to add
     */
    public void addWhenClause(WhenClause whenClause) {
        // Recreates the list when setWhenClauses(null) left it null.
        if (whenClauses == null) {
            whenClauses = new ArrayList<WhenClause>();
        }
        whenClauses.add(whenClause);
    }

    /**
     * Returns else expression.
     *
     * @return else expression or null
     */
    public Expression getElseExpression() {
        return elseExpression;
    }

    /**
     * Sets else expression.
     *
     * @param elseExpression else expression
     */
    public void setElseExpression(Expression elseExpression) {
        this.elseExpression = elseExpression;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // Gives "CASE WHEN a = 1 THEN 'x' ELSE 'y' END"; ELSE is omitted when null.
        message.append("CASE");
        // A null list prints no WHEN clause at all.
        if (whenClauses != null) {
            for (WhenClause whenClause : whenClauses) {
                // A space goes before each clause, so a WHEN clause must not start its own text
                // with one.
                message.append(" ");
                message.appendBox(whenClause);
            }
        }
        if (elseExpression != null) {
            message.append(" ELSE ");
            message.appendBox(elseExpression);
        }
        // END is printed even when there is no WHEN and no ELSE, giving "CASE END".
        message.append(" END");
    }

}
