/*
 * Checks that requests written by Logger can be captured from its java.util.logging categories and
 * read back. Each test calls switchOn to attach a capturing handler to a category and gets back a
 * builder that gathers every message, one per line. The switchOff method runs after each test and
 * undoes those changes. The captured text goes through LogTokenizer, which splits it into
 * elements, and Deserializer turns each element back into a DqlRequest that is compared with the
 * one logged. One test logs through the query service and replays the request it reads back; the
 * others call Logger directly, including its transaction begin and end bookkeeping.
 */
package com.hp.systinet.dql.impl.log;

import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlResultRow;
import com.hp.systinet.dql.DqlTestContext;
import com.hp.systinet.dql.RepositoryQueryService;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.security.auth.SecurityContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Request logs written by Logger, captured from its java.util.logging categories and read back
 * with LogTokenizer and Deserializer.
 */
public class RequestLogTest {

    /**
     * Categories switched on by the running test, switched off again after it.
     */
    private final List<java.util.logging.Logger> switchedOn = new ArrayList<java.util.logging.Logger>();

    /**
     * Runs after every test because java.util.logging loggers are global and looked up by name;
     * without it a capture handler and the FINE level would stay on a category for the tests that
     * follow.
     */
    @After
    public void switchOff() {
        for (java.util.logging.Logger category : switchedOn) {
            for (Handler handler : category.getHandlers()) {
                category.removeHandler(handler);
            }
            // A null level makes the category inherit its parent's level again, and parent
            // handlers are turned back on because switchOn turned them off.
            category.setLevel(null);
            category.setUseParentHandlers(true);
        }
    }

    @Test
    public void requestLoggedByQueryIsReadBackAndGivesSameRows() {
        // The service comes from the shared context, so it logs to the same category that is
        // switched on just below, before the query runs.
        RepositoryQueryService service = DqlTestContext.getBean("repositoryQueryService", RepositoryQueryService.class);
        SecurityContext.setCurrentUser("admin");
        // This uuid belongs to the sample Inventory Service, so together with the name argument
        // the query matches exactly two rows, Billing Service and Inventory Service.
        Uuid uuid = PropertiesUtil.toUuid("5a1e0000-0000-4000-8000-000000000023");
        StringBuilder log = switchOn("allRequests");
        // The statement holds a newline and extra spaces and mixes positional with named
        // arguments, so the log must keep the exact text and both kinds of argument.
        DqlRequest request = request("select name from businessService\n  where name = ? or _uuid = ? or _uuid = :u order by name",
                "Billing Service", uuid);
        request.addNamedArg("u", uuid);
        List<DqlResultRow> rows = service.query(request).getData();

        // Only one request was logged, so the tokenizer must give exactly one element.
        LogTokenizer tokenizer = new LogTokenizer(new StringReader(log.toString()));
        DqlRequest readBack = new Deserializer().deserializeDqlRequest(tokenizer.nextElement());
        assertFalse(tokenizer.hasMoreElements());
        assertEquals(request.getDql(), readBack.getDql());
        // Uuid arguments are logged, and so come back, as their text.
        assertEquals(Arrays.asList("Billing Service", uuid.toString()), readBack.getArgList());
        assertEquals(Collections.singletonMap("u", uuid.toString()), readBack.getNamedArgs());
        assertEquals("[[Billing Service], [Inventory Service]]", values(rows).toString());
        // Replaying the read-back request, which carries uuid text in place of Uuid objects, must
        // still match the same rows.
        assertEquals(values(rows), values(service.query(readBack).getData()));
    }

    @Test
    public void requestsOfOneStreamComeBackOneByOne() {
        StringBuilder log = switchOn("allRequests");
        Logger logger = new Logger();
        // The string argument holds '<' and '&', which the log format must carry through
        // unchanged. Because the argument lists are compared with equals, 3 and the named 10 must
        // come back as Integer values and not as text.
        DqlRequest first = request("select name from contact where loginName = ? and _revision > ?", "a<b & c", 3);
        first.addNamedArg("limit", 10);
        // A statement with no arguments, whose text holds a newline and a tab.
        DqlRequest second = request("select email\n\tfrom contact");
        logger.log(first, "sql 1");
        logger.log(second, "sql 2");

        LogTokenizer tokenizer = new LogTokenizer(new StringReader(log.toString()));
        Deserializer deserializer = new Deserializer();
        DqlRequest firstBack = deserializer.deserializeDqlRequest(tokenizer.nextElement());
        DqlRequest secondBack = deserializer.deserializeDqlRequest(tokenizer.nextElement());
        assertFalse(tokenizer.hasMoreElements());
        assertEquals(first.getDql(), firstBack.getDql());
        assertEquals(first.getArgList(), firstBack.getArgList());
        assertEquals(first.getNamedArgs(), firstBack.getNamedArgs());
        assertEquals(second.getDql(), secondBack.getDql());
        // A request without arguments comes back with an empty list and an empty map, not with
        // nulls.
        assertEquals(Collections.emptyList(), secondBack.getArgList());
        assertEquals(new HashMap<String, Object>(), secondBack.getNamedArgs());
    }

    @Test
    public void uniqueCategoriesLogStatementDifferingInCaseAndSpacesOnce() {
        // The second request differs from the first only in case and whitespace, so both unique
        // categories skip it. The number in DQL(n) and SQL(n) is the request's place among all
        // logged requests, which is why the third request shows 3 even though the second was
        // skipped.
        StringBuilder requests = switchOn("uniqueRequests");
        StringBuilder statements = switchOn("uniqueStatements");
        StringBuilder translations = switchOn("translations");
        Logger logger = new Logger();
        logger.log(request("select name from contact"), "sql 1");
        logger.log(request("SELECT  name\n\tFrom Contact"), "sql 1");
        logger.log(request("select email from contact"), "sql 2");

        assertEquals("DQL(1)=select name from contact;\nDQL(3)=select email from contact;\n", statements.toString());
        assertEquals("DQL(1)=select name from contact;\nSQL(1)=sql 1;\nDQL(3)=select email from contact;\nSQL(3)=sql 2;\n",
                translations.toString());
        LogTokenizer tokenizer = new LogTokenizer(new StringReader(requests.toString()));
        assertEquals("select name from contact", new Deserializer().deserializeDqlRequest(tokenizer.nextElement()).getDql());
        assertEquals("select email from contact", new Deserializer().deserializeDqlRequest(tokenizer.nextElement()).getDql());
        assertFalse(tokenizer.hasMoreElements());
    }

    @Test
    public void transactionsBalancePerLabel() {
        // Nested begin and end calls with matching label and level balance, so
        // assertTransactionsClosed passes.
        StringBuilder log = switchOn("allTx");
        Logger logger = new Logger();
        logger.begin("outer", 1);
        logger.begin("inner", 2);
        logger.end("inner", 2);
        logger.end("outer", 1);
        logger.assertTransactionsClosed();

        // Beginning outer again leaves one transaction open. The logged number="2" shows the count
        // is kept per label: this is the second outer begin, though the third begin overall.
        logger.begin("outer", 1);
        try {
            logger.assertTransactionsClosed();
            fail("an open transaction must fail the assertion");
        } catch (DqlLogException expected) {
            // expected
        }
        assertTrue(log.toString().contains("<BEGIN_TRANSACTION level=\"1\" label=\"outer\" number=\"2\"/>"));
        // The failure also writes a summary line that names the labels left open.
        assertTrue(log.toString().contains("* 1 transactions not ended: outer"));
    }

    /**
     * Switches a Logger category on at debug level and returns the text it writes, one message a
     * line.
     */
    private StringBuilder switchOn(String category) {
        // Final because the anonymous handler appends to this same builder.
        final StringBuilder text = new StringBuilder();
        // The category name is Logger's class name plus the suffix; only records Logger sends to
        // that name reach this handler.
        java.util.logging.Logger julCategory = java.util.logging.Logger.getLogger(Logger.class.getName() + "." + category);
        // FINE lets debug-level records through the category's level check; a new Handler already
        // accepts every level.
        julCategory.setLevel(Level.FINE);
        // With parent handlers off, the messages reach only this handler and not the console.
        julCategory.setUseParentHandlers(false);
        julCategory.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // getMessage gives the raw message text, and each record becomes one line.
                text.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Remembered here so switchOff can undo the changes after the test.
        switchedOn.add(julCategory);
        return text;
    }

    private DqlRequest request(String dql, Object... args) {
        DqlRequest request = new DqlRequest();
        request.setDql(dql);
        request.addArg(args);
        return request;
    }

    /**
     * Reduces rows to lists of their values, so two results can be compared with equals and
     * printed as nested lists.
     */
    private List<List<Object>> values(List<DqlResultRow> rows) {
        List<List<Object>> result = new ArrayList<List<Object>>();
        for (DqlResultRow row : rows) {
            result.add(row.getAllValues());
        }
        return result;
    }
}
