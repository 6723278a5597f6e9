package com.hp.systinet.dql;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

/**
 * What one result column holds: its value class and, for properties, where it comes from.
 */
public interface ColumnMetadata {

    boolean isClassKnown();

    boolean isSdmMetadataKnown();

    String getArtifactAlias();

    String getArtifactName();

    Class<?> getColumnValueClass();

    DqlPropertyKind getPropertyKind();

    String getPropertyName();

    /**
     * One name per level below the property; empty when the column is the property itself.
     */
    String[] getSubPropertyName();

    boolean isMultiple();

    PropertyDescriptor getPropertyDescriptor();
}
