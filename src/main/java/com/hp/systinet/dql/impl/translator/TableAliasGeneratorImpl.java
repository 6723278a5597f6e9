package com.hp.systinet.dql.impl.translator;

/**
 * Provides implementation of generating table alias
 */
public class TableAliasGeneratorImpl implements TableAliasGenerator {

    private ArtifactMetadata artifactMetadata;

    /**
     * Selects which alias source is used; false unless the two-argument constructor sets it.
     */
    private boolean relational = false;

    /**
     * Creates new instance of alias generator for mapping table
     * @param artifactMetadata artifact metadata
     */
    public TableAliasGeneratorImpl(ArtifactMetadata artifactMetadata) {
        this.artifactMetadata = artifactMetadata;
    }

    /**
     * Creates new instance of alias generator
     * @param artifactMetadata artifact metadata
     * @param relational from relational table
     */
    public TableAliasGeneratorImpl(ArtifactMetadata artifactMetadata, boolean relational) {
        this.artifactMetadata = artifactMetadata;
        this.relational = relational;
    }

    /**
     * {@inheritDoc}
     */
    public String generateTableAlias(String tableName) {
        if( relational ) {
            return artifactMetadata.generateRelationalAlias();
        } else {
            return artifactMetadata.generateTableAlias(tableName);
        }
    }

}
