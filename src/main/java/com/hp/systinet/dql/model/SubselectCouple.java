package com.hp.systinet.dql.model;

/**
 * Two select parts joined by a set operator. Chains nest to the left: ((s1 UNION s2) UNION s3).
 */
public class SubselectCouple extends AbstractDqlNode implements SelectPart {
    /**
     * The set operator
     */
    public enum Operator {
        UNION, UNION_ALL, INTERSECT, EXCEPT
    }

    /**
     * Set operator
     */
    private Operator operator;

    /**
     * The left select part
     */
    private SelectPart selectPart1;

    /**
     * The right select part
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
     * @param selectPart1 The left select part
     * @param selectPart2 The right select part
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
     * Returns the left select part.
     *
     * @return The left select part
     */
    public SelectPart getSelectPart1() {
        return selectPart1;
    }

    /**
     * Sets the left select part.
     *
     * @param selectPart1 The left select part
     */
    public void setSelectPart1(SelectPart selectPart1) {
        this.selectPart1 = selectPart1;
    }

    /**
     * Returns the right select part.
     *
     * @return The right select part
     */
    public SelectPart getSelectPart2() {
        return selectPart2;
    }

    /**
     * Sets the right select part.
     *
     * @param selectPart2 The right select part
     */
    public void setSelectPart2(SelectPart selectPart2) {
        this.selectPart2 = selectPart2;
    }

    /**
     * Prints "part1 operator part2"; a couple on the right prints in parentheses, since the set
     * operators associate to the left.
     */
    public String toString() {
        // Stays null when no operator is set, and then prints as "null" between the parts.
        String keyword = null;
        if (operator != null) {
            // Each constant maps to its keyword; UNION_ALL prints as the two words "union all".
            switch (operator) {
                case UNION:
                    keyword = "union";
                    break;
                case UNION_ALL:
                    keyword = "union all";
                    break;
                case INTERSECT:
                    keyword = "intersect";
                    break;
                case EXCEPT:
                    keyword = "except";
                    break;
            }
        }
        // Only a right-hand couple is parenthesised. Because chains nest to the left, a couple on
        // the right is a grouping that was written explicitly, e.g. s1 union (s2 except s3). A
        // left couple prints bare, since "s1 union s2 except s3" already groups to the left.
        String right = (selectPart2 instanceof SubselectCouple) ? "(" + selectPart2 + ")" : String.valueOf(selectPart2);
        // String concatenation prints a null part as "null".
        return selectPart1 + " " + keyword + " " + right;
    }
}
