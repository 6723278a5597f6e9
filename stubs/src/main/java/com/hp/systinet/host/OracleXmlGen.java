// Stand-in for the host's database (Oracle's DBMS_XMLGEN package): the function DBMS_XMLGEN.GETXML for H2.
package com.hp.systinet.host;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBMS_XMLGEN.GETXML(sql) as an H2 Java function (created by host-schema.sql): runs the query text on
 * the calling session and returns its rows in Oracle's layout, or null when there are none:
 * <pre>
 * &lt;?xml version="1.0"?&gt;
 * &lt;ROWSET&gt;
 *  &lt;ROW&gt;
 *   &lt;COLUMN&gt;value&lt;/COLUMN&gt;
 *  &lt;/ROW&gt;
 * &lt;/ROWSET&gt;
 * </pre>
 * Each line ends with a newline, rows are indented by one space and columns by two; tags are the column
 * labels, values are escaped, null columns are left out.
 */
public class OracleXmlGen {

    private OracleXmlGen() {
    }

    public static String getXml(Connection connection, String sql) throws SQLException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<ROWSET>\n");
        boolean empty = true;
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            ResultSetMetaData metaData = rs.getMetaData();
            while (rs.next()) {
                empty = false;
                xml.append(" <ROW>\n");
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    if (value != null) {
                        String tag = metaData.getColumnLabel(i);
                        xml.append("  <").append(tag).append('>').append(escape(value)).append("</").append(tag).append(">\n");
                    }
                }
                xml.append(" </ROW>\n");
            }
        }
        return empty ? null : xml.append("</ROWSET>\n").toString();
    }

    /**
     * Escapes the XML special characters as Oracle does.
     */
    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
