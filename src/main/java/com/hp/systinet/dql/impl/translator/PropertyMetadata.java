package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.sql.model.ColumnAlias;
import com.hp.systinet.dql.sql.model.Expression;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

import java.util.List;

/**
 * Metadata about local properties.
 *
 */
class PropertyMetadata implements Cloneable {

    /**
     * Id of the artifact in repository.
     */
    private String artifactId;
    /**
     * The name of the property or artifact type.
     */
    private String propertyName;

    /**
     * The list reference is kept as given and shared with clones.
     */
    private List<String> subPropertyNames;

    /**
     * External name as a string.  This can by for example property name like "name or "commonName.ownerRole".
     */
    private String externalName;

    /**
     * External name as a string, prepared for serialization into SQL.
     */
    private String externalSqlName;

    /**
     * Indicates whether this property is multivalued or not.
     */
    private boolean multiValue;

    /**
     * Descriptor of the artifact to which this property belongs to.
     */
    private ArtifactDescriptor artifactDescriptor;

    /**
     * Descriptor of the found property.
     */
    private PropertyDescriptor propertyDescriptor;

    /**
     * Descriptor of the found property. This is used when multivalued properties have
     * predefined structure and type of the property. Therefore what we're searching for here
     * is its subproperty.
     */
    private SubPropertyDescriptor subPropertyDescriptor;

    /**
     * Expression used in SQL for the translated property.
     */
    private Expression sqlExpression;

    /**
     * Assigned column alias.
     */
    private ColumnAlias columnAlias;

    /**
     * Assigned table alias.
     */
    private TableAlias tableAlias;

    /**
     * Artifact metadata where the property belongs to.
     */
    private ArtifactMetadata artifactMetadata;

    /**
     * Holder for properties of peers.
     */
    private FixedPropertyMetadata fixedPropertyMetadata;

    /**
     * Join fragment of this peer if it has been built already.
     */
    private JoinFragment subselectJoinFragment;

    /**
     * This property is a clone of certain types of subselect. We have to know of which one.
     */
    private PropertyMetadata peerPropertyMetadata;

    /**
     * This is shared with clones by reference, like the other fields.
     */
    private RelationMetadata relationMetadata;

    /**
     * @return Expression used in SQL for the translated property.
     */
    public Expression getSqlExpression() {
        return sqlExpression;
    }

    /**
     * @param sqlExpression Expression used in SQL for the translated property.
     */
    public void setSqlExpression(Expression sqlExpression) {
        this.sqlExpression = sqlExpression;
    }

    /**
     * @return Descriptor of the artifact to which this property belongs to.
     */
    public ArtifactDescriptor getArtifactDescriptor() {
        return artifactDescriptor;
    }

    /**
     * @param artifactDescriptor Descriptor of the artifact to which this property belongs to.
     */
    public void setArtifactDescriptor(ArtifactDescriptor artifactDescriptor) {
        this.artifactDescriptor = artifactDescriptor;
    }

    /**
     * @return Descriptor of the found property.
     */
    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    /**
     * @param propertyDescriptor Descriptor of the found property.
     */
    public void setPropertyDescriptor(PropertyDescriptor propertyDescriptor) {
        this.propertyDescriptor = propertyDescriptor;
    }

    /**
     * @return the name of the property or artifact type.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName the name of the property or artifact type.
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * @return Assigned column alias.
     */
    public ColumnAlias getColumnAlias() {
        return columnAlias;
    }

    /**
     * @param columnAlias Assigned column alias.
     */
    public void setColumnAlias(ColumnAlias columnAlias) {
        this.columnAlias = columnAlias;
    }

    /**
     * @return External name as a string.
     */
    public String getExternalName() {
        return externalName;
    }

    /**
     * @param externalName External name as a string.
     */
    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    /**
     * @return Id of the artifact in repository.
     */
    public String getArtifactId() {
        return artifactId;
    }

    /**
     * @param artifactId Id of the artifact in repository.
     */
    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    /**
     * @param tableAlias Assigned table alias.
     */
    public void setTableAlias(TableAlias tableAlias) {
        this.tableAlias = tableAlias;
    }

    /**
     * @return Assigned table alias.
     */
    public TableAlias getTableAlias() {
        return tableAlias;
    }

    /**
     * @param multiValue True in case this property is multivalued. False otherwise.
     */
    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    /**
     * @return True in case this property is multivalued. False otherwise.
     */
    public boolean isMultiValue() {
        return multiValue;
    }

    /**
     * @param subPropertyDescriptor Descriptor of the subproperty.
     */
    public void setSubPropertyDescriptor(SubPropertyDescriptor subPropertyDescriptor) {
        this.subPropertyDescriptor = subPropertyDescriptor;
    }

    /**
     * @return Descriptor of the subproperty.
     */
    public SubPropertyDescriptor getSubPropertyDescriptor() {
        return subPropertyDescriptor;
    }

    public void setSubPropertyNames(List<String> subPropertyNames) {
        this.subPropertyNames = subPropertyNames;
    }

    public List<String> getSubPropertyNames() {
        return subPropertyNames;
    }

    /**
     * Set the artifact metadata where the property belongs to.
     *
     * @param artifactMetadata The artifact metadata where the property belongs to.
     */
    public void setArtifactMetadata(ArtifactMetadata artifactMetadata) {
        this.artifactMetadata = artifactMetadata;
    }

    /**
     * Get the artifact metadata where the property belongs to.
     *
     * @return The artifact metadata where the property belongs to.
     */
    public ArtifactMetadata getArtifactMetadata() {
        return artifactMetadata;
    }

    public void setFixedPropertyMetadata(FixedPropertyMetadata fixedPropertyMetadata) {
        this.fixedPropertyMetadata = fixedPropertyMetadata;
    }

    public FixedPropertyMetadata getFixedPropertyMetadata() {
        return fixedPropertyMetadata;
    }

    public void setSubselectJoinFragment(JoinFragment subselectJoinFragment) {
        this.subselectJoinFragment = subselectJoinFragment;
    }

    public JoinFragment getSubselectJoinFragment() {
        return subselectJoinFragment;
    }

    public void setPeerPropertyMetadata(PropertyMetadata peerPropertyMetadata) {
        this.peerPropertyMetadata = peerPropertyMetadata;
    }

    public PropertyMetadata getPeerPropertyMetadata() {
        return peerPropertyMetadata;
    }

    /**
     * Clones this instance, but field-by-field.
     *
     * @return clone instance of this property metadata
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already makes a field-by-field shallow copy, so the assignments below just
        // repeat it.
        PropertyMetadata pm = (PropertyMetadata) super.clone();

        //fields are copied by reference, no deep cloning is done

        pm.artifactId = artifactId;
        pm.propertyName = propertyName;
        // The clone and the original share this list, so changing it through one changes the
        // other.
        pm.subPropertyNames = subPropertyNames;
        pm.externalName = externalName;
        pm.externalSqlName = externalSqlName;
        pm.multiValue = multiValue;

        pm.artifactDescriptor = artifactDescriptor;
        pm.propertyDescriptor = propertyDescriptor;
        pm.subPropertyDescriptor = subPropertyDescriptor;
        pm.sqlExpression = sqlExpression;
        pm.columnAlias = columnAlias;
        pm.tableAlias = tableAlias;
        pm.artifactMetadata = artifactMetadata;
        pm.fixedPropertyMetadata = fixedPropertyMetadata;
        // The same JoinFragment instance is shared, so appending to it from a clone affects the
        // original.
        pm.subselectJoinFragment = subselectJoinFragment;
        // The peer reference is not followed; the clone points at the same peer instance.
        pm.peerPropertyMetadata = peerPropertyMetadata;
        pm.relationMetadata = relationMetadata;

        return pm;
    }

    public void setExternalSqlName(String externalSqlName) {
        this.externalSqlName = externalSqlName;
    }

    public String getExternalSqlName() {
        return externalSqlName;
    }

    public RelationMetadata getRelationMetadata() {
        return relationMetadata;
    }

    public void setRelationMetadata(RelationMetadata relationMetadata) {
        this.relationMetadata = relationMetadata;
    }

}
