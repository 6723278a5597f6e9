package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * A select part printed in parentheses, so that it groups inside a SubselectCouple, for example "A
 * UNION (B EXCEPT C)".
 */
public class WrappedSelectPart extends AbstractSqlNode implements SelectPart {
    /**
     * The real implementation of the select part
     */
    private SelectPart selectPart;

    /**
     * Creates new WrappedSelectPart object
     */
    public WrappedSelectPart() {
    }

    /**
     * Creates new WrappedSelectPart object
     * 
     * @param selectPart The real implementation of the select part
     */
    public WrappedSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    /**
     * Returns the real implementation of the select part.
     * 
     * @return The real implementation of the select part
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the real implementation of the select part.
     * 
     * @param selectPart The real implementation of the select part
     */
    public void setSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    /**
     * The parentheses force the inner part to be evaluated as one unit.
     */
    public void toString(SqlStringBuilder message) {
        message.appendParen(selectPart);
    }

}
