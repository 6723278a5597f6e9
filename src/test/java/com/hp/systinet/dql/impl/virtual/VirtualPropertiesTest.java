/*
 * Runs DQL statements against the sample repository data and compares the results with expected
 * rows, covering system, common, name, description, category, lifecycle, access and blob-backed
 * virtual properties. The static helper rows gives each result row as one string with its values
 * joined by '|'. The helper query takes a user name and bind values and returns the full result.
 * The local flatten turns such a result into one flat list, so that dates can be compared as long
 * literals. The tests share no fields, so they can run in any order.
 */
package com.hp.systinet.dql.impl.virtual;

import static com.hp.systinet.dql.DqlTestContext.query;
import static com.hp.systinet.dql.DqlTestContext.rows;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.hp.systinet.dql.DqlResultRow;

import org.junit.Test;

/**
 * The unified-registry layers' virtual properties, selected and filtered on the sample data.
 */
public class VirtualPropertiesTest {

    @Test
    public void systemProperties() {
        // The _path pattern alone matches more web services; _id > 32 and the _sdmName filter
        // narrow it to ids 33 and 34, combined with ordinary conditions in one where clause.
        assertEquals(Arrays.asList("33|webService|/webServices/stock-ws", "34|webService|/webServices/echo-ws"),
                rows("select _id, _sdmName, _path from artifactBase a where _path like '/webServices/%'"
                        + " and _id > 32 and _sdmName = 'webService' order by _id"));
        // closed revisions (dates are bound as milliseconds, as they are stored)
        List<DqlResultRow> data = query("admin", "select name, _revision, _revisionTimestampTo from businessService s"
                + " [all_rev] where _revisionTimestampTo < ? order by _revisionTimestampTo", 1676000000000L).getData();
        // With [all_rev] every revision is a row, and only revisions closed before 1676000000000
        // pass. They are ordered by closing time, so Order Service revision 1 (1675123200000)
        // comes first, then Billing Service (1675555200000), then Order Service revision 2
        // (1675987200000).
        assertEquals(Arrays.asList("Order Service", 1, 1675123200000L, "Billing Service", 1, 1675555200000L,
                "Order Service", 2, 1675987200000L), flatten(data));
        // Contact 12 is read without [all_rev], so this is its current revision, whose
        // _revisionTimestampTo comes back as a Date.
        Object current = query("admin", "select _revisionTimestampTo from contact c where _id = 12").getData().get(0).getValue(0);
        // An open revision has no real end, so the value is Long.MAX_VALUE; the cast would fail if
        // the column came back as a number instead of a Date.
        assertEquals(Long.MAX_VALUE, ((Date) current).getTime());
    }

    @Test
    public void artifactBase() {
        // Querying the abstract artifactBase mixes domains, contacts and services in one result,
        // ordered by _uuid and not by name; _deleted prints as false and _domainId as a plain text
        // id.
        assertEquals(Arrays.asList(
                "hpsoaDomain|Americas|Domain Americas.|admin|admin|1|DEFAULT|false",
                "contact|Administrator|Contact of Administrator.|admin|admin|1|DEFAULT|false",
                "contact|Alice Smith|Contact of Alice Smith.|alice|admin|1|DEFAULT|false",
                "businessService|Order Service|Takes and tracks customer orders.|alice|alice|3|EMEA|false",
                "webService|Order WS|Order web service.|alice|alice|2|EMEA|false"),
                rows("select _sdmName, name, description, _owner, _revisionCreator, _revision, _domainId, _deleted"
                        + " from artifactBase a where name like 'A%' or name like 'O%' order by _uuid"));
        // the common properties on a concrete type
        assertEquals(Arrays.asList("Payment WS"), rows("select name from webService w where _owner = 'bob'"
                + " and _uuid = '5a1e0000-0000-4000-8000-000000000032' and _revisionTimestamp > ?", 1674777599999L));
        // A multi-valued property prints all its values joined by " , ", and a missing bag prints
        // null. The filter keeps an artifact when any keyword equals 'orders', yet the select
        // still returns every keyword.
        assertEquals(Arrays.asList("Order Service|orders , sales , eu|eu , gold|123456789", "Order WS|orders , soap|null|ws-31"),
                rows("select a.name, a.keyword.val, a.categoryBag.categories.val, a.identifierBag.categories.val"
                        + " from artifactBase a where a.keyword.val = 'orders' order by a.name"));
        // Each branch of the OR can match through a different bag: a keyword, a category value, or
        // an identifier's taxonomy URI.
        assertEquals(Arrays.asList("Inventory Service", "Order Service", "Order WS"),
                rows("select a.name from artifactBase a where a.keyword.val = 'stock' or a.categoryBag.categories.val = 'gold'"
                        + " or a.identifierBag.categories.taxonomyURI = 'uddi:sample:wsid' order by a.name"));
    }

    @Test
    public void typeDomainAndOwnerNames() {
        // The name properties turn stored ids into display names; an owner can be a group such as
        // developers and not only a person.
        assertEquals(Arrays.asList(
                "Billing Service|Business Service|Americas|Bob Jones",
                "Echo WS|Web Service|Default Domain|Administrator",
                "Inventory Service|Business Service|Czech Republic|developers",
                "Order Service|Business Service|Europe, Middle East and Africa|Alice Smith",
                "Order WS|Web Service|Europe, Middle East and Africa|Alice Smith",
                "Payment WS|Web Service|Americas|Bob Jones",
                "Shipping Service|Business Service|Americas|Operations",
                "Stock WS|Web Service|Czech Republic|developers"),
                rows("select name, _artifactTypeName, _domainName, _ownerName from service s order by name"));
        // The name properties also work as filters, compared with their display text.
        assertEquals(Arrays.asList("Alice Smith"),
                rows("select name from artifactBase a where _artifactTypeName = 'Contact' and _ownerName = 'Alice Smith'"));
        assertEquals(Arrays.asList("Inventory Service", "Stock WS"),
                rows("select name from artifactBase a where _domainName = 'Czech Republic' and _ownerName = 'developers'"
                        + " order by name"));
    }

    @Test
    public void longDescriptionAndCategory() {
        // _longDescription is text apart from description (Order WS has "Order web service,
        // version 1.1." here but "Order web service." above), and like matches on it.
        assertEquals(Arrays.asList("Billing Service|Bills customers once a month.", "Order WS|Order web service, version 1.1."),
                rows("select name, _longDescription from artifactBase a where _longDescription like '%month.'"
                        + " or _longDescription like 'Order web%' order by name"));
        // A pattern that starts and ends with % finds text in the middle of the long description.
        assertEquals(Arrays.asList("Order Service"),
                rows("select name from artifactBase a where _longDescription like '%center; each order%'"));
        // every category of the artifact: criticality, category bag, identifier bag, category group
        assertEquals(Arrays.asList("Order Service|high , eu , gold , 123456789 , CZ , Prague"),
                rows("select name, _category.val from artifactBase a where _category.val = 'Prague'"));
        // _category.name gives the display name while _category.val holds the compared value:
        // Billing and Shipping pass because their val is not 'high', and they show Low and Medium.
        assertEquals(Arrays.asList("Billing Service|Low", "Shipping Service|Medium"),
                rows("select name, _category.name from businessService s where _category.taxonomyURI = 'uddi:sample:criticality'"
                        + " and _category.val <> 'high' order by name"));
    }

    @Test
    public void lifecycleAndCompliance() {
        // Only artifacts with a current stage appear. Billing Service is approved yet has no
        // governance process, so that column prints null.
        assertEquals(Arrays.asList(
                "Billing Service|true|Production|production|2|null|approved|100",
                "Order Service|false|Production|testing|2|Standard Approval|inProgress|80",
                "Order WS|false|Testing|development|1|Standard Approval|inProgress|50"),
                rows("select name, _isApproved, _currentStage.name, _lastApprovedStage.val, _lastApprovedRevision,"
                        + " _governanceProcess.name, _lifecycleStatus, _complianceStatus from artifactBase a"
                        + " where _currentStage.val is not null order by name"));
        List<DqlResultRow> data = query("admin", "select name, _lastApprovalTimestamp from artifactBase a"
                + " where _lastApprovalTimestamp > ? order by name", 1675500000000L).getData();
        // The millisecond bound 1675500000000 lets through both approval times, and flatten turns
        // the Dates into longs so they compare with these literals.
        assertEquals(Arrays.asList("Billing Service", 1675987200000L, "Order Service", 1675555200000L), flatten(data));
        // Booleans compare with 1. Billing Service passes through _isApproved, and Order WS passes
        // through _lastApprovedRevision = 1 while not approved.
        assertEquals(Arrays.asList("Billing Service", "Order WS"),
                rows("select name from artifactBase a where _isApproved = 1 or _lastApprovedRevision = 1 order by name"));
        // Only Order Service meets every condition: current stage production, last approved stage
        // Testing, status inProgress and compliance 80 > 60.
        assertEquals(Arrays.asList("Order Service"), rows("select name from artifactBase a where _governanceProcess.name"
                + " = 'Standard Approval' and _currentStage.val = 'production' and _lastApprovedStage.name = 'Testing'"
                + " and _lifecycleStatus = 'inProgress' and _complianceStatus > 60"));
        // revisions read the governance history; only the current revision has a compliance
        assertEquals(Arrays.asList("1|false|development|null|Standard Approval|null|null",
                "2|true|production|2|Standard Approval|inProgress|null",
                "3|true|production|2|Standard Approval|inProgress|80"),
                rows("select _revision, _isApproved, _currentStage.val, _lastApprovedRevision, _governanceProcess.name,"
                        + " _lifecycleStatus, _complianceStatus from businessService s [all_rev] where name = 'Order Service'"
                        + " order by _revision"));
    }

    /**
     * The same two statements, run as alice and as bob, give different rows and flags, so
     * _writable and _shared depend on the user who asks.
     */
    @Test
    public void writableAndShared() {
        String select = "select name, _writable, _shared from service s order by name";
        String filter = "select name from service s where _writable = 1 and _shared = 0 order by name";
        // As alice six services appear; Payment WS appears only for bob, and Inventory Service and
        // Stock WS appear only for alice.
        assertEquals(Arrays.asList("Billing Service|false|true", "Inventory Service|true|false", "Order Service|true|true",
                "Order WS|true|true", "Shipping Service|false|true", "Stock WS|true|false"), rows(query("alice", select)));
        assertEquals(Arrays.asList("Billing Service|true|true", "Order Service|false|true", "Order WS|true|true",
                "Payment WS|true|false", "Shipping Service|true|true"), rows(query("bob", select)));
        // The filter keeps exactly the rows that the select above shows as true|false for the same
        // user.
        assertEquals(Arrays.asList("Inventory Service", "Stock WS"), rows(query("alice", filter)));
        assertEquals(Arrays.asList("Payment WS"), rows(query("bob", filter)));
    }

    @Test
    public void blobPropertyAsString() {
        // wsdlContent is stored as a blob but comes back as a String, with the non-ASCII character
        // decoded; null blobs are dropped by the is not null filter.
        assertEquals(Arrays.asList("Order WS", "<definitions name=\"OrderWS\" version=\"1.1\"/>", "Payment WS",
                "<definitions name=\"PaymentWS\" title=\"Zahlungsdienst f\u00fcr Rechnungen\"/>"), flatten(query("admin", "select name, wsdlContent from webService w"
                + " where wsdlContent is not null order by name").getData()));
        // like also applies to the blob-backed property.
        assertEquals(Arrays.asList("Payment WS"), rows("select name from webService w where wsdlContent like '%PaymentWS%'"));
    }

    /**
     * The values of all rows in order, dates as milliseconds.
     */
    private static List<Object> flatten(List<DqlResultRow> data) {
        List<Object> values = new ArrayList<Object>();
        for (DqlResultRow row : data) {
            for (Object value : row.getAllValues()) {
                // Other values, null included, are added unchanged; only Dates become their
                // getTime milliseconds.
                values.add(value instanceof Date ? ((Date) value).getTime() : value);
            }
        }
        return values;
    }
}
