package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * One WHEN ... THEN ... branch of a CASE expression.
 */
public class WhenClause extends AbstractSqlNode implements SqlNode {
    /**
     * Condition for when
     */
    private Condition whenCondition;

    /**
     * Expression for then
     */
    private Expression thenExpression;

    /**
     * Creates new WhenClause object
     */
    public WhenClause() {
    }

    /**
     * Creates new WhenClause object
     *
     * @param whenCondition Condition for when
     * @param thenExpression Expression for then
     */
    public WhenClause(Condition whenCondition, Expression thenExpression) {
        // The arguments are assigned in the reverse order of the parameters, which has no effect
        // since the two fields are independent.
        this.thenExpression = thenExpression;
        this.whenCondition = whenCondition;
    }

    /**
     * Returns when condition.
     *
     * @return when condition
     */
    public Condition getWhenCondition() {
        return whenCondition;
    }

    /**
     * Sets when condition.
     *
     * @param whenCondition when condition
     */
    public void setWhenCondition(Condition whenCondition) {
        this.whenCondition = whenCondition;
    }

    /**
     * Returns then expression.
     *
     * @return then expression
     */
    public Expression getThenExpression() {
        return thenExpression;
    }

    /**
     * Sets then expression.
     *
     * @param thenExpression then expression
     */
    public void setThenExpression(Expression thenExpression) {
        this.thenExpression = thenExpression;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The spaces inside the literals separate the keywords from the boxed operands, for
        // example "WHEN a = 1 THEN 'x'".
        message.append("WHEN ");
        message.appendBox(whenCondition);
        message.append(" THEN ");
        message.appendBox(thenExpression);
    }
    
}
