/*
 * Tests query layers both through the shared test context and through a second Spring context,
 * built once with an explicit layer list. The shared context checks relations navigated in both
 * directions and child properties read on a parent type. The variant must return the same rows for
 * the artifactBase and systemProperties cases. Its cache and logging are checked by capturing
 * standard error around two identical queries. A last test checks that the structure printer marks
 * only a true self-reference as recursion.
 */
package com.hp.systinet.dql.impl.virtual;

import static com.hp.systinet.dql.DqlTestContext.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlTestContext;
import com.hp.systinet.dql.RepositoryQueryService;
import com.hp.systinet.dql.impl.util.UniversalStructurePrinter;
import com.hp.systinet.security.auth.SecurityContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The relation and children-properties layers, and the cache and mediator logging layers, in queries
 * on the sample data; the last two and the union-free artifactBase layer in a context with its own
 * layer list.
 */
public class RelationAndChildrenLayersTest {

    /**
     * Comma-separated layer ids, handed to the variant context through the dql.layerIds system
     * property while it refreshes.
     */
    private static final String LAYER_IDS = "UR-artifactBase,UR-systemProperties,UR-artifactTypeName,UR-domainName,"
            + "UR-ownerName,UR-longDescription,UR-category,UR-lifecycle,UR-compliance,UR-aclWritable,UR-childrenOnParent,"
            + "UR-childrenOnArtifactBaseWithoutUnion,UR-blob,UR-relationAsProperty,UR-relationCorrector,"
            + "UR-mediatorLogging,UR-cache";

    /**
     * Each relation target in the expected rows is this prefix followed by two digits.
     */
    private static final String UUID_PREFIX = "5a1e0000-0000-4000-8000-0000000000";

    /**
     * Query service of the variant context, set once by loadVariant and used by every variantRows
     * call.
     */
    private static RepositoryQueryService variant;

    @BeforeClass
    public static void loadVariant() {
        // the shared context keeps the database and the host's static lookups; the variant leaves them alone
        DqlTestContext.getBean("hostDatabase", Object.class);
        // The context is created without refreshing, so the post-processor can remove the two bean
        // definitions before any bean is built from them.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                new String[] {"host-context.xml", "pl-dql-context.xml"}, false);
        context.addBeanFactoryPostProcessor(factory -> {
            ((BeanDefinitionRegistry) factory).removeBeanDefinition("hostDatabase");
            ((BeanDefinitionRegistry) factory).removeBeanDefinition("beanFactoryHelper");
        });
        // The property is set only around refresh and cleared in finally, so it cannot leak into
        // contexts created later in the same JVM.
        System.setProperty("dql.layerIds", LAYER_IDS);
        try {
            context.refresh();
        } finally {
            System.clearProperty("dql.layerIds");
        }
        variant = context.getBean("repositoryQueryService", RepositoryQueryService.class);
    }

    @Test
    public void relationsNavigateBothWays() {
        // Order Service has two relation targets, which come back as one multi-valued column.
        assertEquals(Arrays.asList("Billing Service|" + UUID_PREFIX + "32", "Inventory Service|" + UUID_PREFIX + "33",
                "Order Service|" + UUID_PREFIX + "31 , " + UUID_PREFIX + "32", "Shipping Service|" + UUID_PREFIX + "31"),
                rows("select s.name, s._relation.target from businessService s order by s.name"));
        // the obsolete soft relation of Order Service to Echo WS is left out
        assertEquals(Arrays.asList("Inventory Service"),
                rows("select s.name from businessService s where s._relation.useType = 'soft'"));
        // usedBy follows the relation from the target side, so Order WS reaches both business
        // services that use it.
        assertEquals(Arrays.asList("Order WS|Order Service", "Order WS|Shipping Service"),
                rows("select w.name, s.name from webService w join businessService s using w.usedBy"
                        + " where w.name = 'Order WS' order by s.name"));
        // The trailing argument binds the positional parameter.
        assertEquals(Arrays.asList("Payment WS"), rows("select w.name from webService w where w.usedBy.target = ?", UUID_PREFIX + "22"));
        assertEquals(Arrays.asList("Payment WS|Billing Service"), rows("select w.name, s.name from webService w"
                + " join businessService s on bind(s._relation, w) where s.name = 'Billing Service'"));
    }

    @Test
    public void childPropertiesOnAbstractParent() {
        // service spans business and web services. endpoint is set only on web services and
        // environment only on business services, so each row has null in the other column.
        assertEquals(Arrays.asList("Billing Service|null|production", "Echo WS|null|null",
                "Inventory Service|null|test , staging , production", "Order Service|null|production , staging",
                "Order WS|https://orders.example.com/ws|null", "Payment WS|https://pay.example.com/ws|null",
                "Shipping Service|null|production", "Stock WS|https://stock.example.com/ws|null"),
                rows("select s.name, s.endpoint, s.environment from service s order by s.name"));
        assertEquals(Arrays.asList("Inventory Service", "Payment WS"),
                rows("select s.name from service s where s.endpoint like '%pay%' or s.environment = 'test' order by s.name"));
        assertEquals(Arrays.asList("Payment WS"), rows("select s.name from service s where s.wsdlContent like '%PaymentWS%'"));
        // a child's category property, kept in the hierarchy's table, on the parent's own rows
        assertEquals(Arrays.asList("Billing Service|low", "Echo WS|null", "Inventory Service|high", "Order Service|high",
                "Order WS|null", "Payment WS|null", "Shipping Service|medium", "Stock WS|null"),
                rows("select a.name, a.criticality.val from service a order by a.name"));
    }

    @Test
    public void childPropertiesOnArtifactBaseWithAndWithoutUnion() {
        // Each case holds the DQL first and its expected rows after it. Every case must give the
        // same rows from the shared context and from the variant with the union-free artifactBase
        // layer.
        String[][] cases = {
                {"select a.name, a.endpoint from artifactBase a where a.endpoint is not null order by a.name",
                        "Order WS|https://orders.example.com/ws", "Payment WS|https://pay.example.com/ws",
                        "Stock WS|https://stock.example.com/ws"},
                {"select a.name, a.criticality.val from artifactBase a where a.criticality.val = 'high' order by a.name",
                        "Inventory Service|high", "Order Service|high"},
                {"select a.name, a.uses.target from artifactBase a where a.name = 'Billing Service'", "Billing Service|" + UUID_PREFIX + "32"},
                {"select p.name, p._owner from systemProperties p where p.name like 'A%' order by p.name",
                        "Administrator|admin", "Alice Smith|alice", "Americas|admin"}};
        for (String[] c : cases) {
            List<String> expected = Arrays.asList(c).subList(1, c.length);
            assertEquals(expected, rows(c[0]));
            assertEquals(expected, variantRows(c[0]));
        }
    }

    @Test
    public void cacheAnswersRepeatedQueryBelowLogging() {
        String dql = "select c.name, c.email from contact c where c.email like 'b%'";
        // Standard error is captured separately for each run and restored in finally, so a failing
        // query cannot leave it redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        List<String> firstRows;
        List<String> secondRows;
        try {
            System.setErr(new PrintStream(first, true));
            firstRows = variantRows(dql);
            System.setErr(new PrintStream(second, true));
            secondRows = variantRows(dql);
        } finally {
            System.setErr(err);
        }
        assertEquals(Arrays.asList("Bob Jones|bob@example.com"), firstRows);
        assertEquals(firstRows, secondRows);
        // The first run logs the resolution call and its result. The second run writes nothing, so
        // the repeated query is answered without reaching the logging output.
        assertTrue(first.toString(), first.toString().contains("resolveArtifactPrimitiveProperty(\n  \"contact\", \"email\""));
        assertTrue(first.toString().contains("second = \"email_val\""));
        assertEquals("", second.toString());
    }

    @Test
    public void loggingPrinterMarksOnlyACycle() {
        // The list holds itself and a different list with the same content. Only the
        // self-reference prints as <recursion>, while the equal list is printed in full.
        List<Object> list = new ArrayList<Object>(Arrays.asList("a"));
        list.add(list);
        list.add(new ArrayList<Object>(Arrays.asList("a")));
        UniversalStructurePrinter printer = new UniversalStructurePrinter();
        printer.print(list);
        assertEquals("List{\n  \"a\",\n  <recursion>,\n  List{\n    \"a\"\n  }\n}", printer.toString());
    }

    private static List<String> variantRows(String dql) {
        // Variant queries run as admin, set on the security context before each call, and their
        // rows are formatted by the same helper as the shared queries.
        SecurityContext.setCurrentUser("admin");
        DqlRequest request = new DqlRequest();
        request.setDql(dql);
        return rows(variant.query(request));
    }
}
