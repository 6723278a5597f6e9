/*
 * Checks DqlValidator on its own, using statements built by DqlParser. Each test compares the
 * validation messages with messages built from the same localization keys. Some tests edit the
 * parsed model before validating it, to reach states such as empty required lists or bad
 * identifiers. The function registry holds only count and upper, and the security mode holder
 * decides whether no_acl and native SQL are errors.
 */
package com.hp.systinet.dql.impl.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.impl.DqlStatus;
import com.hp.systinet.dql.impl.DqlStatusItem;
import com.hp.systinet.dql.impl.parser.DqlParser;
import com.hp.systinet.dql.impl.translator.DqlSecurityModeHolder;
import com.hp.systinet.dql.impl.translator.functions.CountFunction;
import com.hp.systinet.dql.impl.translator.functions.DqlFunction;
import com.hp.systinet.dql.impl.translator.functions.DqlFunctionRegistry;
import com.hp.systinet.dql.impl.translator.functions.UpperFunction;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.InCondition;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.Subselect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DqlValidatorTest {

    private DqlParser parser = new DqlParser();

    private DqlValidator validator = new DqlValidator();

    /** Allows neither no_acl nor native SQL. */
    private DqlSecurityModeHolder strict = new DqlSecurityModeHolder();

    /**
     * Runs before each test and gives the validator a registry holding just the two functions that
     * the valid statement calls.
     */
    @Before
    public void setUp() {
        DqlFunctionRegistry registry = new DqlFunctionRegistry();
        registry.setDqlFunctions(Arrays.<DqlFunction>asList(new CountFunction(), new UpperFunction()));
        validator.setFunctionRegistry(registry);
    }

    @Test
    public void validStatementPasses() {
        // The statement uses both functions, an alias referenced in ORDER BY, a modifier, and
        // named and positional parameters. The test expects no result items at all, not even
        // warnings.
        DqlStatus status = validator.validate(parser.parse(
                "select count(*), upper(a.name) n from artifactBase a [all_rev] where a.x in (:v, ?) order by n"), strict);
        assertTrue(status.getValidationResultItems().isEmpty());
    }

    @Test
    public void reportsMissingRequiredFields() {
        SelectStatement statement = (SelectStatement) parser.parse("select a.x from b where a.x in (1)");
        Subselect subselect = (Subselect) statement.getSelectPart();
        // Clearing both lists after parsing leaves two required fields empty. Each error names the
        // class and the field, and the expected list fixes their order: select items before the IN
        // list.
        subselect.getSelectItems().clear();
        ((InCondition) subselect.getWhereCondition()).getExpressionList().clear();
        assertEquals(Arrays.asList(
                error("dqlValidator.nullOrEmpty", Subselect.class.getName() + ".selectItems"),
                error("dqlValidator.nullOrEmpty", InCondition.class.getName() + ".expressionList")),
                errors(statement, strict));
    }

    @Test
    public void reportsInvalidIdentifiers() {
        SelectStatement statement = (SelectStatement) parser.parse("select a.x from b c");
        Subselect subselect = (Subselect) statement.getSelectPart();
        ((PropertyRef) subselect.getSelectItems().get(0).getExpression()).getPropertyParts().set(1, "x-y");
        ((ArtifactRef) subselect.getFromItems().get(0)).setAlias("1c");
        assertEquals(Arrays.asList(
                error("dqlValidator.invalidQuotedOrDirectId", "x-y"),
                error("dqlValidator.invalidQuotedOrDirectId", "1c")),
                errors(statement, strict));
    }

    @Test
    public void reportsMutuallyExclusiveModifiers() {
        // Four modifiers form two conflicting pairs, each reported once with both modifier names
        // as arguments.
        assertEquals(Arrays.asList(
                new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers")
                        .arg(ArtifactRef.Modifier.all_rev).arg(ArtifactRef.Modifier.last_approved_revision).toString(),
                new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers")
                        .arg(ArtifactRef.Modifier.my).arg(ArtifactRef.Modifier.writable).toString()),
                errors(parser.parse("select a.x from a [all_rev, last_approved_revision, my, writable]"), strict));
    }

    @Test
    public void securityModeDecidesOnNoAclAndNativeSql() {
        String dql = "select a.x from a [no_acl] where native('1 = 1')";
        // Strict mode gives one error for no_acl and one for native SQL, in that order.
        assertEquals(Arrays.asList(error("dqlValidator.noaclError", null), error("dqlValidator.nativeError", null)),
                errors(parser.parse(dql), strict));

        DqlSecurityModeHolder permissive = new DqlSecurityModeHolder();
        permissive.setAllowNoAcl(true);
        permissive.setAllowNative(true);
        // Permissive mode leaves a single item of WARNING severity, which the errors helper below
        // would ignore.
        DqlStatus status = validator.validate(parser.parse(dql), permissive);
        assertEquals(1, status.getValidationResultItems().size());
        assertEquals(DqlStatusItem.Severity.WARNING, status.getValidationResultItems().get(0).getSeverity());
    }

    /**
     * Builds the expected text for a key; a null arg means the message takes no argument.
     */
    private static String error(String key, String arg) {
        DqlImplL10n message = new DqlImplL10n(key);
        return (arg == null ? message : message.arg(arg)).toString();
    }

    /**
     * Keeps only ERROR items, as message text in the validator's order, so warnings never affect
     * the comparisons.
     */
    private List<String> errors(DqlStatement statement, DqlSecurityModeHolder securityMode) {
        List<String> errors = new ArrayList<String>();
        for (DqlStatusItem item : validator.validate(statement, securityMode).getValidationResultItems()) {
            if (item.getSeverity() == DqlStatusItem.Severity.ERROR) {
                errors.add(item.getMessage().toString());
            }
        }
        return errors;
    }
}
