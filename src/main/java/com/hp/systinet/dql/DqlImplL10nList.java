/*
 * A localized message whose one argument is a list of other localized messages. Each item is
 * rendered in the requested locale, the items are joined with the delimiter, and the joined text
 * is put into the format string stored under this message's key.
 */
package com.hp.systinet.dql;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class DqlImplL10nList extends DqlImplL10n {
    List<L10n> l10nArguments;
    String delimiter;
    String key;

    public DqlImplL10nList(String key, String delimiter, List<L10n> l10nArguments) {
        super(key);
        this.key = key;
        this.delimiter = delimiter;
        this.l10nArguments = l10nArguments;
    }

    @Override
    public String getString(Locale locale) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (L10n l10nArgument : l10nArguments) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(l10nArgument.getString(locale));
        }
        // If no bundle is returned, the method falls back to the superclass's parameterless
        // getString and does not use the joined list.
        ResourceBundle resourceBundle = getBundle(locale);
        if (resourceBundle != null) {
            String format = resourceBundle.getString(key);
            // The joined text becomes argument {0}. For example, items "A" and "B" with delimiter
            // ", " fill {0} with "A, B".
            return MessageFormat.format(format, sb.toString());
        } else {
            return super.getString();
        }
    }
}
