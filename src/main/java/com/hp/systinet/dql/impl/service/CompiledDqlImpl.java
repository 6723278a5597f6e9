/*
 * Exposes a compiled DQL query by passing each getter through to a TranslationHolder, which
 * supplies the warnings, the result metadata and the statement.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.CompiledDql;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.dql.model.DqlStatement;

import java.util.List;

import org.hp.systinet.localization.L10n;

/**
 * Basic implementation of {@link CompiledDql} interface.
 */
public class CompiledDqlImpl implements CompiledDql {
    TranslationHolder translationHolder;

    /**
     * Keeps the given holder by reference, so later changes made to that holder show through every
     * getter.
     */
    public CompiledDqlImpl(TranslationHolder translationHolder) {
        this.translationHolder = translationHolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<L10n> getWarnings() {
        return translationHolder.getWarnings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DqlResultMetadata getQueryMetadata() {
        return translationHolder.getQueryMetadata();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDql() {
        String dql;
        // When a parsed statement exists, the text is regenerated from it; otherwise the DQL
        // string stored in the holder is returned as it is.
        DqlStatement compiledStatement = translationHolder.getDqlStatement();
        if (compiledStatement != null) {
            dql = compiledStatement.toString();
        } else {
            dql = translationHolder.getDql();
        }
        return dql;
    }
}
