/*
 * Runs DQL through an injected RepositoryQueryService and wraps each result in a DqlResultSetImpl
 * cursor. setRepositoryQueryService must be called before either query method, since both
 * dereference the field. Arguments are given either positionally or by name.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.RepositoryQueryService;

import java.util.Map;

/**
 * Runs the DQL through the public query service and hands its result out as a cursor.
 */
public class GenericRepositoryQueryServiceImpl implements GenericRepositoryQueryService {

    /**
     * service the queries are run with
     */
    private RepositoryQueryService repositoryQueryService;

    public void setRepositoryQueryService(RepositoryQueryService repositoryQueryService) {
        this.repositoryQueryService = repositoryQueryService;
    }

    public DqlResultSet query(String dql, Object... parameters) throws DqlException {
        DqlRequest dqlRequest = new DqlRequest();
        dqlRequest.setDql(dql);
        // The varargs array is spread into the positional list, one argument per element.
        dqlRequest.addArg(parameters);
        return new DqlResultSetImpl(repositoryQueryService.query(dqlRequest));
    }

    public DqlResultSet query(String dql, Map<String, Object> namedParameters) throws DqlException {
        DqlRequest dqlRequest = new DqlRequest();
        dqlRequest.setDql(dql);
        // Replaces the request's default empty map with the caller's map itself.
        dqlRequest.setNamedArgs(namedParameters);
        return new DqlResultSetImpl(repositoryQueryService.query(dqlRequest));
    }
}
