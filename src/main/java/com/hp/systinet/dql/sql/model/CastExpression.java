package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * An expression converted to an SQL type with CAST.
 */
public class CastExpression extends AbstractSqlNode implements Expression {
    /**
     * The converted expression
     */
    private Expression expression;

    /**
     * The target SQL type, for example "VARCHAR(1)"
     */
    private String sqlType;

    /**
     * Creates new CastExpression object
     *
     * @param expression The converted expression
     * @param sqlType The target SQL type
     */
    public CastExpression(Expression expression, String sqlType) {
        this.expression = expression;
        this.sqlType = sqlType;
    }

    /**
     * Returns the converted expression.
     *
     * @return The converted expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets the converted expression.
     *
     * @param expression The converted expression
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Returns the target SQL type.
     *
     * @return The target SQL type
     */
    public String getSqlType() {
        return sqlType;
    }

    /**
     * Sets the target SQL type.
     *
     * @param sqlType The target SQL type
     */
    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }

    /**
     * Prints query to string buffer, query box MUST NOT be on the beginning of the line.
     *
     * @param message Target string builder
     */
    public void toString(SqlStringBuilder message) {
        message.append("CAST(");
        // Boxed so that a multiline operand continues at the column after "CAST(".
        message.appendBox(expression);
        message.append(" AS ");
        // The type is printed as raw text, not quoted, so "VARCHAR(1)" gives "CAST(t0.x AS
        // VARCHAR(1))".
        message.append(sqlType);
        message.append(")");
    }

}
