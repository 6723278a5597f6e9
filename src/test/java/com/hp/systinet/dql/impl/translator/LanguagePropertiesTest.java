/*
 * Runs DQL over the sample data through the shared test context and checks either the returned
 * rows, joined by '|', or the failure message. The cases cover multi-valued, complex and category
 * properties, fixed aliases, several ways to write the same join, and revision, deletion and user
 * modifiers. They also cover domain macros, native SQL and quoted identifiers. Tests that relax
 * the shared security mode holder switch it back in a finally block, so later tests run with
 * no_acl and native SQL turned off.
 */
package com.hp.systinet.dql.impl.translator;

import static com.hp.systinet.dql.DqlTestContext.query;
import static com.hp.systinet.dql.DqlTestContext.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlTestContext;
import com.hp.systinet.dql.RepositoryQueryService;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.Subselect;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Properties, joins, artifact modifiers, macros, native SQL and the translator's messages on the sample data.
 */
public class LanguagePropertiesTest {

    /**
     * Wraps the DQL text in a request and returns the failure message the test context reports for
     * it.
     */
    private static String failure(String dql) {
        DqlRequest request = new DqlRequest();
        request.setDql(dql);
        return DqlTestContext.failure(request);
    }

    @Test
    public void multiValuedComplexAndCategoryProperties() {
        // multi-valued columns come back joined the way ConcatHelper reads Oracle's DBMS_XMLGEN layout
        assertEquals(asList("Billing Service|production|billing|Low", "Inventory Service|test , staging , production|stock|High",
                "Order Service|production , staging|orders , sales , eu|High", "Shipping Service|production|shipping|Medium"),
                rows("select s.name, s.environment, s.keyword.val, s.criticality.name from businessService s order by s.name"));
        // Conditions on several nested and category properties narrow the result to Order Service.
        // Its multi-valued category names come back joined like the other multi-valued columns.
        assertEquals(asList("Order Service|Country , City|uddi:sample:criticality"),
                rows("select s.name, s.categoryBag.categoryGroups.categories.name, s.criticality.taxonomyURI from businessService s"
                        + " where s.environment = 'staging' and s.identifierBag.categories.val = '123456789' and s.criticality.val = 'high'"));
        // a single category property is in the artifact's own table: a service without one keeps its row
        assertEquals(asList("Legacy Payroll|null"),
                rows("select s.name, s.criticality.val from businessService s [include_deleted] where s.name = 'Legacy Payroll'"));
    }

    @Test
    public void fixedPropertiesAreSeparateValues() {
        // one path: both conditions on the same category; two fixed aliases: each on its own category
        assertEquals(Collections.emptyList(), rows("select s.name from businessService s"
                + " where s.categoryBag.categories.val = 'eu' and s.categoryBag.categories.val = 'gold'"));
        assertEquals(asList("Order Service"), rows("select s.name from businessService s, fixed s.categoryBag.categories c1,"
                + " fixed s.categoryBag.categories c2 where c1.val = 'eu' and c2.val = 'gold'"));
    }

    @Test
    public void joinsBindAndOrderBy() {
        // The same five pairs are expected from a bind in ON, from a USING relation, and from a
        // fixed relation alias with bind in WHERE. They are sorted by service name descending,
        // then by web service name ascending, so Order Service keeps Order WS before Payment WS.
        List<String> pairs = asList("Shipping Service|Order WS", "Order Service|Order WS", "Order Service|Payment WS",
                "Inventory Service|Stock WS", "Billing Service|Payment WS");
        assertEquals(pairs, rows("select s.name, w.name from businessService s join webService w on bind(s.uses, w)"
                + " order by s.name desc, w.name"));
        assertEquals(pairs, rows("select s.name, w.name from businessService s join webService w using s.uses order by 1 desc, 2"));
        assertEquals(pairs, rows("select s.name, w.name from businessService s, webService w, fixed s.uses r where bind(r, w) order by 1 desc, 2"));
        assertEquals(asList("Order Service|Order WS", "Shipping Service|Order WS"), rows("select s.name, w.name"
                + " from businessService s, webService w where bind(s.uses, w) and w.name like 'O%' order by s.name"));
        // Putting the name test inside the left join's ON keeps all four business services. Those
        // with no use of Order WS get null instead of being dropped.
        assertEquals(asList("Billing Service|null", "Inventory Service|null", "Order Service|Order WS", "Shipping Service|Order WS"),
                rows("select s.name, w.name from businessService s left join webService w on bind(s.uses, w) and w.name = 'Order WS'"
                        + " order by s.name"));
    }

    @Test
    public void revisionAndDeletedModifiers() {
        // With [all_rev], each revision of Order Service is its own row and joins the web services
        // that revision uses. Revisions 1 and 2 use Echo WS and Order WS, and revision 3 uses
        // Order WS and Payment WS.
        assertEquals(asList("1|1.0|test|Echo WS", "1|1.0|test|Order WS", "2|1.1|test , staging|Echo WS", "2|1.1|test , staging|Order WS",
                "3|2.0|production , staging|Order WS", "3|2.0|production , staging|Payment WS"),
                rows("select s._revision, s.version, s.environment, w.name from businessService s [all_rev]"
                        + " join webService w on bind(s.uses, w) where s.name = 'Order Service' order by 1, 4"));
        // Order Service is approved in revision 2; the others have no process and give their last revision
        assertEquals(asList("Billing Service|2", "Inventory Service|1", "Order Service|2", "Shipping Service|1"),
                rows("select s.name, s._revision from businessService s [last_approved_revision] order by 1"));
        // Legacy Payroll is deleted, so it is found only once [include_deleted] is given.
        assertEquals(Collections.emptyList(), rows("select s.name from businessService s where s.name = 'Legacy Payroll'"));
        assertEquals(asList("Legacy Payroll|true"),
                rows("select s.name, s._deleted from businessService s [include_deleted] where s.name = 'Legacy Payroll'"));
    }

    @Test
    public void userModifiers() {
        String select = "select s.name from businessService s ";
        assertEquals(asList("Billing Service"), query("bob", select + "[my]").getFirstColumn());
        assertEquals(asList("Billing Service", "Shipping Service"), query("bob", select + "[writable] order by 1").getFirstColumn());
        // The holder is the context's shared bean, so enabling no_acl must be undone in the
        // finally block, or later tests would run with it on.
        DqlSecurityModeHolder modeHolder = DqlTestContext.getBean("dqlSecurityModeHolder", DqlSecurityModeHolder.class);
        modeHolder.setAllowNoAcl(true);
        try {
            assertEquals(asList("Billing Service", "Inventory Service", "Order Service", "Shipping Service"),
                    query("bob", select + "[no_acl] order by 1").getFirstColumn());
        } finally {
            modeHolder.setAllowNoAcl(false);
        }
    }

    @Test
    public void domainMacros() {
        // #subdomains('EMEA') returns EMEA itself together with CZ. #superdomains('CZ') returns CZ
        // together with EMEA and DEFAULT.
        assertEquals(asList("CZ", "EMEA"), rows("select d.r_localId from hpsoaDomain d where d.r_localId in #subdomains('EMEA') order by 1"));
        assertEquals(asList("CZ", "DEFAULT", "EMEA"),
                rows("select d.r_localId from hpsoaDomain d where d.r_localId in #superdomains('CZ') order by 1"));
    }

    @Test
    public void nativeSqlAndQuotedIdentifiers() {
        String expression = "select s.name, native('upper(s_res.d_name)', x text) from businessService s where s.name = 'Order Service'";
        // Under the default mode, the same query fails validation with this message.
        assertEquals("DQL validation failed: Native SQL is not allowed.", failure(expression));
        DqlSecurityModeHolder modeHolder = DqlTestContext.getBean("dqlSecurityModeHolder", DqlSecurityModeHolder.class);
        modeHolder.setAllowNative(true);
        try {
            assertEquals(asList("Order Service|ORDER SERVICE"), rows(expression));
            // A native query can also stand as the whole statement. The declarations n text and r
            // integer name and type its two result columns.
            assertEquals(asList("Order Service|3"),
                    rows("native('select d_name, m_revision_number from ry_resource where id = 21', n text, r integer)"));
        } finally {
            modeHolder.setAllowNative(false);
        }
        // Double-quoted identifiers allow the keyword select as an alias, which ORDER BY then
        // refers to.
        assertEquals(asList("Order Service|high"), rows("select s.\"name\" as \"select\", s.\"criticality\".\"val\""
                + " from businessService s where s.name = 'Order Service' order by \"select\""));
    }

    @Test
    public void translatorMessages() {
        // Translator errors come back without the 'DQL validation failed:' prefix that the
        // validator error below carries.
        assertEquals("Unknown artifact fooService.", failure("select x.name from fooService x"));
        assertEquals("Unknown property s.foo.", failure("select s.foo from businessService s"));
        assertEquals("Ambiguous property name.", failure("select name from businessService s, webService w"));
        assertEquals("Unknown sub-property foo of criticality.", failure("select s.criticality.foo from businessService s"));
        DqlRequest request = new DqlRequest();
        // Setting the alias on the parsed model lets an identifier containing a space reach the
        // validator. For that reason the request carries the statement object through
        // setDqlStatement instead of DQL text.
        SelectStatement statement = (SelectStatement) DqlTestContext.getBean("repositoryQueryService", RepositoryQueryService.class)
                .parse("select s.name from businessService s");
        ((Subselect) statement.getSelectPart()).getSelectItems().get(0).setAlias("bad alias");
        request.setDqlStatement(statement);
        assertEquals("DQL validation failed: Invalid identifier bad alias.", DqlTestContext.failure(request));
    }
}
