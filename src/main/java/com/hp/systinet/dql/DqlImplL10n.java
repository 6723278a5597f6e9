/*
 * Localized messages for the DQL implementation take their text from resource bundles named after
 * this class's fully qualified name. The default bundle is loaded once at class initialization,
 * and a locale-specific bundle is looked up on each call.
 */
package com.hp.systinet.dql;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class DqlImplL10n extends L10n {

    private static final String BUNDLE_NAME = DqlImplL10n.class.getName();

    private static final ResourceBundle defaultBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public DqlImplL10n(String key) {
        super(key);
    }

    public DqlImplL10n(String key, Object[] arguments) {
        super(key, arguments);
    }


    @Override
    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }


    @Override
    protected ResourceBundle getDefaultBundle() {
        return defaultBundle;
    }


}
