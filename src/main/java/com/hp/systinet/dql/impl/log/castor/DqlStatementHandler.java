/*
 * Castor field handler that exposes a DqlRequest's query as a single DQL string. Reading picks the
 * first available source, and writing stores the string back as raw DQL text.
 */
package com.hp.systinet.dql.impl.log.castor;

import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.impl.service.CompiledDqlImpl;
import com.hp.systinet.dql.model.DqlStatement;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

public class DqlStatementHandler implements FieldHandler {

    public Object getValue(Object target) throws IllegalStateException {
        final DqlRequest dqlRequest = (DqlRequest) target;

        // Raw text wins. If it is absent, the parsed statement's toString is used, and only when
        // both are null is the compiled query consulted, which must then be a CompiledDqlImpl or
        // the cast fails.
        String result = dqlRequest.getDql();
        if (result == null) {
            final DqlStatement dqlStatement = dqlRequest.getDqlStatement();
            if (dqlStatement != null) {
                result = dqlStatement.toString();
            } else {
                final CompiledDqlImpl compiledDql = (CompiledDqlImpl) dqlRequest.getCompiledDql();
                result = compiledDql.getDql();
            }
        }

        return result;
    }

    public void setValue(Object target, Object value) throws IllegalStateException, IllegalArgumentException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        String dql = (String)value;

        dqlRequest.setDql(dql);
    }

    public void resetValue(Object target) throws IllegalStateException, IllegalArgumentException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        // Both text and parsed statement are cleared, so after a reset getValue falls through to
        // the compiled query.
        dqlRequest.setDql(null);
        dqlRequest.setDqlStatement(null);
    }

    public void checkValidity(Object target) throws ValidityException, IllegalStateException {
        /* no-op */
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }

}
