/*
 * Runs DQL text through the shared test context and compares each result with expected rows, each
 * row being its column values joined by '|'. The cases cover string and numeric functions,
 * aggregates with grouping, null handling, derived tables, scalar, IN, EXISTS and correlated
 * subqueries, set operators, LIKE with an escape, CASE and arithmetic, and two translation error
 * messages. Every expected list rests on the sample data, so changing that data changes these
 * lists.
 */
package com.hp.systinet.dql.impl.translator;

import static com.hp.systinet.dql.DqlTestContext.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.hp.systinet.dql.DqlTranslateException;

import org.junit.Test;

/**
 * Functions, aggregates, subqueries, set operators and expressions run on the sample data.
 */
public class LanguageExpressionsTest {

    @Test
    public void stringFunctions() {
        // Only revision 3 of Order Service matches. substr counts from 1, so substr(name, 1, 5)
        // gives the five characters 'Order'. ltrim and rtrim strip the padding that the
        // concatenations added.
        assertEquals(asList("ORDER SERVICE|order service|Order Service|Order Service|Order S|Order"),
                rows("select Upper(name), lower(name), ltrim('  ' || name), rtrim(name || '  '),"
                        + " replace(name, 'Service', 'S'), substr(name, 1, 5) from businessService where _revision = 3"));
    }

    @Test
    public void numericFunctions() {
        // Traced with _revision = 3: sqrt(9) is 3.0 and power(3, 2) is 9. 3 / 2.0 is 1.5, which
        // rounds to 2 and floors to 1, and sign(-3) is -1. The log and trigonometric calls take
        // arguments with exact results.
        assertEquals(asList("3.0|9|2|1|-1|1.0|0.0|1.0|0.0|0.0|0.0|0.0|0.0"),
                rows("select sqrt(_revision + 6), power(_revision, 2), round(_revision / 2.0), floor(_revision / 2.0),"
                        + " sign(-_revision), exp(0), ln(1), cos(0), sin(0), tan(0), asin(0), acos(1), atan(0)"
                        + " from businessService where name = 'Order Service'"));
    }

    /**
     * Worked from the listed revisions: eight services give count(*) 8, and the one without a
     * version leaves count(version) at 7. A sum of 12 over 8 rows gives avg 1.5, and the distinct
     * revisions 1, 2 and 3 give sum 6 and avg 2.0.
     */
    @Test
    public void aggregateFunctions() {
        // revisions of the services: 3, 2, 1, 1 (business) and 2, 1, 1, 1 (web); Echo WS has no version
        assertEquals(asList("8|7|4|1|3|12|1.5|6|2.0"),
                rows("select count(*), count(version), count(distinct _domainId), min(_revision), max(_revision),"
                        + " sum(_revision), avg(_revision), sum(distinct _revision), avg(distinct _revision) from service"));
    }

    @Test
    public void groupByHavingAndDistinct() {
        // DEFAULT holds a single service, so HAVING count(*) > 1 drops it here, while DISTINCT
        // below still lists it.
        assertEquals(asList("AMER|3", "CZ|2", "EMEA|2"), rows("select _domainId, count(*) from service"
                + " group by _domainId having count(*) > 1 order by _domainId"));
        assertEquals(asList("AMER", "CZ", "DEFAULT", "EMEA"), rows("select distinct _domainId from service order by _domainId"));
    }

    @Test
    public void coalesceAndNullif() {
        // Echo WS has no version, so coalesce gives 'none' and nullif passes the null through.
        // Order WS has '1.1', which nullif turns into null.
        assertEquals(asList("Echo WS|none|null", "Order WS|1.1|null", "Payment WS|3.2|3.2", "Stock WS|0.9|0.9"),
                rows("select name, coalesce(version, 'none'), nullif(version, '1.1') from webService order by name"));
    }

    @Test
    public void subqueries() {
        assertEquals(asList("Echo WS", "Payment WS", "Stock WS"),
                rows("select x.n from (select name n, _revision r from webService) x where x.r = 1 order by x.n"));
        // A derived-table alias of more than thirty characters must still resolve in the outer
        // select list.
        assertEquals(asList("Order WS"), rows("select a_subquery_alias_longer_than_thirty_chars.n"
                + " from (select name n from webService where _revision = 2) a_subquery_alias_longer_than_thirty_chars"));
        // a subquery in the select list selecting a column of the outer derived table
        assertEquals(asList("Order WS|Order WS"),
                rows("select x.n, (select max(x.n) from contact c) from (select name n from webService where _revision = 2) x"));
        assertEquals(asList("Billing Service", "Order Service"),
                rows("select name from businessService where name in (select name from service where _revision > 1) order by name"));
        // Echo WS is the only web service whose domain is not among the business services'
        // domains.
        assertEquals(asList("Echo WS"), rows("select name from webService where _domainId not in (select _domainId from businessService)"));
        // The scalar subquery yields 3, the highest revision, which only Order Service has.
        assertEquals(asList("Order Service"),
                rows("select name from businessService where _revision = (select max(_revision) from service)"));
        // correlated: no web service of the same owner; the services of the same domain
        assertEquals(asList("Shipping Service"), rows("select name from businessService s"
                + " where not exists (select 1 from webService w where w._owner = s._owner)"));
        // Each count is the number of services, business or web, in the outer business service's
        // domain.
        assertEquals(asList("Billing Service|3", "Inventory Service|2", "Order Service|2", "Shipping Service|3"),
                rows("select s.name, (select count(*) from service v where v._domainId = s._domainId)"
                        + " from businessService s order by s.name"));
        // an outer multi-valued property: only Order Service shares a keyword (orders) with a web service
        assertEquals(asList("Order Service"), rows("select s.name from businessService s"
                + " where exists (select 1 from webService w where w.keyword.val = s.keyword.val)"));
    }

    @Test
    public void subqueriesOverOuterRelationAndMultiValuedProperty() {
        // the tables of the bind and of the keyword join in the subquery whose condition uses them
        assertEquals(asList("Billing Service|1", "Inventory Service|1", "Order Service|2", "Shipping Service|1"),
                rows("select s.name, (select count(*) from webService w where bind(s.uses, w)) from businessService s order by s.name"));
        // Order Service is the only business service that uses two web services, so only its count
        // passes > 1.
        assertEquals(asList("Order Service"),
                rows("select s.name from businessService s where (select count(*) from webService w where bind(s.uses, w)) > 1"));
        // The condition refers only to the outer row, so each count is either none or all four web
        // services. Only Order Service has the keyword 'sales'.
        assertEquals(asList("Billing Service|0", "Inventory Service|0", "Order Service|4", "Shipping Service|0"),
                rows("select s.name, (select count(*) from webService w where s.keyword.val = 'sales') from businessService s"
                        + " order by s.name"));
        // an outer artifact's unbound relation, and the key of a left-joined outer artifact
        assertEquals(asList("Billing Service|4", "Inventory Service|0", "Order Service|4", "Shipping Service|4"),
                rows("select s.name, (select count(*) from webService w where s.uses.useType = 'hard') from businessService s"
                        + " order by s.name"));
        // The subquery's condition depends only on the joined web service, so the count is 0 or
        // all contacts. Since Order WS has 'orders', the sample holds three contacts.
        assertEquals(asList("Billing Service|Payment WS|0", "Inventory Service|Stock WS|0", "Order Service|Order WS|3",
                "Order Service|Payment WS|0", "Shipping Service|Order WS|3"),
                rows("select s.name, w.name, (select count(*) from contact c where w.keyword.val = 'orders')"
                        + " from businessService s left join webService w on bind(s.uses, w) order by s.name, w.name"));
    }

    @Test
    public void setOperators() {
        // UNION removes duplicate domains, while UNION ALL below keeps all eight rows. order by 1
        // sorts on the first column by position.
        assertEquals(asList("AMER", "CZ", "DEFAULT", "EMEA"),
                rows("select _domainId from businessService union select _domainId from webService order by 1"));
        assertEquals(asList("AMER", "AMER", "AMER", "CZ", "CZ", "DEFAULT", "EMEA", "EMEA"),
                rows("select _domainId from businessService union all select _domainId from webService order by 1"));
        assertEquals(asList("AMER", "CZ", "EMEA"),
                rows("select _domainId from businessService intersect select _domainId from webService order by 1"));
        // EXCEPT keeps the domains found only among web services, here just DEFAULT.
        assertEquals(asList("DEFAULT"), rows("select _domainId from webService except select _domainId from businessService"));
    }

    /**
     * With escape '!', the pattern '!_' matches a literal underscore instead of any one character,
     * so only owners starting with '_' pass.
     */
    @Test
    public void conditions() {
        // owners of 23 and 25 are a group and a role, whose names start with '_'
        assertEquals(asList("Inventory Service", "Shipping Service"),
                rows("select name from businessService where _owner like '!_%' escape '!' order by name"));
        assertEquals(asList("Echo WS"), rows("select name from webService where version is null"));
        // a left join keeps its USING relation next to its ON condition
        assertEquals(asList("Billing Service|null", "Inventory Service|null", "Order Service|Order WS", "Shipping Service|Order WS"),
                rows("select s.name, w.name from businessService s left join webService w using s.uses on w.name = 'Order WS' order by 1"));
    }

    @Test
    public void caseAndArithmetic() {
        // Traced for Order Service (revision 3): 'many', 3 * 10 + 1 = 31, -3, -(3 + 1) = -4 and 4
        // / 2.0 = 2.0. Revision 2 gives 'two' and 1.5, and revision 1 falls to the ELSE branch.
        assertEquals(asList("Billing Service|two|21|-2|-3|1.5", "Inventory Service|one|11|-1|-2|1.0",
                "Order Service|many|31|-3|-4|2.0", "Shipping Service|one|11|-1|-2|1.0"),
                rows("select name, case when _revision > 2 then 'many' when _revision = 2 then 'two' else 'one' end,"
                        + " _revision * 10 + 1, -_revision, -(_revision + 1), (_revision + 1) / 2.0"
                        + " from businessService order by name"));
    }

    @Test
    public void messages() {
        // The two selects return one and two columns, so translation rejects the union.
        assertEquals("Columns of the selects joined by UNION do not match.",
                error("select name from businessService union select name, _owner from webService"));
        assertEquals("Multi-valued property w.keyword.val cannot be used in ON.",
                error("select s.name from businessService s join webService w on bind(s.uses, w) and w.keyword.val = 'soap'"));
    }

    /**
     * Returns the message of the DqlTranslateException that the query raises. A query that runs
     * without one fails the test with an AssertionError carrying the DQL, and any other exception
     * propagates.
     */
    private static String error(String dql) {
        try {
            rows(dql);
        } catch (DqlTranslateException e) {
            return e.getMessage();
        }
        throw new AssertionError(dql);
    }
}
