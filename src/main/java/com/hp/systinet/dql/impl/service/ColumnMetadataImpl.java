package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

/**
 * Implementation of {@link ColumnMetadata}.
 */
public class ColumnMetadataImpl implements ColumnMetadata {

    /**
     * property name
     */
    private String propertyName = null;

    /**
     *  alias name
     */
    private String artifactAlias = null;

    /**
     * before alias was applied
     */
    private String artifactName = null;

    /**
     * Java column value class
     */
    private Class columnValueClass = null;

    /**
     * sub-property
     */
    private String[] subPropertyNameParts = new String[0];

    /**
     * property kind
     */
    private DqlPropertyKind dqlPropertyKind = null;

    /**
     * this is used when final metadata for column were not yet gathered from SDM
     */
    private boolean sdmMetadataKnown = false;

    /**
     * this is used when columnValueClass is not yet known
     */
    private boolean columnClassKnown = false;

    /**
     * Not covered by equals or hashCode, so two columns that differ only in descriptor compare
     * equal. It is null unless the full constructor was used.
     */
    private PropertyDescriptor propertyDescriptor;


    /**
     * Constructor for all column information already present.
     * @param propertyName
     * @param artifactAlias
     * @param artifactName
     * @param columnValueClass
     * @param dqlPropertyKind
     * @param propertyDescriptor
     */
    public ColumnMetadataImpl(String propertyName, String artifactAlias, String artifactName,
            Class columnValueClass, DqlPropertyKind dqlPropertyKind, PropertyDescriptor propertyDescriptor) {
        // Only this constructor rejects a null kind. The other two store whatever kind they are
        // given, and that may be null.
        Validate.notNull(dqlPropertyKind);
        this.propertyName = propertyName;
        this.artifactAlias = artifactAlias;
        this.artifactName = artifactName;
        this.columnValueClass = columnValueClass;
        this.dqlPropertyKind = dqlPropertyKind;
        // Both flags are set true because every piece of column information is supplied here.
        this.sdmMetadataKnown = true;
        this.columnClassKnown = true;
        this.propertyDescriptor = propertyDescriptor;
    }

    /**
     * Constructor with Java class of column and {@link DqlPropertyKind}. Useful for queries like "select count(Order.DQL_AnyArtifact) ..."
     * @param columnValueClass
     * @param dqlPropertyKind
     */
    public ColumnMetadataImpl(Class columnValueClass, DqlPropertyKind dqlPropertyKind) {
        // The class is known but no SDM metadata has been gathered yet, so sdmMetadataKnown stays
        // false while columnClassKnown is true.
        this.columnValueClass = columnValueClass;
        this.dqlPropertyKind = dqlPropertyKind;
        this.sdmMetadataKnown = false;
        this.columnClassKnown = true;
    }

    /**
     * Constructor with property kind information only. This is useful when null values are obtained
     * from DB and Java class is not known. SDM metadata for this column must be set before evaluating this column.
     * @param dqlPropertyKind
     */
    public ColumnMetadataImpl(DqlPropertyKind dqlPropertyKind) {
        // Both flags are false. Name, alias and class stay null until set from elsewhere.
        this.dqlPropertyKind = dqlPropertyKind;
        this.sdmMetadataKnown = false;
        this.columnClassKnown = false;
    }

    /**
     * True if at least a null was already encountered and the Java class was recognized
     * @see com.hp.systinet.dql.ColumnMetadata#isClassKnown()
     */
    @Override
    public boolean isClassKnown() {
        return columnClassKnown;
    }


    /**
     * True if at least a null was already encountered and the SDM metadata were fetched from DB
     */
    public boolean isSdmMetadataKnown() {
        return sdmMetadataKnown;
    }

    /**
     * Alias, syntactically same as original artifact name
     * @return
     */
    @Override
    public String getArtifactAlias() {
        return artifactAlias;
    }

    /**
     * Original artifact name
     * @return
     */
    @Override
    public String getArtifactName() {
        return artifactName;
    }

    /**
     * Java class of property value, can be null is unknown.
     * @see com.hp.systinet.dql.DqlType
     * @return
     */
    @Override
    public Class<?> getColumnValueClass() {
        return columnValueClass;
    }

    /**
     * Property kind
     * @return
     */
    @Override
    public DqlPropertyKind getPropertyKind() {
        return dqlPropertyKind;
    }

    /**
     * Property name, SDM name
     * @return
     */
    @Override
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * set sub-property parts, can be empty array
     * @param subPropertyNameParts
     */
    public void setSubPropertyName(String[] subPropertyNameParts) {
        // The array is stored as given, not copied, so later changes by the caller show through.
        // Passing null replaces the empty default, which toString handles.
        this.subPropertyNameParts = subPropertyNameParts;
    }

    /**
     * Sub-property parts, can be empty.
     * @return
     */
    @Override
    public String[] getSubPropertyName() {
        return subPropertyNameParts;
    }

    /**
     * If true, more property values can be content of one column.
     * FIXME: remove this method.
     * @return
     */
    @Override
    public boolean isMultiple() {
        // This always returns false whatever the column holds.
        return false;
    }

    @Override
    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColumnMetadataImpl that = (ColumnMetadataImpl) o;

        // The two flags are part of identity. A column built with the full constructor never
        // equals one built with the one-argument constructor, even when the other fields match.
        if (columnClassKnown != that.columnClassKnown) return false;
        if (sdmMetadataKnown != that.sdmMetadataKnown) return false;
        if (artifactAlias != null ? !artifactAlias.equals(that.artifactAlias) : that.artifactAlias != null)
            return false;
        if (artifactName != null ? !artifactName.equals(that.artifactName) : that.artifactName != null) return false;
        if (columnValueClass != null ? !columnValueClass.equals(that.columnValueClass) : that.columnValueClass != null)
            return false;
        // Enums are compared by identity, which is enough for enum constants.
        if (dqlPropertyKind != that.dqlPropertyKind) return false;
        // Sub-property parts and the property descriptor are left out of equality, to stay
        // consistent with hashCode.
        if (propertyName != null ? !propertyName.equals(that.propertyName) : that.propertyName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares, using the usual 31 multiplier. A null
        // field contributes 0 and each flag contributes 1 or 0.
        int result = propertyName != null ? propertyName.hashCode() : 0;
        result = 31 * result + (artifactAlias != null ? artifactAlias.hashCode() : 0);
        result = 31 * result + (artifactName != null ? artifactName.hashCode() : 0);
        result = 31 * result + (columnValueClass != null ? columnValueClass.hashCode() : 0);
        result = 31 * result + (dqlPropertyKind != null ? dqlPropertyKind.hashCode() : 0);
        result = 31 * result + (sdmMetadataKnown ? 1 : 0);
        result = 31 * result + (columnClassKnown ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ColumnMetadataImpl{" +
                "propertyName='" + propertyName + '\'' +
                ", artifactAlias='" + artifactAlias + '\'' +
                ", artifactName='" + artifactName + '\'' +
                ", columnValueClass=" + columnValueClass +
                ", subPropertyNameParts=" + (subPropertyNameParts == null ? null : Arrays.asList(subPropertyNameParts)) +
                ", dqlPropertyKind=" + dqlPropertyKind +
                ", sdmMetadataKnown=" + sdmMetadataKnown +
                ", columnClassKnown=" + columnClassKnown +
                ", propertyDescriptor=" + propertyDescriptor +
                '}';
    }
}
