// Stand-in for the host's localization library: a message key with arguments, rendered from a resource bundle.
package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localizable message: a bundle key plus arguments, formatted with {@link MessageFormat}.
 * Subclasses supply the bundles.
 */
public abstract class L10n implements Serializable {

    /**
     * Key of the message pattern in the bundle.
     */
    private final String key;

    /**
     * Arguments of the pattern, in placeholder order; elements may be null.
     */
    private final List<Object> arguments;

    protected L10n(String key) {
        this.key = key;
        this.arguments = new ArrayList<Object>();
    }

    protected L10n(String key, Object[] arguments) {
        this.key = key;
        this.arguments = new ArrayList<Object>(Arrays.asList(arguments));
    }

    /**
     * Appends the next argument of the pattern.
     */
    public L10n arg(Object value) {
        arguments.add(value);
        return this;
    }

    /**
     * Renders the message from the bundle of the given locale, or from the default bundle.
     */
    public String getString(Locale locale) {
        ResourceBundle bundle = getBundle(locale);
        if (bundle == null) {
            bundle = getDefaultBundle();
        }
        return format(bundle, locale);
    }

    /**
     * Renders the message from the default bundle.
     */
    public String getString() {
        return format(getDefaultBundle(), Locale.getDefault());
    }

    private String format(ResourceBundle bundle, Locale locale) {
        return new MessageFormat(bundle.getString(key), locale).format(arguments.toArray());
    }

    protected abstract ResourceBundle getBundle(Locale locale);

    protected abstract ResourceBundle getDefaultBundle();

    /**
     * The message rendered in the default locale.
     */
    @Override
    public String toString() {
        return getString(Locale.getDefault());
    }
}
