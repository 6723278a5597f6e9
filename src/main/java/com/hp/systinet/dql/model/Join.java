package com.hp.systinet.dql.model;

/**
 * A join in the FROM list: [inner|left] join ref [using path] [on condition]. It follows the items it
 * joins in the same flat list.
 */
public class Join extends AbstractDqlNode implements FromItem {
    /**
     * Join direction
     */
    public enum Direction {
        /**
         * Null direction is a plain "join" and is printed as such, not as "inner join".
         */
        INNER, LEFT
    }

    /**
     * Join direction; null when only JOIN was written, which is an inner join
     */
    @OptionalField
    private Direction direction;

    /**
     * The joined artifact or subquery
     */
    private AliasedRef ref;

    /**
     * The relationship property of USING, or null
     */
    @OptionalField
    private PropertyRef usingPropertyRef;

    /**
     * The ON condition, or null
     */
    @OptionalField
    private Condition onCondition;

    /**
     * Creates new Join object
     */
    public Join() {
    }

    /**
     * Returns the join direction.
     *
     * @return join direction or null
     */
    public Direction getDirection() {
        return direction;
    }

    /**
     * Sets the join direction.
     *
     * @param direction join direction or null
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Returns the joined artifact or subquery.
     *
     * @return the joined reference
     */
    public AliasedRef getRef() {
        return ref;
    }

    /**
     * Sets the joined artifact or subquery.
     *
     * @param ref the joined reference
     */
    public void setRef(AliasedRef ref) {
        this.ref = ref;
    }

    /**
     * Returns the USING property.
     *
     * @return the USING property or null
     */
    public PropertyRef getUsingPropertyRef() {
        return usingPropertyRef;
    }

    /**
     * Sets the USING property.
     *
     * @param usingPropertyRef the USING property or null
     */
    public void setUsingPropertyRef(PropertyRef usingPropertyRef) {
        this.usingPropertyRef = usingPropertyRef;
    }

    /**
     * Returns the ON condition.
     *
     * @return the ON condition or null
     */
    public Condition getOnCondition() {
        return onCondition;
    }

    /**
     * Sets the ON condition.
     *
     * @param onCondition the ON condition or null
     */
    public void setOnCondition(Condition onCondition) {
        this.onCondition = onCondition;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        // A null direction adds no keyword, so a plain "join" prints back unchanged rather than
        // becoming "inner join".
        if (direction == Direction.INNER) {
            result.append("inner ");
        } else if (direction == Direction.LEFT) {
            result.append("left ");
        }
        // The ref prints through its own toString, so an artifact ref brings its alias and
        // bracketed modifiers.
        result.append("join ").append(ref);
        // USING is printed before ON, and either or both may be absent.
        if (usingPropertyRef != null) {
            result.append(" using ").append(usingPropertyRef);
        }
        if (onCondition != null) {
            result.append(" on ").append(onCondition);
        }
        return result.toString();
    }
}
