/*
 * Exception for failures in DQL request logging and its XML conversion, built either from a cause
 * or from a localized message.
 */
package com.hp.systinet.dql.impl.log;

import com.hp.systinet.dql.DqlException;

import org.hp.systinet.localization.L10n;

public class DqlLogException extends DqlException {

    public DqlLogException(Exception e) {
        super(e);
    }

    public DqlLogException(L10n message) {
        super(message);
    }
}
