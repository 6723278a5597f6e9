/*
 * Gives a query result a cursor that moves both ways and has typed accessors. The constructor
 * takes the row list once. relative moves the single position that every read goes through in
 * getValue, which also sets the wasNull flag. Each by-name getter resolves the name with
 * getColumnIndex and hands off to its by-index twin. Typed getters cast the raw value, and
 * property getters wrap it but return null instead of a wrapper when the column is null. Reads
 * need the cursor on a row and the set not closed.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlResult;
import com.hp.systinet.dql.DqlResultException;
import com.hp.systinet.dql.DqlResultRow;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cursor over the rows of a {@link DqlResult}, which holds them all in memory. Rows are numbered
 * from 1; position 0 is before the first row and one past the row count is after the last. Column
 * indexes are 0-based. Property values are built around the column's value, which is what their
 * getValue() returns.
 */
public class DqlResultSetImpl implements DqlResultSet {

    /**
     * result the rows come from
     */
    private DqlResult dqlResult;

    /**
     * rows of the result
     */
    private List<DqlResultRow> rows;

    /**
     * cursor position
     */
    private int position = 0;

    /**
     * the value read last was SQL NULL
     */
    private boolean wasNull = false;

    /**
     * The position starts at 0, so next must be called before the first read.
     */
    public DqlResultSetImpl(DqlResult dqlResult) {
        this.dqlResult = dqlResult;
        // The list is read once; later reads use this reference, while metadata is still fetched
        // from dqlResult.
        this.rows = dqlResult.getData();
    }

    public DqlResultSetMetadata getMetadata() {
        // Builds a new view on each call, over whatever metadata the result holds at that moment.
        return new DqlResultSetMetadataImpl(dqlResult.getDqlResultMetadata());
    }

    /**
     * 0 when the cursor is not on a row.
     */
    public int getRow() {
        // After the last row the position is rows.size() + 1, which also reports 0 here.
        return isOnRow() ? position : 0;
    }

    public boolean isAfterLast() {
        // With an empty result, position 0 is before first but not after last. One next() clamps
        // the position to min(1, 0 + 1) = 1, which is then after last.
        return position > rows.size();
    }

    public boolean isBeforeFirst() {
        return position == 0;
    }

    public boolean isFirst() {
        // The isOnRow check keeps an empty result, whose after-last position is 1, from reporting
        // itself as first.
        return position == 1 && isOnRow();
    }

    public boolean isLast() {
        // Without isOnRow, an empty result at position 0 would equal rows.size() and count as
        // last.
        return position == rows.size() && isOnRow();
    }

    public boolean next() {
        // Once past the last row, repeated calls keep the position at rows.size() + 1 and go on
        // returning false.
        return relative(1);
    }

    /**
     * The cursor stops before the first or after the last row.
     */
    public boolean relative(int rows) {
        // The parameter shadows the field, so the row list is this.rows. The position is clamped
        // to 0..rows.size() + 1. With 3 rows at position 2, relative(5) gives min(7, 4) = 4, which
        // is after last, and returns false. relative(-10) gives max(0, -8) = 0.
        position = Math.max(0, Math.min(position + rows, this.rows.size() + 1));
        return isOnRow();
    }

    private boolean isOnRow() {
        // Positions 1..rows.size() map to list indexes 0..rows.size() - 1.
        return position > 0 && position <= rows.size();
    }

    public boolean wasNull() {
        // Reflects only the most recent read, and every getter in this class reads through
        // getValue.
        return wasNull;
    }

    /**
     * Drops the rows; the result set cannot be used afterwards.
     */
    public void close() {
        // Any later call that touches rows or dqlResult dereferences null and throws
        // NullPointerException; isBeforeFirst still answers, because it reads only the position.
        dqlResult = null;
        rows = null;
    }

    /**
     * Reads a column of the current row and records whether it was null.
     */
    private Object getValue(int columnIndex) {
        // position - 1 turns the 1-based cursor into a list index. Off a row that index is -1 or
        // rows.size(), and List.get throws IndexOutOfBoundsException.
        Object value = rows.get(position - 1).getValue(columnIndex);
        // Set on every read, so a later non-null read clears an earlier null.
        wasNull = value == null;
        return value;
    }

    private int getColumnIndex(String columnName) {
        // Linear search over the column names on every call; when two columns share a name, the
        // first one wins.
        int columnIndex = dqlResult.getDqlResultMetadata().enumerateColumnNames().indexOf(columnName);
        if (columnIndex == -1) {
            // The unknown name is the message argument; no value is read, so wasNull keeps its
            // previous state.
            throw new DqlResultException(new DqlImplL10n("dqlResultRow.invalidColumnName").arg(columnName));
        }
        return columnIndex;
    }

    public <T> T getObject(int columnIndex, Class<T> valueClass) {
        // Class.cast lets null through and throws ClassCastException when the value is not an
        // instance of valueClass.
        return valueClass.cast(getValue(columnIndex));
    }

    public <T> T getObject(String columnName, Class<T> valueClass) {
        return getObject(getColumnIndex(columnName), valueClass);
    }

    /**
     * The values of a multi-valued property come in one text, joined with commas by the database
     * (", " on Oracle and DB2, "," on MS SQL, see ConcatHelper); they are split and trimmed here.
     */
    public <T> List<T> getMultiValues(int columnIndex, Class<T> valueClass) {
        // getString casts the raw value, so a column that does not hold text throws
        // ClassCastException here.
        String values = getString(columnIndex);
        if (values == null) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        // Splitting on the bare comma and trimming each piece covers both separators: "a, b,c"
        // gives a, b and c. An empty text gives a list holding one empty string.
        for (String value : values.split(",")) {
            // The pieces are Strings, so valueClass must be String or a supertype of it, or the
            // cast throws ClassCastException.
            result.add(valueClass.cast(value.trim()));
        }
        return result;
    }

    public <T> List<T> getMultiValues(String columnName, Class<T> valueClass) {
        return getMultiValues(getColumnIndex(columnName), valueClass);
    }

    /**
     * The property value class is chosen by the class of the column's value.
     */
    public PropertyValue getPropertyValue(int columnIndex) {
        Object value = getValue(columnIndex);
        // A null column gives null, not a wrapper around null.
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return new StringProperty((String) value);
        } else if (value instanceof Integer) {
            return new IntegerProperty((Integer) value);
        } else if (value instanceof BigInteger) {
            return new BigIntegerProperty((BigInteger) value);
        } else if (value instanceof Boolean) {
            return new BooleanProperty((Boolean) value);
        } else if (value instanceof Date) {
            return new DateProperty((Date) value);
        } else if (value instanceof Double) {
            return new DoubleProperty((Double) value);
        } else {
            // Any class not tested above is cast to Uuid, so a value of any other class, a Long
            // for example, throws ClassCastException.
            return new UuidProperty((Uuid) value);
        }
    }

    public PropertyValue getPropertyValue(String columnName) {
        // Like every by-name getter, this throws DqlResultException for an unknown name before any
        // value is read.
        return getPropertyValue(getColumnIndex(columnName));
    }

    /**
     * Each of the column's values becomes a {@link StringProperty}.
     */
    public MultiplePropertyValue getMultiplePropertyValue(int columnIndex) {
        // Goes through getMultiValues, so the same comma split and trim apply, and a null column
        // gives null.
        List<String> values = getMultiValues(columnIndex, String.class);
        if (values == null) {
            return null;
        }
        List<SinglePropertyValue> properties = new ArrayList<SinglePropertyValue>();
        for (String value : values) {
            properties.add(new StringProperty(value));
        }
        return new MultiplePropertyValue(properties);
    }

    public MultiplePropertyValue getMultiplePropertyValue(String columnName) {
        return getMultiplePropertyValue(getColumnIndex(columnName));
    }

    /**
     * The column's value becomes the category's value (val); name and taxonomy stay null.
     */
    public Category getCategory(int columnIndex) {
        // Read as text, so a column that holds anything else throws ClassCastException.
        String value = getString(columnIndex);
        return value == null ? null : new Category(value, null, null);
    }

    public Category getCategory(String columnName) {
        return getCategory(getColumnIndex(columnName));
    }

    public StringProperty getStringProperty(int columnIndex) {
        String value = getString(columnIndex);
        // Returns null rather than wrapping a null value; each typed property getter below follows
        // this pattern over its matching typed getter.
        return value == null ? null : new StringProperty(value);
    }

    public StringProperty getStringProperty(String columnName) {
        return getStringProperty(getColumnIndex(columnName));
    }

    public IntegerProperty getIntegerProperty(int columnIndex) {
        Integer value = getInteger(columnIndex);
        return value == null ? null : new IntegerProperty(value);
    }

    public IntegerProperty getIntegerProperty(String columnName) {
        return getIntegerProperty(getColumnIndex(columnName));
    }

    public BigIntegerProperty getBigIntegerProperty(int columnIndex) {
        BigInteger value = getBigInteger(columnIndex);
        return value == null ? null : new BigIntegerProperty(value);
    }

    public BigIntegerProperty getBigIntegerProperty(String columnName) {
        return getBigIntegerProperty(getColumnIndex(columnName));
    }

    /**
     * The column's value becomes the URL; the name stays null.
     */
    public NameUrlPair getNameUrlPair(int columnIndex) {
        String value = getString(columnIndex);
        return value == null ? null : new NameUrlPair(null, value);
    }

    public NameUrlPair getNameUrlPair(String columnName) {
        return getNameUrlPair(getColumnIndex(columnName));
    }

    /**
     * The column's value becomes the value; the name stays null.
     */
    public NameValuePair getNameValuePair(int columnIndex) {
        String value = getString(columnIndex);
        return value == null ? null : new NameValuePair(null, value);
    }

    public NameValuePair getNameValuePair(String columnName) {
        return getNameValuePair(getColumnIndex(columnName));
    }

    public BooleanProperty getBooleanProperty(int columnIndex) {
        Boolean value = getBoolean(columnIndex);
        return value == null ? null : new BooleanProperty(value);
    }

    public BooleanProperty getBooleanProperty(String columnName) {
        return getBooleanProperty(getColumnIndex(columnName));
    }

    public UuidProperty getUuidProperty(int columnIndex) {
        Uuid value = getUuid(columnIndex);
        return value == null ? null : new UuidProperty(value);
    }

    public UuidProperty getUuidProperty(String columnName) {
        return getUuidProperty(getColumnIndex(columnName));
    }

    public DateProperty getDateProperty(int columnIndex) {
        Date value = getDate(columnIndex);
        return value == null ? null : new DateProperty(value);
    }

    public DateProperty getDateProperty(String columnName) {
        return getDateProperty(getColumnIndex(columnName));
    }

    public DoubleProperty getDoubleProperty(int columnIndex) {
        Double value = getDouble(columnIndex);
        return value == null ? null : new DoubleProperty(value);
    }

    public DoubleProperty getDoubleProperty(String columnName) {
        return getDoubleProperty(getColumnIndex(columnName));
    }

    public String getString(int columnIndex) {
        // A plain cast passes null through and throws ClassCastException for a value of another
        // class; the typed getters below work the same way.
        return (String) getValue(columnIndex);
    }

    public String getString(String columnName) {
        return getString(getColumnIndex(columnName));
    }

    public Integer getInteger(int columnIndex) {
        return (Integer) getValue(columnIndex);
    }

    public Integer getInteger(String columnName) {
        return getInteger(getColumnIndex(columnName));
    }

    public BigInteger getBigInteger(int columnIndex) {
        return (BigInteger) getValue(columnIndex);
    }

    public BigInteger getBigInteger(String columnName) {
        return getBigInteger(getColumnIndex(columnName));
    }

    public Boolean getBoolean(int columnIndex) {
        return (Boolean) getValue(columnIndex);
    }

    public Boolean getBoolean(String columnName) {
        return getBoolean(getColumnIndex(columnName));
    }

    public Uuid getUuid(int columnIndex) {
        return (Uuid) getValue(columnIndex);
    }

    public Uuid getUuid(String columnName) {
        return getUuid(getColumnIndex(columnName));
    }

    public Date getDate(int columnIndex) {
        return (Date) getValue(columnIndex);
    }

    public Date getDate(String columnName) {
        return getDate(getColumnIndex(columnName));
    }

    public Double getDouble(int columnIndex) {
        return (Double) getValue(columnIndex);
    }

    public Double getDouble(String columnName) {
        return getDouble(getColumnIndex(columnName));
    }
}
