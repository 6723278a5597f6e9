/*
 * Builds the SQL that turns a multiproperty into a single delimited string per row, by wrapping a
 * one-column subselect over the fragment's FROM items. MSSQL aggregates through FOR XML RAW and
 * string REPLACE, Oracle through DBMS_XMLGEN on a query built as a string at run time, and DB2
 * through XMLAGG. Any other database gets the subselect in parentheses.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.sql.SqlPrinter;
import com.hp.systinet.dql.sql.model.ColumnAlias;
import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.ComparisonCondition;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.SelectItem;
import com.hp.systinet.dql.sql.model.SqlFragment;
import com.hp.systinet.dql.sql.model.Subselect;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.persistence.DbType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class which constructs correct subselect depending
 * on the database used
 */
public class ConcatHelper {

    /**
     * Wrap multiproperty with the proper subselect
   *
   * @param columnAlias column alias
   * @param tableAlias  table alias
     * @param dbType dbtype
     * @return sql string
     */
    public String wrapMultiproperty(ColumnAlias columnAlias, TableAlias tableAlias, JoinFragment subselectJoinFragment, DbType dbType) {
        String result = null;
        // The same column is both selected and aliased, so the aggregation code below can find it
        // by columnName.
        ColumnRef columnRef = new ColumnRef(tableAlias, columnAlias);


        Subselect subselect = new Subselect();
        subselect.addSelectItem(new SelectItem(columnRef, columnAlias, true));
        // FROM items come from the join fragment; the SELECT list holds only the multiproperty
        // column.
        subselect.setFromItems(subselectJoinFragment.getFromItems());

    String columnName = columnAlias.getSqlName();

      // FOR XML RAW yields elements like <row c="a"/><row c="b"/>. The first REPLACE joins them
      // into <row c="a,b"/>, and the outer two strip the tail and head, leaving "a,b" with no
      // space after the comma.
      if (dbType == DbType.mssql) {
            LogicalCondition condition = subselectJoinFragment.getWhereCondition();
            // The fragment's remote key is tied to its local foreign key, correlating the
            // subselect with the outer row.
            condition.addCondition(new ComparisonCondition(ComparisonCondition.Operator.EQUALS, subselectJoinFragment.getRemoteKey(), subselectJoinFragment.getLocalForeignKey()));
            subselect.setWhereCondition(condition);
            result = "REPLACE( REPLACE( REPLACE( CONVERT (nvarchar(max),(" + SqlPrinter.print(subselect) + " FOR XML RAW, TYPE)), '\"/><row " +
                    columnName + "=\"', ','), '\"/>', ''), '<row " + columnName + "=\"', '')";

        } else if (dbType == DbType.oracle) {
      // The subquery is printed as text and passed to DBMS_XMLGEN, so the correlation must be
      // written into the string instead of added as a condition.
      LogicalCondition condition = subselectJoinFragment.getWhereCondition();
            String subselectString;
            // The trailing WHERE or AND lets the key comparison appended below complete the
            // clause.
            if (condition == null || condition.getConditions().isEmpty()) {
                // if there is no condition
                subselectString = SqlPrinter.print(subselect) + " WHERE ";
            } else {
                subselect.setWhereCondition(condition);
                subselectString = SqlPrinter.print(subselect) + " AND ";
            }

            // Doubles quotes because the whole query becomes a single SQL string literal.
            subselectString = subselectString.replace("'", "''");

            // handle revision numbers, which can be null - null = null when we want it to be TRUE
            String revNumberColumnName = "m_revision_number";
            ArtifactMetadata artifactMetadata = subselectJoinFragment.getArtifactMetadata();
            // For a nested artifact the revision column carries the primary key table's source
            // name plus "_" as a prefix, so the pattern must match that name.
            if (artifactMetadata.isNested()) {
                revNumberColumnName = artifactMetadata.getPrimaryKey().getTableAlias().getSourceName() + "_" + revNumberColumnName;
            }

            // X.m_revision_number replace with ' || coalesce(X.m_revision_number, 0) || '
            Pattern pattern = Pattern.compile("(\\w*)\\." + revNumberColumnName);
            Matcher matcher = pattern.matcher(subselectString);
            // Each alias.revision reference is closed out of the literal and concatenated from the
            // outer row as coalesce(..., 0), so a null revision turns into 0 and the comparison
            // still matches.
            subselectString = matcher.replaceAll("' || coalesce($1\\." + revNumberColumnName + ", 0) || '");

            // append the join of the local foreign key to the remote key
            subselectString = "'" + subselectString + subselectJoinFragment.getLocalForeignKey() + " = ' || coalesce(" + subselectJoinFragment.getRemoteKey() + ", 0)";

            // The foreign key comparison is appended with the remote key's value concatenated in
            // the same way. The first regex turns each <ROW><COL>v</COL></ROW> into ", v" (flags i
            // and n); the second strips the XML header, ROWSET tags and the leading ", ".
            result = "REGEXP_REPLACE(  REGEXP_REPLACE(    DBMS_XMLGEN.getXML(" + subselectString + "), " +
                    "    '<ROW>\\s*<" + columnName + ">(.*?)</" + columnName + ">\\s*</ROW>\\s', " +
                    "    ', \\1', 1, 0, 'in')," +
                    "  '<\\?xml version=\"1.0\"\\?>\\s<ROWSET>\\s{2}, (.*)</ROWSET>\\s', " +
                    "  '\\1', 1, 0, 'ni')";

        } else if (dbType == DbType.db2) {
      LogicalCondition condition = subselectJoinFragment.getWhereCondition();
            condition.addCondition(new ComparisonCondition(ComparisonCondition.Operator.EQUALS, subselectJoinFragment.getRemoteKey(), subselectJoinFragment.getLocalForeignKey()));
            subselect.setWhereCondition(condition);

            // The single select item is replaced in place by the aggregating expression.
            SelectItem selectItem = subselect.getSelectItems().get(0);

            // For values a and b, XMLAGG gives "<name>a</name><name>b</name>". The REPLACE calls
            // make ", a, b", and SUBSTR from position 3 drops the leading ", ", giving "a, b".
            String expression = "SUBSTR( " +
                    "REPLACE( " +
                    "REPLACE( " +
                    "XMLSERIALIZE( " +
                    "CONTENT XMLAGG( " +
                    "XMLELEMENT( " +
                    "NAME \"name\", " + tableAlias.getSqlName() + "." + columnName + ")) AS CLOB EXCLUDING XMLDECLARATION), " +
                    "'<name>', ', '), " +
                    "'</name>', ''), " +
                    "3)";

            selectItem.setExpression(new SqlFragment(expression));

      result = "(" + SqlPrinter.print(subselect) + ")";
        }

        // result stays null only for databases not handled above; they get the plain
        // correlated-free subselect in parentheses.
        return result == null ? "(" + SqlPrinter.print(subselect) + ")" : result;
    }

}
