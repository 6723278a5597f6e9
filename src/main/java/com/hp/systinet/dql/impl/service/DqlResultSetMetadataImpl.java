package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

/**
 * Per-index view of a query result's metadata; every answer comes from the column's
 * {@link ColumnMetadata}.
 */
public class DqlResultSetMetadataImpl implements DqlResultSetMetadata {

    /**
     * metadata of the query result
     */
    private DqlResultMetadata dqlResultMetadata;

    public DqlResultSetMetadataImpl(DqlResultMetadata dqlResultMetadata) {
        this.dqlResultMetadata = dqlResultMetadata;
    }

    public int getColumnCount() {
        return dqlResultMetadata.getColumnCount();
    }

    public String getColumnName(int index) {
        // The index is 0-based and follows the order of enumerateColumnNames.
        return dqlResultMetadata.enumerateColumnNames().get(index);
    }

    public String getArtifactName(int index) {
        return dqlResultMetadata.getColumnMetadata(index).getArtifactName();
    }

    public String getArtifactAlias(int index) {
        return dqlResultMetadata.getColumnMetadata(index).getArtifactAlias();
    }

    public DqlPropertyKind getPropertyKind(int index) {
        return dqlResultMetadata.getColumnMetadata(index).getPropertyKind();
    }

    public String getPropertyName(int index) {
        return dqlResultMetadata.getColumnMetadata(index).getPropertyName();
    }

    /**
     * Null unless the column is a sub-property of a model property, e.g. criticality.name.
     */
    public SubPropertyDescriptor getSubPropertyDescriptor(int index) {
        ColumnMetadata columnMetadata = dqlResultMetadata.getColumnMetadata(index);
        PropertyDescriptor propertyDescriptor = columnMetadata.getPropertyDescriptor();
        // A column without a property descriptor, or with an empty sub-property path, gives null;
        // the path itself must not be null.
        if (propertyDescriptor == null || columnMetadata.getSubPropertyName().length == 0) {
            return null;
        }
        // The whole path is passed to the property type's descriptor, which resolves it.
        return propertyDescriptor.getPropertyTypeDescriptor().getSubPropertyDescriptor(columnMetadata.getSubPropertyName());
    }

    public Class getColumnValueClass(int index) {
        return dqlResultMetadata.getColumnMetadata(index).getColumnValueClass();
    }

    /**
     * True for a column of a multi-valued property; its values come joined in one text, see
     * {@link DqlResultSet#getMultiValues(int, Class)}.
     */
    public boolean isMultiple(int index) {
        PropertyDescriptor propertyDescriptor = dqlResultMetadata.getColumnMetadata(index).getPropertyDescriptor();
        // Taken from the property's cardinality, not from ColumnMetadata.isMultiple; a column
        // without a descriptor is never multiple.
        return propertyDescriptor != null && propertyDescriptor.getPropertyCardinality().isMultiple();
    }
}
