package com.hp.systinet.dql;

/**
 * Origin of a result column.
 */
public enum DqlPropertyKind {
    /**
     * ModelSubProperty columns carry a path, see ColumnMetadata.getSubPropertyName.
     */
    ComputedProperty, ModelProperty, VirtualProperty, ModelSubProperty
}
