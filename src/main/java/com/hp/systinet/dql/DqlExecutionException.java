package com.hp.systinet.dql;

/**
 * Failure while running the translated query on the repository database.
 */
public class DqlExecutionException extends DqlException {

    /**
     * The message is the cause's text, as there is no localizable one.
     */
    public DqlExecutionException(Exception cause) {
        super(cause);
    }
}
