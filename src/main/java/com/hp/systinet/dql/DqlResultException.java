package com.hp.systinet.dql;

import org.hp.systinet.localization.L10n;

/**
 * Invalid access to a query result or its metadata.
 */
public class DqlResultException extends DqlException {

    /**
     * Thrown, for example, for a column name the result does not have.
     */
    public DqlResultException(L10n message) {
        super(message);
    }
}
