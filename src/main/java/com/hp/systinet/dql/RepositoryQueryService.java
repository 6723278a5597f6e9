package com.hp.systinet.dql;

import com.hp.systinet.dql.model.DqlStatement;

/**
 * Entry point: parses, compiles and runs DQL queries on the repository.
 */
public interface RepositoryQueryService {

    /**
     * Parses only; the statement can be set on a DqlRequest to run it later.
     */
    DqlStatement parse(String dql) throws DqlException;

    DqlResult query(DqlRequest dqlRequest) throws DqlException;

    /**
     * Translates the request's DQL once and stores the compiled query in the request, which is
     * returned.
     */
    DqlRequest compileQuery(DqlRequest dqlRequest) throws DqlException;
}
