package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A test whether a subquery returns any row: "EXISTS (...)".
 */
public class ExistsCondition extends AbstractSqlNode implements Condition {
    /**
     * The subquery
     */
    private SelectPart selectPart;

    /**
     * Creates new ExistsCondition object
     */
    public ExistsCondition() {
    }

    /**
     * Creates new ExistsCondition object
     *
     * @param selectPart The subquery
     */
    public ExistsCondition(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    /**
     * Returns the subquery.
     *
     * @return The subquery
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
        this.selectPart = selectPart;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        // The trailing space is printed first, so the parentheses from appendParen give "EXISTS
        // (SELECT ...)".
        message.append("EXISTS ");
        // The subquery must be set before printing; the no-argument constructor leaves it null.
        message.appendParen(selectPart);
    }

}
