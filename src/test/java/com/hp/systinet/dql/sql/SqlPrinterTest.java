/*
 * Builds SQL model trees by hand with the small factories col, item, eq and orderBy, prints them
 * with SqlPrinter.print and runs the text through run on an in-memory H2 database in Oracle mode.
 * createTable (JUnit @BeforeClass) must run first: it opens the one static connection all tests
 * share and fills ITEM with a tree of root (1), its children a'b (2) and c (3), and d (4) under
 * a'b. close releases the connection after all tests. Two tests also compare the printed text,
 * which pins its line breaks, indentation, parentheses and AS keywords.
 */
package com.hp.systinet.dql.sql;

import com.hp.systinet.dql.sql.model.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Prints model trees of the shapes the translator builds and runs the SQL on H2 in Oracle mode.
 */
public class SqlPrinterTest {

    /**
     * Opened once for the whole class and reused by every run call.
     */
    private static Connection connection;

    @BeforeClass
    public static void createTable() throws Exception {
        // A named in-memory database in Oracle compatibility mode, in which the printed SQL is
        // executed.
        connection = DriverManager.getConnection("jdbc:h2:mem:x;MODE=Oracle");
        Statement st = connection.createStatement();
        st.execute("CREATE TABLE ITEM (ID INT, NAME VARCHAR(20), PARENT INT)");
        // The name a'b holds an apostrophe (doubled inside the SQL literal), so tests see how
        // quotes in values and in printed string literals are handled.
        st.execute("INSERT INTO ITEM VALUES (1, 'root', NULL), (2, 'a''b', 1), (3, 'c', 1), (4, 'd', 2)");
    }

    @AfterClass
    public static void close() throws Exception {
        connection.close();
    }

    /** Prints the statement, runs it with the given bind values and returns its rows as "v1,v2". */
    private static List<String> run(SelectStatement statement, Object... params) throws Exception {
        // JDBC positions start at 1, so params[0] binds the first '?' in the printed text, and so
        // on in order.
        PreparedStatement ps = connection.prepareStatement(SqlPrinter.print(statement));
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        List<String> rows = new ArrayList<String>();
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                // Columns are joined with commas; a SQL NULL comes back from getString as null,
                // which StringBuilder appends as "null".
                row.append(c > 1 ? "," : "").append(rs.getString(c));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static ColumnRef col(String table, String column) {
        // A null table gives an unqualified column, as used for ordering by the select alias N.
        return new ColumnRef(table == null ? null : new TableAlias(table, table), new ColumnAlias(column, column));
    }

    private static TableRef item(String alias) {
        return new TableRef("ITEM", new TableAlias(alias, alias));
    }

    private static ComparisonCondition eq(Expression e1, Expression e2) {
        return new ComparisonCondition(ComparisonCondition.Operator.EQUALS, e1, e2);
    }

    private static OrderByItem orderBy(Expression expression, OrderByItem.Direction direction) {
        OrderByItem item = new OrderByItem();
        item.setExpression(expression);
        item.setDirection(direction);
        return item;
    }

    @Test
    public void commaJoinAndLeftOuterJoin() throws Exception {
        // t2 is the child row: t2.PARENT = t1.ID.
        Join join = new Join(item("t2"), eq(col("t2", "PARENT"), col("t1", "ID")));
        join.setDirection(Join.Direction.LEFT);
        // The expected text shows that the third SelectItem argument chooses whether AS is
        // printed, and that the alias's second name (n0, not name0) is the one printed.
        Subselect subselect = new Subselect(null,
                Arrays.asList(new SelectItem(col("t0", "NAME"), new ColumnAlias("name0", "n0"), true),
                        new SelectItem(col("t2", "NAME"), new ColumnAlias("name2", "n2"), false)),
                Arrays.<FromItem>asList(item("t0"), item("t1"), join),
                eq(col("t0", "ID"), col("t1", "ID")), null, null);
        SelectStatement statement = new SelectStatement(subselect);
        // A null direction prints no keyword, while ASC is printed explicitly.
        statement.getOrderByItems().add(orderBy(col("t0", "ID"), null));
        statement.getOrderByItems().add(orderBy(col("t2", "ID"), OrderByItem.Direction.ASC));

        // The comma-joined table before a join line ends with a trailing space ("ITEM t1 \n").
        assertEquals("SELECT\n  t0.NAME AS n0,\n  t2.NAME n2\nFROM\n  ITEM t0,\n  ITEM t1 \n"
                + "  LEFT OUTER JOIN ITEM t2 ON t2.PARENT = t1.ID\nWHERE\n  t0.ID = t1.ID\n"
                + "ORDER BY\n  t0.ID,\n  t2.ID ASC\n", SqlPrinter.print(statement));
        // The where clause makes t0 equal to t1, and the left join adds its children ordered by
        // parent then child id: root gives a'b and c, a'b gives d, and c and d have no child, so
        // they give null.
        assertEquals(Arrays.asList("root,a'b", "root,c", "a'b,d", "c,null", "d,null"), run(statement));
    }

    @Test
    public void derivedTables() throws Exception {
        FunctionExpression count = new FunctionExpression();
        count.setName("count");
        count.setParameterAsterisk(true);
        // With NullCondition true meaning IS NOT NULL, this derived table counts children per
        // parent: P=1 gives CNT 2, and P=2 gives CNT 1.
        Subselect counts = new Subselect(null,
                Arrays.asList(new SelectItem(col("c", "PARENT"), new ColumnAlias("P", "P"), false),
                        new SelectItem(count, new ColumnAlias("CNT", "CNT"), true)),
                Arrays.<FromItem>asList(item("c")),
                new NullCondition(col("c", "PARENT"), true), Arrays.<Expression>asList(col("c", "PARENT")), null);
        // The second derived table, printed through SubqueryRef, keeps ids above 1: 2, 3 and 4.
        Subselect later = new Subselect(Arrays.asList(new SelectItem(col("l", "ID"))), Arrays.<FromItem>asList(item("l")));
        later.setWhereCondition(new ComparisonCondition(ComparisonCondition.Operator.GREATER, col("l", "ID"), new NumberExpression(1L)));
        // The same derived-table idea in two model forms: a TableRef wrapping a SelectStatement
        // and a SubqueryRef.
        Subselect outer = new Subselect(
                Arrays.asList(new SelectItem(col("t", "NAME")), new SelectItem(col("s", "CNT"))),
                Arrays.<FromItem>asList(item("t"), new TableRef(new SelectStatement(counts), new TableAlias("s", "s")),
                        new SubqueryRef(later, "q")));
        // t.ID must be both in P {1,2} and in q {2,3,4}, so only id 2 is left, giving a'b with its
        // count of 1.
        outer.setWhereCondition(new LogicalCondition(LogicalCondition.Operator.AND,
                eq(col("s", "P"), col("t", "ID")), eq(col("q", "ID"), col("t", "ID"))));

        assertEquals(Arrays.asList("a'b,1"), run(new SelectStatement(outer)));
    }

    @Test
    public void setOperators() throws Exception {
        // The children of root are a'b and c; the column alias N names the result column of the
        // whole set operation.
        Subselect children = new Subselect(null, Arrays.asList(new SelectItem(col("t0", "NAME"), new ColumnAlias("N", "N"), true)),
                Arrays.<FromItem>asList(item("t0")), eq(col("t0", "PARENT"), new NumberExpression("1")), null, null);
        Subselect root = new Subselect(null, Arrays.asList(new SelectItem(col("t1", "NAME"))),
                Arrays.<FromItem>asList(item("t1")), new NullCondition(col("t1", "PARENT"), false), null, null);
        Subselect c = new Subselect(null, Arrays.asList(new SelectItem(new StringExpression("c", true))),
                Arrays.<FromItem>asList(new TableRef("DUAL", new TableAlias("d", "d"))), null, null, null);
        // WrappedSelectPart puts the UNION in parentheses so it is applied before MINUS: {a'b, c,
        // root} minus {c} leaves a'b and root.
        SelectStatement statement = new SelectStatement(new SubselectCouple(SubselectCouple.Operator.MINUS,
                new WrappedSelectPart(new SubselectCouple(SubselectCouple.Operator.UNION, children, root)), c));
        // Descending order puts root before a'b, because 'r' sorts after 'a'.
        statement.getOrderByItems().add(orderBy(col(null, "N"), OrderByItem.Direction.DESC));

        assertEquals(Arrays.asList("root", "a'b"), run(statement));
    }

    @Test
    public void orInsideAndIsParenthesised() throws Exception {
        // Without the parentheses the root row (no parent) would pass through the OR.
        LogicalCondition or = new LogicalCondition(LogicalCondition.Operator.OR,
                eq(col("t0", "NAME"), new StringExpression("d", false)), eq(col("t0", "ID"), new NumberExpression(1L)));
        Subselect child = new Subselect(Arrays.asList(new SelectItem(new NumberExpression(0L))), Arrays.<FromItem>asList(item("t1")));
        child.setWhereCondition(eq(col("t1", "PARENT"), col("t0", "ID")));
        LikeCondition like = new LikeCondition();
        like.setExpression(col("t0", "NAME"));
        like.setNot(true);
        like.setPattern(new StringExpression("x!%", false));
        // The escape is passed as a quoted literal, so x!% matches the text "x%"; no name has it,
        // so the NOT LIKE removes no row.
        like.setEscape("'!'");
        // Traced over the rows, root fails IS NOT NULL, a'b and c fail the OR, and d passes
        // because it has no children for NOT EXISTS to find.
        LogicalCondition where = new LogicalCondition(LogicalCondition.Operator.AND,
                new NullCondition(col("t0", "PARENT"), true), or);
        where.addCondition(new NotCondition(new ExistsCondition(child)));
        where.addCondition(like);

        UnaryExpression minus = new UnaryExpression();
        minus.setOperator(UnaryExpression.Operator.MINUS);
        minus.setExpression(col("t0", "ID"));
        UnaryExpression minusMinus = new UnaryExpression();
        minusMinus.setOperator(UnaryExpression.Operator.MINUS);
        // Two nested minus signs give the id back unchanged, so d yields 4.
        minusMinus.setExpression(minus);
        BinaryExpression concat = new BinaryExpression();
        concat.setExpression1(new StringExpression("x", false));
        concat.setOperator(BinaryExpression.Operator.CONCAT);
        concat.setExpression2(col("t0", "NAME"));
        CaseExpression caseExpression = new CaseExpression();
        // d's parent is 2, so the CASE yields 'x' || 'd' = "xd"; the CAST of NULL to VARCHAR(1)
        // gives the ELSE branch a type.
        caseExpression.addWhenClause(new WhenClause(eq(col("t0", "PARENT"), new NumberExpression(2L)), concat));
        caseExpression.setElseExpression(new CastExpression(new NullExpression(), "VARCHAR(1)"));
        Subselect subselect = new Subselect(Arrays.asList(new SelectItem(caseExpression), new SelectItem(minusMinus)),
                Arrays.<FromItem>asList(item("t0")));
        subselect.setWhereCondition(where);

        // Inside an AND, the OR is wrapped in parentheses and its continuation is aligned under
        // the first operand.
        assertTrue(SqlPrinter.print(subselect).contains("\n  AND (t0.NAME = 'd'\n       OR t0.ID = 1)\n"));
        assertEquals(Arrays.asList("xd,4"), run(new SelectStatement(subselect)));
    }

    @Test
    public void eachVariableIsItsOwnBindPosition() throws Exception {
        VariableExpression id = new VariableExpression("?");
        VariableExpression name = new VariableExpression("?");
        // Two placeholders with the same text are unequal, while ColumnAlias compares by value;
        // this keeps each '?' a separate bind position.
        assertFalse(id.equals(name));
        assertEquals(new ColumnAlias("NAME", "NAME"), new ColumnAlias("NAME", "NAME"));

        InCondition in = new InCondition();
        in.setExpression(col("t0", "NAME"));
        in.setExpressionList(Arrays.<Expression>asList(name, new StringExpression("a'b", false)));
        Subselect subselect = new Subselect(null, Arrays.asList(new SelectItem(col("t0", "NAME"))), Arrays.<FromItem>asList(item("t0")),
                new LogicalCondition(LogicalCondition.Operator.OR, eq(col("t0", "ID"), id), in), null, null);
        SelectStatement statement = new SelectStatement(subselect);
        statement.getOrderByItems().add(orderBy(col("t0", "ID"), null));

        // 1 binds t0.ID = ? and "c" binds the IN list. root comes from the id, a'b from the
        // literal and c from the bound name, all ordered by id.
        assertEquals(Arrays.asList("root", "a'b", "c"), run(statement, 1, "c"));
    }
}
