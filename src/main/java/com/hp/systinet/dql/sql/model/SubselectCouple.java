package com.hp.systinet.dql.sql.model;

import com.hp.systinet.dql.sql.SqlStringBuilder;

/**
 * Two select parts joined by a set operator. Nesting couples inside couples builds chains such as
 * A UNION B EXCEPT C.
 */
public class SubselectCouple extends AbstractSqlNode implements SelectPart {
    /**
     * The set operator
     */
    public enum Operator {

        UNION, UNION_ALL, INTERSECT, EXCEPT, MINUS
    }

    /**
     * Set operator
     */
    private Operator operator;

    /**
     * The left subselect
     */
    private SelectPart selectPart1;

    /**
     * The right subselect
     */
    private SelectPart selectPart2;

    /**
     * Creates new SubselectCouple object
     */
    public SubselectCouple() {
    }

    /**
     * Creates new SubselectCouple object
     * 
     * @param operator Set Operator
     * @param selectPart1 The left subselect
     * @param selectPart2 The right subselect
     */
    public SubselectCouple(Operator operator, SelectPart selectPart1, SelectPart selectPart2) {
        this.operator = operator;
        this.selectPart1 = selectPart1;
        this.selectPart2 = selectPart2;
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
     * Returns the left subselect.
     * 
     * @return The left subselect
     */
    public SelectPart getSelectPart1() {
        return selectPart1;
    }

    /**
     * Sets the left subselect.
     * 
     * @param selectPart1 The left subselect
     */
    public void setSelectPart1(SelectPart selectPart1) {
        this.selectPart1 = selectPart1;
    }

    /**
     * Returns the right subselect.
     * 
     * @return The right subselect
     */
    public SelectPart getSelectPart2() {
        return selectPart2;
    }

    /**
     * Sets the right subselect.
     * 
     * @param selectPart2 The right subselect
     */
    public void setSelectPart2(SelectPart selectPart2) {
        this.selectPart2 = selectPart2;
    }

    /**
     * Each side is printed as an indented block, with the operator keyword between them.
     */
    public void toString(SqlStringBuilder message) {
        message.appendIndent(selectPart1);
        // A null operator prints the two parts with nothing between them.
        if (operator != null) {
            switch (operator) {
                case EXCEPT:
                    message.append("EXCEPT");
                    break;
                case INTERSECT:
                    message.append("INTERSECT");
                    break;
                case MINUS:
                    message.append("MINUS");
                    break;
                case UNION:
                    message.append("UNION");
                    break;
                // UNION_ALL needs its own case because the enum name contains an underscore, while
                // the SQL keyword has a space.
                case UNION_ALL:
                    message.append("UNION ALL");
                    break;
            }
        }
        message.appendIndent(selectPart2);
    }

}
