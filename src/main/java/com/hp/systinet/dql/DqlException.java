package com.hp.systinet.dql;

import org.hp.systinet.localization.L10n;

/**
 * Unchecked failure of the DQL engine; the message is a localizable one when given.
 */
public class DqlException extends RuntimeException {

    /**
     * Localizable message, null when the exception was built from a cause only.
     */
    private final L10n l10nMessage;

    public DqlException(L10n message) {
        // No cause is given here, so super.getMessage() is null and getMessage() relies on the
        // localizable message.
        super();
        this.l10nMessage = message;
    }

    public DqlException(Exception cause) {
        // RuntimeException takes the cause's toString() as its message, and getMessage() returns
        // that text.
        super(cause);
        this.l10nMessage = null;
    }

    public DqlException(L10n message, Throwable cause) {
        super(cause);
        this.l10nMessage = message;
    }

    /**
     * The localizable message rendered in the default locale, or the cause's text when there is
     * none.
     */
    @Override
    public String getMessage() {
        return l10nMessage != null ? l10nMessage.toString() : super.getMessage();
    }
}
