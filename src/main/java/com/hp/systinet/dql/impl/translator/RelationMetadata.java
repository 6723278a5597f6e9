package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.sql.model.TableAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of relation.
 *
 */
public class RelationMetadata {

    /**
     * One property will be used if compile-time bound property is used:
     * <p/>
     * ... as relationAlias and relationAlias.property = x
     * <pre>
     *      ^--- this is the property
     * </pre>
     * <p/>
     * Or there could be several properties, used on multiple dimension levels:
     * <p/>
     * .. as relation1.relation2 and relation2.property = x
     * <pre>
     *      ^-----------------------------------^
     * </pre>
     */
    List<PropertyRef> properties;

    /**
     * Artifact that relation is connected to
     */
    ArtifactMetadata sourceArtifact;

    /**
     * Artifact that relation points to
     */
    ArtifactMetadata targetArtifact;

    /**
     * Metadata of the artifact where relation is in use. Can be the same as <tt>sourceArtifact</tt> but for recursive
     * relation it is changed
     * <p/>
     * Example of recursion:
     * <p/>
     * <pre>from Service s
     * localize s.relationship r
     * where r.destination.type == Resource
     * </pre>
     */
    ArtifactMetadata currentArtifact;

    /**
     * A single table join fragment in the beginning. This join fragment will be appended in to the current join
     * fragment if some property is accessed on the relation with no following properties, e.g.
     * <p/>
     * <pre>
     * from Service s
     * localizing s.relationship r
     * where r is not null
     * </pre>
     * <p/>
     * NOTE that in the example above, relation table will be added twice - once here and once directly from the
     * translation of the property reference of this example. Therefore adding of from items to current join fragment
     * should be done with utmost care.
     */
    JoinFragment joinFragment;

    /**
     * Held for multistep relation processing.
     */
    PropertyLocalMetadata boundProperty;

    /**
     * Table alias with a table corresponding to this relation.
     */
    TableAlias relationTableAlias;

    public List<PropertyRef> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyRef> properties) {
        this.properties = properties;
    }

    /**
     * The list is created on first use, so getProperties returns null until a property is added or
     * set.
     */
    public void addProperty(PropertyRef propertyRef) {
        if (properties == null) {
            properties = new ArrayList<PropertyRef>();
        }
        properties.add(propertyRef);
    }

    public ArtifactMetadata getSourceArtifact() {
        return sourceArtifact;
    }

    public void setSourceArtifact(ArtifactMetadata sourceArtifact) {
        this.sourceArtifact = sourceArtifact;
    }

    public ArtifactMetadata getTargetArtifact() {
        return targetArtifact;
    }

    public void setTargetArtifact(ArtifactMetadata targetArtifact) {
        this.targetArtifact = targetArtifact;
    }

    public JoinFragment getJoinFragment() {
        return joinFragment;
    }

    public void setJoinFragment(JoinFragment joinFragment) {
        // This fragment may hold the relation table that a property translation also adds, so
        // appending both puts that table in the from part twice.
        this.joinFragment = joinFragment;
    }

    public PropertyLocalMetadata getBoundProperty() {
        return boundProperty;
    }

    public void setBoundProperty(PropertyLocalMetadata boundProperty) {
        this.boundProperty = boundProperty;
    }

    public TableAlias getRelationTableAlias() {
        return relationTableAlias;
    }

    public void setRelationTableAlias(TableAlias relationTableAlias) {
        this.relationTableAlias = relationTableAlias;
    }

    /**
     * Contains the metadata of the current artifact (before possible rebinding of source/target artifies.
     *
     * @param currentArtifactMetadata
     */
    public void setCurrentArtifact(ArtifactMetadata currentArtifactMetadata) {
        // This keeps the artifact in use before source or target are rebound, as happens for
        // recursive relations.
        this.currentArtifact = currentArtifactMetadata;
    }

    public ArtifactMetadata getCurrentArtifact() {
        return currentArtifact;
    }
}
