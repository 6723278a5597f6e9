/*
 * Delegates each DqlParserService call to one DqlParser held per service instance, so parsing runs
 * at that parser's default NONE debug level and null input yields null rather than an exception.
 * Parse failures surface as DqlParseException.
 */
package com.hp.systinet.dql.impl.parser;

import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.model.Condition;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.util.DqlParserService;

/**
 * Default implementation for DQL parser service.
 */
public class DqlParserServiceImpl implements DqlParserService {

    private DqlParser dqlParser = new DqlParser();

    public DqlStatement parse(String dql) throws DqlException {
        return dqlParser.parse(dql);
    }

    public Expression parseExpression(String dql) throws DqlException {
        return dqlParser.parseExpression(dql);
    }

    public Condition parseCondition(String dql) throws DqlException {
        return dqlParser.parseCondition(dql);
    }
}
