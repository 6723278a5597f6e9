// Stand-in for the host's query runtime: reads the columns of one result row as the requested classes.
package com.systinet.platform.rdbms.runtime.query;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads row column i as columnClasses[i]: String, InputStream (the LOB content read into memory),
 * Integer, BigInteger, Double, Boolean (CHAR(1) '1'/'0'), java.util.Date (BIGINT milliseconds);
 * any other class as String. SQL NULL gives null.
 */
public class ListFetcher {

    /**
     * Class of each column, in select order.
     */
    private final Class[] columnClasses;

    public ListFetcher(Class[] columnClasses) {
        this.columnClasses = columnClasses;
    }

    /**
     * Reads the current row of the result set.
     */
    List<Object> fetchRow(ResultSet rs) throws SQLException, IOException {
        List<Object> row = new ArrayList<Object>(columnClasses.length);
        for (int i = 0; i < columnClasses.length; i++) {
            row.add(fetchColumn(rs, i + 1, columnClasses[i]));
        }
        return row;
    }

    private Object fetchColumn(ResultSet rs, int column, Class columnClass) throws SQLException, IOException {
        Object value;
        if (columnClass == InputStream.class) {
            InputStream stream = rs.getBinaryStream(column);
            value = stream == null ? null : new ByteArrayInputStream(stream.readAllBytes());
        } else if (columnClass == Integer.class) {
            value = rs.getInt(column);
        } else if (columnClass == BigInteger.class) {
            BigDecimal decimal = rs.getBigDecimal(column);
            value = decimal == null ? null : decimal.toBigInteger();
        } else if (columnClass == Double.class) {
            value = rs.getDouble(column);
        } else if (columnClass == Boolean.class) {
            String flag = rs.getString(column);
            value = flag == null ? null : Boolean.valueOf("1".equals(flag));
        } else if (columnClass == Date.class) {
            long millis = rs.getLong(column);
            value = new Date(millis);
        } else {
            value = rs.getString(column);
        }
        return rs.wasNull() ? null : value;
    }
}
