/*
 * Castor field handler that maps a DqlRequest's positional argument list to and from its logged
 * form. On write, getValue gives Castor a new list in which each Uuid is replaced by its string
 * text. On read, setValue passes each incoming item to the request, and resetValue replaces the
 * list with an empty one.
 */
package com.hp.systinet.dql.impl.log.castor;

import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

public class ArgHandler implements FieldHandler {

    public Object getValue(Object target) throws IllegalStateException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        return modifyUuids(dqlRequest.getArgList());
    }

    /**
     * Builds a fresh list so the request's own list stays unchanged. A null list gives null, and
     * other values keep their order and identity.
     */
    private Object modifyUuids(List args) {
        if (args == null) return null;

        List result = new ArrayList();
        Iterator argIter = args.iterator();
        while (argIter.hasNext()) {
            Object value = argIter.next();
            if (value instanceof Uuid) {
                value = value.toString();
            }
            result.add(value);
        }

        return result;
    }

    public void setValue(Object target, Object value) throws IllegalStateException, IllegalArgumentException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        dqlRequest.addArg(new Object[] {value});
    }

    public void resetValue(Object target) throws IllegalStateException, IllegalArgumentException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        dqlRequest.setArgList(new ArrayList());
    }

    public void checkValidity(Object target) throws ValidityException, IllegalStateException {
        /* no-op */
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }
}
