/*
 * Checks the parser service bean from the shared test context. The tests cover parsing a single
 * expression and a single condition, printing a parsed statement back to the same text, and the
 * line and column given when parsing fails.
 */
package com.hp.systinet.dql.impl.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.dql.DqlParseException;
import com.hp.systinet.dql.DqlTestContext;
import com.hp.systinet.dql.model.BinaryExpression;
import com.hp.systinet.dql.model.FunctionExpression;
import com.hp.systinet.dql.model.LogicalCondition;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.util.DqlParserService;

import org.junit.Test;

public class DqlParserServiceTest {

    /**
     * Each test gets a new instance, but the context behind getBean is loaded only once.
     */
    private final DqlParserService parserService = DqlTestContext.getBean("dqlParserService", DqlParserService.class);

    @Test
    public void parsesExpression() {
        // The doubled quote in 'it''s' must come back as a single quote in the string value.
        BinaryExpression expression = (BinaryExpression) parserService.parseExpression("upper(a.name) || 'it''s'");
        assertEquals(BinaryExpression.Operator.CONCAT, expression.getOperator());
        assertEquals("upper", ((FunctionExpression) expression.getExpression1()).getName());
        assertEquals("it's", ((StringExpression) expression.getExpression2()).getValue());
    }

    @Test
    public void parsesConditionWithAndBeforeOr() {
        // AND binds tighter than OR, so OR is the root and its second operand is the AND of b = 2
        // and c = 3.
        LogicalCondition condition = (LogicalCondition) parserService.parseCondition("a = 1 or b = 2 and c = 3");
        assertEquals(LogicalCondition.Operator.OR, condition.getOperator());
        assertEquals(2, condition.getConditions().size());
        assertEquals(LogicalCondition.Operator.AND, ((LogicalCondition) condition.getConditions().get(1)).getOperator());
    }

    /**
     * Together these statements use every construct of the language; they are written as the
     * model prints them, so printing loses nothing and the printed text parses to the same tree.
     */
    @Test
    public void printedStatementParsesToTheSameTree() {
        String[] statements = {
            "select distinct s.name as n, s.version v, count(*), count(distinct s._owner)"
                + " from businessService s [all_rev, no_acl], fixed s.environment e"
                + " left join webService w using s.uses on bind(s.uses, w)"
                + " inner join contact c on c.loginName = s._owner"
                + " join (select x._id id from artifactBase x) q on q.id = s._id"
                + " where s.name like 'a\\_%' escape '\\' and not s.description is null"
                + " or e not in ('a', N'b') and exists (select 1 from webService)"
                + " group by s.name, s.version having count(*) > 1 order by 1 desc, n asc, v",
            "(select -s.x + 2 * (s.y - 1.5) / ? || :name,"
                + " case when s.a = 1 then 'x' when s.a <> 2 then 'y' else null end,"
                + " (select max(x.v) from x order by 1) m, +1 from artifactBase s [my, include_deleted])"
                + " union all select 1, 2, 3, 4 from b [last_approved_revision, writable]"
                + " intersect select 1, 2, 3, 4 from c"
                + " except native('select 1, 2, 3, 4 from dual', id, cnt integer)"
                + " union select a.\"my prop\".val, 2, 3, 4 from a where a.x in (select y from z)"
                + " and a.d in #subdomains('EMEA') and a.e >= 1 and a.e <= 9 and a.e < 5"
                + " and (a.f is not null or a.g not like 'x') and native('1 = 1') and bind(a.uses)",
            "assert exists (select native('sysdate') d from artifactBase a where a.x in (1, 2))"
        };
        for (String dql : statements) {
            // The first assertion checks that printing gives back the exact input; the second
            // checks that parsing the printed text prints the same again.
            String printed = parserService.parse(dql).toString();
            assertEquals(dql, printed);
            assertEquals(printed, parserService.parse(printed).toString());
        }
    }

    @Test
    public void syntaxErrorReportsPosition() {
        try {
            // Lines count from one and columns from zero: on the second line, column 17 is the
            // second '='.
            parserService.parse("select a\nfrom b where a = = 1");
            fail();
        } catch (DqlParseExceptionImpl e) {
            assertEquals(DqlParseException.Type.PARSER, e.getType());
            assertEquals(2, e.getLine());
            assertEquals(17, e.getColumn());
            assertTrue(e.getMessage(), e.getMessage().contains("line 2, column 17"));
        }
    }

    @Test
    public void badCharacterReportsPosition() {
        try {
            parserService.parse("select a $ from b");
            fail();
        } catch (DqlParseExceptionImpl e) {
            assertEquals(1, e.getLine());
            assertEquals(9, e.getColumn());
        }
    }
}
