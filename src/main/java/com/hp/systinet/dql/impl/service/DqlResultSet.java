package com.hp.systinet.dql.impl.service;

import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.BigIntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.BooleanProperty;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.DateProperty;
import com.hp.systinet.repository.sdm.propertytypes.DoubleProperty;
import com.hp.systinet.repository.sdm.propertytypes.IntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;
import com.hp.systinet.repository.sdm.propertytypes.NameValuePair;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.sdm.propertytypes.UuidProperty;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * This is a cursor over query results. Each getter has an index form and a name form, and each
 * returns null for SQL NULL, which wasNull then reports.
 */
public interface DqlResultSet {

    /**
     * Returns metadata of query result.
     * @return {@link DqlResultSetMetadata}
     */
    DqlResultSetMetadata getMetadata();

    /**
     * Returns row number pointed by cursor.
     * @return row number
     */
    int getRow();

    /**
     * The cursor position is after the last row.
     * @return true if cursor position is after the last row, false otherwise
     */
    boolean isAfterLast();

    /**
     * The cursor position is before the first row.
     * @return true if cursor position is before the first row, false otherwise
     */
    boolean isBeforeFirst();

    /**
     * The cursor position is on the first row.
     * @return true if cursor position is on the first row, false otherwise
     */
    boolean isFirst();

    /**
     * The cursor position is on last row.
     * @return true if cursor position is on last row, false if cursor is after last row,
     * before first row of if result set is empty
     */
    boolean isLast();

    /**
     * Moves the cursor position to next row, makes it available and returns true.
     * @return true if there are rows left, false otherwise -- iterate no
     * more than one position after last row
     */
    boolean next();

    /**
     * Moves cursor relative the current position
     * @param rows if positive, cursor is moves rows to the right,
     * if negative, it moves rows to the left returns true if cursor position
     * points to a row, false otherwise
     */
    boolean relative(int rows);

    /**
     * Signals _whether the most recently read data column was SQL NULL_.
     * @return true if most recently read data column was SQL NULL, false otherwise
     */
    boolean wasNull();

    /**
     * Close data acces by this result set.
     */
    void close();

    /**
     * Read data column at selected position and interpret it as {@link Object}.
     * Column type does not need to be visible.
     * @param columnIndex
     * @param valueClass expected {@link Class}
     * @return value or null
     */
    public <T> T getObject(int columnIndex, Class<T> valueClass);


    /**
     * Read data column at selected position and interpret it as {@link Object}.
     * Column type does not need to be visible.
     * @param columnName
     * @param valueClass expected {@link Class}
     * @return value or null
     */
    public <T> T getObject(String columnName, Class<T> valueClass);

    /**
     * Read data column at selected position and interpret it as list of {@link Object}s.
     * Column type does not need to be visible.
     * @param columnIndex
     * @param valueClass expected {@link Class}
     * @return value or null
     */
    public <T> List<T> getMultiValues(int columnIndex, Class<T> valueClass);


    /**
     * Read data column at selected position and interpret it as list of {@link Object}s.
     * Column type does not need to be visible.
     * @param columnName
     * @param valueClass expected {@link Class}
     * @return value or null
     */
    public <T> List<T> getMultiValues(String columnName, Class<T> valueClass);

    /**
     * Read data column at selected position and interpret it as {@link PropertyValue}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public PropertyValue getPropertyValue(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link PropertyValue}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public PropertyValue getPropertyValue(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link MultiplePropertyValue}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public MultiplePropertyValue getMultiplePropertyValue(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link MultiplePropertyValue}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public MultiplePropertyValue getMultiplePropertyValue(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link Category}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public Category getCategory(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link Category}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public Category getCategory(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link StringProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public StringProperty getStringProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link StringProperty}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public StringProperty getStringProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link IntegerProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public IntegerProperty getIntegerProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link IntegerProperty}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public IntegerProperty getIntegerProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link BigIntegerProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public BigIntegerProperty getBigIntegerProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link BigIntegerProperty}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public BigIntegerProperty getBigIntegerProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link NameUrlPair}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public NameUrlPair getNameUrlPair(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link NameUrlPair}.
     * Column must be of that type.
     * @param columnName
     * @return value or null
     */
    public NameUrlPair getNameUrlPair(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link NameValuePair}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public NameValuePair getNameValuePair(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link NameValuePair}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public NameValuePair getNameValuePair(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link BooleanProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public BooleanProperty getBooleanProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link BooleanProperty}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public BooleanProperty getBooleanProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link UuidProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public UuidProperty getUuidProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link UuidProperty}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public UuidProperty getUuidProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link DateProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public DateProperty getDateProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link DateProperty}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public DateProperty getDateProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link DoubleProperty}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public DoubleProperty getDoubleProperty(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link DoubleProperty}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public DoubleProperty getDoubleProperty(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link String}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public String getString(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link String}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public String getString(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link Integer}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public Integer getInteger(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link Integer}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public Integer getInteger(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link BigInteger}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public BigInteger getBigInteger(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link BigInteger}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public BigInteger getBigInteger(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link Boolean}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public Boolean getBoolean(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link Boolean}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public Boolean getBoolean(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link Uuid}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public Uuid getUuid(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link Uuid}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public Uuid getUuid(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link Date}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public Date getDate(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link Date}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public Date getDate(String columnName);

    /**
     * Read data column at selected position and interpret it as {@link Double}.
     * Column must be of that type.
     * @param columnIndex
     * @return value or null
     */
    public Double getDouble(int columnIndex);

    /**
     * Read data column at selected position and interpret it as {@link Double}.
     * Column must be of that type.
     * @param columnName
     * @return
     */
    public Double getDouble(String columnName);

}
