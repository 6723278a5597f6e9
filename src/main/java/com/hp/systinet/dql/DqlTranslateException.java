package com.hp.systinet.dql;

import org.hp.systinet.localization.L10n;

/**
 * The DQL statement cannot be translated to SQL.
 */
public class DqlTranslateException extends DqlException {

    public DqlTranslateException(L10n message) {
        super(message);
    }

    /**
     * Wraps a failure of the translator; the message is the cause's text.
     */
    public DqlTranslateException(Exception cause) {
        super(cause);
    }
}
