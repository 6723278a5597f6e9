// Stand-in for the host's table mapping: where one table of a mapping chain is and how it joins its parent.
package com.hp.systinet.soa.tools.sdm.hbmgenerator.struct;

import java.util.Objects;

/**
 * One table of a table chain: its name (or a derived table written "(SELECT ...)"), its key column, the
 * column that joins it to the parent table's key, and an optional discriminator. Equal to another info
 * holding equal values in all five fields.
 */
public class TableMappingInfo {

    /**
     * Table name or derived table text.
     */
    private final String tableName;

    /**
     * Key column; children join to it.
     */
    private String pkColumnName;

    /**
     * Column joined to the parent's key column; null for a root table.
     */
    private String fkColumnName;

    /**
     * Column restricting the rows of the table; null when the table is not restricted.
     */
    private String discriminatorColumnName;

    /**
     * Allowed discriminator values, comma separated; a single value holding '%' is a LIKE pattern.
     */
    private String discriminatorColumnValue;

    public TableMappingInfo(String tableName, String pkColumnName, String fkColumnName) {
        this.tableName = tableName;
        this.pkColumnName = pkColumnName;
        this.fkColumnName = fkColumnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPkColumnName() {
        return pkColumnName;
    }

    public void setPkColumnName(String pkColumnName) {
        this.pkColumnName = pkColumnName;
    }

    public String getFkColumnName() {
        return fkColumnName;
    }

    public void setFkColumnName(String fkColumnName) {
        this.fkColumnName = fkColumnName;
    }

    public String getDiscriminatorColumnName() {
        return discriminatorColumnName;
    }

    public void setDiscriminatorColumnName(String discriminatorColumnName) {
        this.discriminatorColumnName = discriminatorColumnName;
    }

    public String getDiscriminatorColumnValue() {
        return discriminatorColumnValue;
    }

    public void setDiscriminatorColumnValue(String discriminatorColumnValue) {
        this.discriminatorColumnValue = discriminatorColumnValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TableMappingInfo)) {
            return false;
        }
        TableMappingInfo other = (TableMappingInfo) o;
        return Objects.equals(tableName, other.tableName) && Objects.equals(pkColumnName, other.pkColumnName)
                && Objects.equals(fkColumnName, other.fkColumnName)
                && Objects.equals(discriminatorColumnName, other.discriminatorColumnName)
                && Objects.equals(discriminatorColumnValue, other.discriminatorColumnValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, pkColumnName, fkColumnName, discriminatorColumnName, discriminatorColumnValue);
    }
}
