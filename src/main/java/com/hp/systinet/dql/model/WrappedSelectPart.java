package com.hp.systinet.dql.model;

/**
 * A select part in parentheses.
 */
public class WrappedSelectPart extends AbstractDqlNode implements SelectPart {
    /**
     * The wrapped select part
     */
    private SelectPart selectPart;

    /**
     * Creates new WrappedSelectPart object
     */
    public WrappedSelectPart() {
    }

    /**
     * Returns the wrapped select part.
     *
     * @return the wrapped select part
     */
    public SelectPart getSelectPart() {
        return selectPart;
    }

    /**
     * Sets the wrapped select part.
     *
     * @param selectPart the wrapped select part
     */
    public void setSelectPart(SelectPart selectPart) {
        this.selectPart = selectPart;
    }

    public String toString() {
        // Always parenthesised, so the grouping of set operators that was written survives
        // printing.
        return "(" + selectPart + ")";
    }
}
