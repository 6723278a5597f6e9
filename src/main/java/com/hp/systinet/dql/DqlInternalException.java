/*
 * Unchecked DQL engine failure for internal errors, built from a localizable message and
 * optionally a cause.
 */
package com.hp.systinet.dql;

import org.hp.systinet.localization.L10n;

/**
 * Internal error of the DQL engine.
 */
public class DqlInternalException extends DqlException {

    public DqlInternalException(L10n message) {
        super(message);
    }

    public DqlInternalException(L10n message, Throwable cause) {
        super(message, cause);
    }
}
