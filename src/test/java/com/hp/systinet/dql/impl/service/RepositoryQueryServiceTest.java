/*
 * Checks the public query service on the sample data. The tests cover parsing a statement, rows
 * joined with "|" through the DqlTestContext helpers, binding positional and named arguments and
 * the errors when they do not match, pagination, running a compiled request again, column
 * metadata, validation errors, warnings, and what a user other than admin may see.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlResult;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.dql.DqlTestContext;
import com.hp.systinet.dql.DqlValidateException;
import com.hp.systinet.dql.Pagination;
import com.hp.systinet.dql.PaginationMetadata;
import com.hp.systinet.dql.RepositoryQueryService;
import com.hp.systinet.dql.impl.translator.DqlSecurityModeHolder;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.auth.SecurityContext;

import java.util.Arrays;

import org.junit.Test;

import static com.hp.systinet.dql.DqlTestContext.failure;
import static com.hp.systinet.dql.DqlTestContext.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The public query service of the library's context, on the sample data.
 */
public class RepositoryQueryServiceTest {

    /**
     * Looked up on every call; the bean always comes from the one shared context.
     */
    private static RepositoryQueryService service() {
        return DqlTestContext.getBean("repositoryQueryService", RepositoryQueryService.class);
    }

    @Test
    public void parseGivesTheStatement() {
        SelectStatement statement = (SelectStatement) service().parse("select name from businessService where name = 'x' order by name");
        assertEquals("select name from businessService where name = 'x' order by name", statement.toString());
    }

    @Test
    public void selectWithWhereAndOrderBy() {
        // '%ing%' matches Shipping Service and Billing Service, and the owner condition adds
        // Inventory Service; the order is by name, descending.
        assertEquals(Arrays.asList("Shipping Service|_sstntrl:r1", "Inventory Service|_sstntgrp:developers", "Billing Service|bob"),
                rows("select name, _owner from businessService where name like '%ing%' or _owner = '_sstntgrp:developers' order by name desc"));
    }

    @Test
    public void argumentsAreBoundOrRejected() {
        // bound in the order the SQL prints them: the select list before the subquery in FROM
        assertEquals(Arrays.asList("A|Order Service"),
                rows("select ?, x.n from (select name n from businessService where name = ?) x", "A", "Order Service"));
        DqlRequest request = new DqlRequest();
        request.setDql("select name from webService where endpoint like :host or version = :version order by name");
        request.addNamedArg("host", "%pay%");
        request.addNamedArg("version", "0.9");
        SecurityContext.setCurrentUser("admin");
        // '%pay%' on the endpoint matches Payment WS and version 0.9 matches Stock WS, and the
        // results come back in name order.
        assertEquals(Arrays.<Object>asList("Payment WS", "Stock WS"), service().query(request).getFirstColumn());

        // With one named argument removed, the error message lists both the unexpected names and
        // the missing ones.
        request.getNamedArgs().remove("version");
        assertEquals("Named arguments not expected: []; expected but missing: [version].", failure(request));
        request.getNamedArgs().clear();
        request.setDql("select name from webService where name = ?");
        // The arguments are cleared first, so the one positional parameter gets none.
        assertEquals("The query expects 1 positional arguments, 0 given.", failure(request));
    }

    @Test
    public void paginationGivesThePageAndTheTotal() {
        DqlRequest request = new DqlRequest();
        request.setDql("select name from webService order by name");
        Pagination pagination = new Pagination();
        // First is zero-based: with first 1 and count 2, Echo WS is skipped and the page holds
        // Order WS and Payment WS. The metadata gives the requested count 2, the included count 2,
        // the total of 4 rows and the list head 1.
        pagination.setFirst(1);
        pagination.setCount(2);
        request.setPagination(pagination);
        SecurityContext.setCurrentUser("admin");
        DqlResult result = service().query(request);
        assertEquals(Arrays.<Object>asList("Order WS", "Payment WS"), result.getFirstColumn());
        PaginationMetadata metadata = result.getPaginationMetadata();
        assertEquals(Arrays.asList(2, 2, 4, 1),
                Arrays.asList(metadata.getRequestedCount(), metadata.getIncludeCount(), metadata.getActualCount(), metadata.getListHead()));
    }

    @Test
    public void compiledQueryRunsWithOtherArguments() {
        DqlRequest request = new DqlRequest();
        request.setDql("select name from webService where _owner = ? order by name");
        assertEquals(1, service().compileQuery(request).getCompiledDql().getQueryMetadata().getColumnCount());
        // With the DQL text set to null, the same request still runs after compileQuery, and only
        // its arguments change between runs.
        request.setDql(null);
        SecurityContext.setCurrentUser("admin");
        request.addArg("admin");
        assertEquals(Arrays.<Object>asList("Echo WS"), service().query(request).getFirstColumn());
        // Changing the argument in place and running again gives alice's web service.
        request.getArgList().set(0, "alice");
        assertEquals(Arrays.<Object>asList("Order WS"), service().query(request).getFirstColumn());
    }

    @Test
    public void metadataDescribesTheColumns() {
        // upper(name) as n is a computed column, unlike the others, which are model properties or
        // sub-properties.
        DqlResult result = DqlTestContext.query("admin", "select name, _uuid, environment, criticality.val, upper(name) as n "
                + "from businessService where name = 'Order Service'");
        DqlResultMetadata metadata = result.getDqlResultMetadata();
        assertEquals(Arrays.asList("name", "_uuid", "environment", "criticality.val", "n"), metadata.enumerateColumnNames());
        assertEquals(String.class, metadata.getColumnValueClass("name"));
        assertEquals(Uuid.class, metadata.getColumnValueClass("_uuid"));
        // isMultiple() of the columns is always false; the descriptor tells the cardinality
        assertFalse(metadata.getColumnMetadata(0).getPropertyDescriptor().getPropertyCardinality().isMultiple());
        // The environment column's descriptor has multiple cardinality.
        assertTrue(metadata.getColumnMetadata(2).getPropertyDescriptor().getPropertyCardinality().isMultiple());
        assertEquals(DqlPropertyKind.ModelSubProperty, metadata.getColumnMetadata(3).getPropertyKind());
        assertEquals(DqlPropertyKind.ModelProperty, metadata.getColumnMetadata(0).getPropertyKind());
        assertEquals(DqlPropertyKind.ComputedProperty, metadata.getColumnMetadata(4).getPropertyKind());
        // A value read from the first row by column name is a Uuid object.
        assertEquals(new Uuid("5a1e0000-0000-4000-8000-000000000021"), result.getFirstRow().get("_uuid"));
    }

    @Test
    public void invalidStatementFailsAndWarningsReachTheResult() {
        try {
            // Both problems, the unknown function and the disallowed modifier, are reported
            // together in one validation message.
            DqlTestContext.query("admin", "select foo(name) from businessService [no_acl]");
            fail("an invalid statement must fail");
        } catch (DqlValidateException e) {
            assertEquals("DQL validation failed: Unknown function foo. The no_acl modifier is not allowed.", e.getMessage());
        }
        DqlSecurityModeHolder modeHolder = DqlTestContext.getBean("dqlSecurityModeHolder", DqlSecurityModeHolder.class);
        // The holder is a bean of the shared context, so the finally block turns native SQL off
        // again so that it does not stay allowed for other tests.
        modeHolder.setAllowNative(true);
        try {
            DqlResult result = DqlTestContext.query("admin", "select name from contact where native('1 = 1') order by name");
            // native('1 = 1') does not filter anything out, so all three contacts come back, and
            // the result also carries a warning about the native SQL.
            assertEquals(3, result.getData().size());
            assertEquals("The query contains native SQL.", result.getWarnings().get(0).toString());
        } finally {
            modeHolder.setAllowNative(false);
        }
    }

    @Test
    public void anotherUserSeesOnlyWhatTheAuthorizerAllows() {
        String dql = "select name from webService order by name";
        assertEquals(Arrays.<Object>asList("Echo WS", "Order WS", "Payment WS", "Stock WS"), DqlTestContext.query("admin", dql).getFirstColumn());
        // For the same statement, alice gets only two of admin's four web services.
        assertEquals(Arrays.<Object>asList("Order WS", "Stock WS"), DqlTestContext.query("alice", dql).getFirstColumn());
    }
}
