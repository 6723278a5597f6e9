package com.hp.systinet.dql.util;

import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.model.Condition;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.Expression;

/**
 * Parses DQL text into the DQL model; null text gives null.
 */
public interface DqlParserService {

    /**
     * Parses a whole statement; DqlException reports text that does not parse.
     */
    DqlStatement parse(String dql) throws DqlException;

    /**
     * Parses a single expression, such as upper(a.name) || 'it''s', with no statement around it.
     */
    Expression parseExpression(String dql) throws DqlException;

    Condition parseCondition(String dql) throws DqlException;
}
