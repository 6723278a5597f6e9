package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

/**
 * Column indexes here are 0-based and run up to, but not including, getColumnCount().
 */
public interface DqlResultSetMetadata {

    /**
     * Returns number of columns in result set.
     * @return
     */
    int getColumnCount();

    /**
     * Alias name, can be null.
     * @param index should be in range [0; {@link #getColumnCount()}
     * @return
     */
    String getColumnName(int index);


    /**
     * Original artifact name. Can be null;
     * @param index
     * @return
     */
    String getArtifactName(int index);


    /**
     * Alias name for an artifact.
     * @param index
     * @return
     */
    String getArtifactAlias(int index);

    /**
     * Property kind, null if not a property.
     * @param index
     * @return
     */
    DqlPropertyKind getPropertyKind(int index);

    /**
     * Property name, null if not a property.
     * @param index
     * @return
     */
    String getPropertyName(int index);

    /**
     * Sub-property descriptor of the column.
     * @param index
     * @return
     */
    SubPropertyDescriptor getSubPropertyDescriptor(int index);

    /**
     * Class of column value, This is not guaranteed to be exact. null if unknown.
     * @param index
     * @return
     */
    Class getColumnValueClass(int index);

    /**
     * If true, more property values can be content of one column.
     * TODO: remove this method.
     * @param index
     * @return
     */
    boolean isMultiple(int index);
}
