package com.hp.systinet.dql;

import java.util.List;

import org.hp.systinet.localization.L10n;

/**
 * A DQL query translated once, to be run many times with other arguments.
 */
public interface CompiledDql {

    List<L10n> getWarnings();

    DqlResultMetadata getQueryMetadata();

    /**
     * The DQL text the query was compiled from.
     */
    String getDql();
}
