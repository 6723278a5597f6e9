package com.hp.systinet.dql;

import org.hp.systinet.localization.L10n;

/**
 * Failure in parsing DQL text.
 */
public abstract class DqlParseException extends DqlException {

    /**
     * Stage of parsing that failed.
     */
    public enum Type {
        PARSER, TREE_PARSER
    }

    /**
     * The constructors are protected and the class is abstract, so only subclasses are thrown.
     */
    protected DqlParseException(L10n message) {
        super(message);
    }

    protected DqlParseException(L10n message, Throwable cause) {
        super(message, cause);
    }
}
