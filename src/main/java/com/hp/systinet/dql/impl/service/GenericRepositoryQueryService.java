/*
 * Declares running a DQL string, with positional or named parameters, into a DqlResultSet.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlException;

import java.util.Map;

public interface GenericRepositoryQueryService {
    DqlResultSet query(String dql, Object ... parameters) throws DqlException;
    DqlResultSet query(String dql, Map<String, Object> namedParameters) throws DqlException;
}
