package com.hp.systinet.dql;

import org.hp.systinet.localization.L10n;

/**
 * The DQL statement failed validation.
 */
public class DqlValidateException extends DqlException {

    /**
     * Only a localizable message is taken; there is no cause.
     */
    public DqlValidateException(L10n message) {
        super(message);
    }
}
