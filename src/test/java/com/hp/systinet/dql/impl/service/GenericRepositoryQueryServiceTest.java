/*
 * Checks the cursor-style result set of the generic query service on the sample data: moving the
 * cursor, typed getters by index or by column name, null tracking, multi-valued columns and column
 * metadata. Before each test, setUp fetches the bean and sets admin as the current user.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.dql.DqlResultException;
import com.hp.systinet.dql.DqlTestContext;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.security.auth.SecurityContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The cursor service of the library's context, on the sample data.
 */
public class GenericRepositoryQueryServiceTest {

    private GenericRepositoryQueryService service;

    @Before
    public void setUp() {
        service = DqlTestContext.getBean("genericRepositoryQueryService", GenericRepositoryQueryService.class);
        SecurityContext.setCurrentUser("admin");
    }

    @Test
    public void positionalQueryIsWalkedWithTypedGetters() {
        // Leaving out Billing Service gives three rows in name order, from Inventory Service to
        // Shipping Service.
        DqlResultSet resultSet = service.query("select name, _uuid, _revision, _deleted, _revisionTimestamp, criticality.val"
                + " from businessService where name <> ? order by name", "Billing Service");
        assertTrue(resultSet.isBeforeFirst());
        assertTrue(resultSet.next());
        assertTrue(resultSet.isFirst());
        assertEquals("Inventory Service", resultSet.getString(0));
        // Getters take either a zero-based column index or a column name; index 0 and "name" are
        // the same column.
        assertEquals("Inventory Service", resultSet.getStringProperty("name").getValue());
        assertEquals(PropertiesUtil.toUuid("5a1e0000-0000-4000-8000-000000000023"), resultSet.getUuidProperty(1).getValue());
        assertEquals(Integer.valueOf(1), resultSet.getIntegerProperty("_revision").getValue());
        assertEquals(Boolean.FALSE, resultSet.getBoolean("_deleted"));
        // The timestamp is compared as a Date built from epoch milliseconds.
        assertEquals(new Date(1674432000000L), resultSet.getDateProperty(4).getValue());
        assertEquals("high", resultSet.getCategory("criticality.val").getVal());
        assertEquals("Inventory Service", ((SinglePropertyValue) resultSet.getPropertyValue(0)).getValue());
        // Asking for a column name the query does not select throws DqlResultException.
        try {
            resultSet.getString("noSuchColumn");
            fail();
        } catch (DqlResultException expected) {
            // expected
        }
        // Row numbers count from one: relative(2) moves from row 1 to row 3, which is the last
        // row.
        assertTrue(resultSet.relative(2));
        assertTrue(resultSet.isLast());
        assertEquals(3, resultSet.getRow());
        assertEquals("Shipping Service", resultSet.getString("name"));
        assertFalse(resultSet.next());
        assertTrue(resultSet.isAfterLast());
        // Once the cursor is past the last row, getRow returns 0.
        assertEquals(0, resultSet.getRow());
        // From after-last, at position 4 of 3 rows, moving back 4 lands before the first row, so
        // the call returns false.
        assertFalse(resultSet.relative(-4));
        assertTrue(resultSet.isBeforeFirst());
        resultSet.close();
    }

    @Test
    public void namedQueryGivesNullAndMultiValuedColumnsAndMetadata() {
        // Named arguments are passed as a map from name to value.
        DqlResultSet resultSet = service.query("select name, endpoint, keyword.val from webService where name <> :name order by name",
                Collections.<String, Object>singletonMap("name", "Stock WS"));
        assertTrue(resultSet.next());
        assertEquals("Echo WS", resultSet.getString("name"));
        // wasNull reports on the most recent getter call only: false after the name, then true
        // after the endpoint, which is null for Echo WS.
        assertFalse(resultSet.wasNull());
        assertNull(resultSet.getStringProperty(1));
        assertTrue(resultSet.wasNull());
        assertTrue(resultSet.next());
        // The second row's keyword values come back as one list in the order shown.
        assertEquals(Arrays.asList("orders", "soap"), resultSet.getMultiValues("keyword.val", String.class));
        assertEquals("soap", resultSet.getMultiplePropertyValue(2).getValues().get(1).getValue());

        DqlResultSetMetadata metadata = resultSet.getMetadata();
        // Metadata indexes are zero-based. Column 1, the endpoint, is a single-valued model
        // property with no sub-property descriptor, while column 2, keyword.val, is multiple and
        // its descriptor's field path is "val".
        assertEquals(3, metadata.getColumnCount());
        assertEquals("endpoint", metadata.getColumnName(1));
        assertEquals("webService", metadata.getArtifactName(1));
        assertEquals(DqlPropertyKind.ModelProperty, metadata.getPropertyKind(1));
        assertEquals(String.class, metadata.getColumnValueClass(1));
        assertNull(metadata.getSubPropertyDescriptor(1));
        assertFalse(metadata.isMultiple(1));
        assertTrue(metadata.isMultiple(2));
        assertArrayEquals(new String[] {"val"}, metadata.getSubPropertyDescriptor(2).getFieldPath());
    }
}
