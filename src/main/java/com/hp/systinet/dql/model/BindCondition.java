package com.hp.systinet.dql.model;

/**
 * Binds a relationship property to a target artifact: bind(path[, target]). Outside ON the target is
 * required; in ON a missing target is taken from the joined artifacts.
 */
public class BindCondition extends AbstractDqlNode implements Condition {
    /**
     * The relationship property
     */
    private PropertyRef propertyRef;

    /**
     * The target artifact id or alias, or null
     */
    @OptionalField
    private String targetArtifact;

    /**
     * Creates new BindCondition object
     */
    public BindCondition() {
    }

    /**
     * Returns the relationship property.
     *
     * @return the relationship property
     */
    public PropertyRef getPropertyRef() {
        return propertyRef;
    }

    /**
     * Sets the relationship property.
     *
     * @param propertyRef the relationship property
     */
    public void setPropertyRef(PropertyRef propertyRef) {
        this.propertyRef = propertyRef;
    }

    /**
     * Returns the target artifact.
     *
     * @return the target artifact id or alias, or null
     */
    public String getTargetArtifact() {
        return targetArtifact;
    }

    /**
     * Sets the target artifact.
     *
     * @param targetArtifact the target artifact id or alias, or null
     */
    public void setTargetArtifact(String targetArtifact) {
        this.targetArtifact = targetArtifact;
    }

    /**
     * Without a target the comma is dropped, giving "bind(path)". With a target, the target goes
     * through identifier() like any alias.
     */
    public String toString() {
        return "bind(" + propertyRef + (targetArtifact == null ? "" : ", " + identifier(targetArtifact)) + ")";
    }
}
