package com.hp.systinet.dql.model;

/**
 * A multi-valued property path fixed under an alias in FROM: fixed path alias. Later paths
 * alias.sub reuse the same join.
 */
public class FixedProperty extends AbstractDqlNode implements FromItem {
    /**
     * The multi-valued property path
     */
    private PropertyRef propertyRef;

    /**
     * Alias as written
     */
    private String alias;

    /**
     * Creates new FixedProperty object
     */
    public FixedProperty() {
    }

    /**
     * Returns the property path.
     *
     * @return the property path
     */
    public PropertyRef getPropertyRef() {
        return propertyRef;
    }

    /**
     * Sets the property path.
     *
     * @param propertyRef the property path
     */
    public void setPropertyRef(PropertyRef propertyRef) {
        this.propertyRef = propertyRef;
    }

    /**
     * Returns the alias.
     *
     * @return alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     *
     * @param alias alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The alias is required here: unlike ArtifactRef there is no null branch, so it is always
     * printed after the path.
     */
    public String toString() {
        // The path prints through PropertyRef.toString, and only the alias goes through
        // identifier().
        return "fixed " + propertyRef + " " + identifier(alias);
    }
}
