package com.hp.systinet.dql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.hp.systinet.localization.L10n;
import org.junit.Test;

public class DqlImplL10nListTest {

    /**
     * As the translator reports a failed validation: every error message is rendered through the
     * bundle and joined into the single placeholder of the validation message.
     */
    @Test
    public void validationFailureCarriesEveryErrorMessage() {
        List<L10n> errors = new ArrayList<L10n>();
        errors.add(new DqlImplL10n("dqlValidator.unknownFunction").arg("foo"));
        errors.add(new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers").arg("no_acl").arg("my"));
        errors.add(new DqlImplL10n("dqlValidator.nativeError"));

        DqlValidateException e = new DqlValidateException(
                new DqlImplL10nList("dqlTranslator.validationFailed", " ", errors));

        assertEquals("DQL validation failed: Unknown function foo."
                + " Modifiers no_acl and my cannot be used together."
                + " Native SQL is not allowed.", e.getMessage());
    }
}
