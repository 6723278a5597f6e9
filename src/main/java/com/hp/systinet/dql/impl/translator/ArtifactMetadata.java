/*
 * Holds the translation state of one artifact or subquery in a DQL query: its DQL source parts,
 * the resolved descriptor and table names, join fragments, key columns, revision settings and
 * relation metadata. Later translation steps fill and read this state through the setters and
 * through the live collections that the getters return. The three join fragments are built as a
 * chain when the instance is created, each passed the previous one as its first argument. Table
 * and relational aliases are derived from the artifact id plus per-instance counters, so repeated
 * calls on one instance give distinct aliases.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.Join;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains {@link ArtifactRef} and translated information about artifact
 */
class ArtifactMetadata {

    //DQL query part
    private ArtifactRef artifactRef;
    /**
     * Null until setJoin is called; neither constructor sets it.
     */
    private Join join;
    private List<PropertyRef> properties = new ArrayList<PropertyRef>();

    //data from DQL model
    private ArtifactDescriptor artifactDescriptor;
    /**
     * Filled by callers through getTableNames; generateTableAlias reads its size but never adds to
     * it.
     */
    private List<String> tableNames = new ArrayList<String>();

    //join fragments
    private JoinFragment mainJoinFragment = JoinFragmentFactory.createJoinFragment(null, this);
    /**
     * Created with the main fragment as its first argument, so it is chained after it.
     */
    private JoinFragment mainMultipropertyJoinFragment =
            JoinFragmentFactory.createJoinFragment(mainJoinFragment, this); // all main multi-props
    /**
     * Chained after the main multiproperty fragment.
     */
    private JoinFragment multipropertyJoinFragment =
            JoinFragmentFactory.createJoinFragment(mainMultipropertyJoinFragment, this); //current multiproperty
    /**
     * Keyed by a string chosen by callers; empty until they put entries through the getter.
     */
    private Map<String, JoinFragment> fixedPropertyJoinFragments = new HashMap<String, JoinFragment>();

    private ColumnRef primaryKey;
    private ColumnRef headRevisionPrimaryKey;
    private String artifactId;
    private SubqueryRef subqueryRef;
    private boolean nested;
    private PropertyMetadata revNumberPropertyMetadata;
    private boolean allRevisions;
    private Condition usingCondition;

    private Map<String, RelationMetadata> relationProperties = new HashMap<String, RelationMetadata>();
    private List<PropertyMetadata> associatedRelationalProperties = new ArrayList<PropertyMetadata>();

    private List<SelectContext> subContexts;

    /**
     * Constructor
     *
     * @param artifactRef artifact ref
     */
    ArtifactMetadata(ArtifactRef artifactRef) {
        this.artifactRef = artifactRef;
        // Only the ArtifactRef constructor resolves an id this way; for a subquery the id is
        // always its alias.
        resolveArtifactId(artifactRef);
    }

    /**
     * Constructor
     *
     * @param subqueryRef subquery ref
     */
    ArtifactMetadata(SubqueryRef subqueryRef) {
        this.subqueryRef = subqueryRef;
        // A subquery has no name to fall back on, so a null alias leaves artifactId null.
        artifactId = subqueryRef.getAlias();
    }

    /**
     * Resolve artifact alias or name
     *
     * @param artifactRef artifact ref
     */
    private void resolveArtifactId(ArtifactRef artifactRef) {
        artifactId = artifactRef.getAlias();
        // A missing alias falls back to the artifact name; for example a ref with name "service"
        // and no alias gets the id "service".
        if (artifactId == null) {
            artifactId = artifactRef.getName();
        }
    }


    public ArtifactRef getArtifactRef() {
        return artifactRef;
    }

    public void setArtifactRef(ArtifactRef artifactRef) {
        this.artifactRef = artifactRef;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }

    /**
     * The live list is returned, so callers add properties directly to it.
     */
    public List<PropertyRef> getProperties() {
        return properties;
    }

    public ArtifactDescriptor getArtifactDescriptor() {
        return artifactDescriptor;
    }

    public void setArtifactDescriptor(ArtifactDescriptor artifactDescriptor) {
        this.artifactDescriptor = artifactDescriptor;
    }

    public List<String> getTableNames() {
        return tableNames;
    }

    public JoinFragment getMainJoinFragment() {
        return mainJoinFragment;
    }

    public void setMainJoinFragment(JoinFragment mainJoinFragment) {
        this.mainJoinFragment = mainJoinFragment;
    }


    public JoinFragment getMainMultipropertyJoinFragment() {
        return mainMultipropertyJoinFragment;
    }

    public Map<String, JoinFragment> getFixedPropertyJoinFragments() {
        return fixedPropertyJoinFragments;
    }


    public JoinFragment getMultipropertyJoinFragment() {
        return multipropertyJoinFragment;
    }

    public ColumnRef getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ColumnRef primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ColumnRef getHeadRevisionPrimaryKey() {
        return headRevisionPrimaryKey;
    }

    public void setHeadRevisionPrimaryKey(ColumnRef headRevisionPrimaryKey) {
        this.headRevisionPrimaryKey = headRevisionPrimaryKey;
    }

    public SubqueryRef getSubqueryRef() {
        return subqueryRef;
    }

    /**
     * Counter for numbered table aliases; starts at 1 and is shared by all calls on this instance.
     */
    int tables = 1;

    /**
     * generate table alias
     *
     * @param tableName raw table name
     * @return alias string
     */
    public String generateTableAlias(String tableName) {
        String tableAlias;
        int tablesCount = tableNames.size();
        // The choice depends on how many names are already in tableNames when this is called, so
        // callers must add each table before asking for the next alias. With id "a": a
        // "ry_resource" table with the list empty gives "a_res".
        if (tableName.startsWith("ry_resource") && tablesCount == 0) {
            tableAlias = artifactId + "_res";
        } else if (tableName.startsWith("ryga_") && tablesCount == 1) {
            // With exactly one table registered, a "ryga_" table gets the bare id, for example
            // "a".
            tableAlias = artifactId;
        } else {
            // Every other case consumes the counter, giving "a_1", then "a_2" and so on.
            tableAlias = artifactId + "_" + (tables++);
        }
        return tableAlias;
    }


    /**
     * Counter for relational aliases, separate from the table counter and also starting at 1.
     */
    int relations = 1;

    /**
     * generate relational alias
     *
     * @return relational alias
     */
    public String generateRelationalAlias() {
        // With id "a", successive calls return "a_rel1", "a_rel2", "a_rel3".
        return artifactId + "_rel" + (relations++);
    }


    public String getArtifactId() {
        return artifactId;
    }

    /**
     * set that this artifact is a nested subquery
     *
     * @param nested true if nested
     */
    public void setNested(boolean nested) {
        this.nested = nested;
    }

    public boolean isNested() {
        return nested;
    }

    public void setRevNumberPropertyMetadata(PropertyMetadata revNumberPropertyMetadata) {
        this.revNumberPropertyMetadata = revNumberPropertyMetadata;
    }

    public PropertyMetadata getRevNumberPropertyMetadata() {
        return revNumberPropertyMetadata;
    }

    /**
     * set that this artifact is with all revisions
     *
     * @param allRevisions true if uses all revisions
     */
    public void setAllRevisions(boolean allRevisions) {
        this.allRevisions = allRevisions;
    }

    public boolean isAllRevisions() {
        return allRevisions;
    }

    public void setUsingCondition(Condition usingCondition) {
        this.usingCondition = usingCondition;
    }

    public Condition getUsingCondition() {
        return usingCondition;
    }

    /**
     * register relation metadata for given relation property name, creating it if not yet registered
     *
     * @param propertyName name of the property
     * @return relation metadata
     */
    public RelationMetadata registerRelationProperty(String propertyName) {
        // Get-or-create: repeated calls with the same name return the same instance, so state
        // collected for a relation property accumulates in one object.
        RelationMetadata relationMetadata = relationProperties.get(propertyName);
        if (relationMetadata == null) {
            relationMetadata = new RelationMetadata();
            relationProperties.put(propertyName, relationMetadata);
        }
        return relationMetadata;
    }

    /**
     * Retrieve metadata for relation property by given property name
     *
     * @param propertyName property name
     * @return relation metadata
     */
    public RelationMetadata getRelationProperty(String propertyName) {
        // Returns null when the name was never registered; this method does not create an entry.
        return relationProperties.get(propertyName);
    }

    public Map<String, RelationMetadata> getRelationProperties() {
        return relationProperties;
    }

    public List<PropertyMetadata> getAssociatedRelationalProperties() {
        return associatedRelationalProperties;
    }

    /**
     * set subcontexts of this artifact
     *
     * @param subContexts old subcontexts of this artifact
     */
    public void setSubContexts(List<SelectContext> subContexts) {
        this.subContexts = subContexts;
    }

    /**
     * Null until setSubContexts is called.
     */
    public List<SelectContext> getSubContexts() {
        return subContexts;
    }
}
