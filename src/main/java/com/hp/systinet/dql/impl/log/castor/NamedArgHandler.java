/*
 * Castor field handler that maps a DqlRequest's named arguments to and from a map. getValue
 * returns a copy whose Uuid values are turned into strings. setValue receives one Castor MapItem
 * per entry, and resetValue swaps in an empty HashMap before entries are added.
 */
package com.hp.systinet.dql.impl.log.castor;

import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MapItem;
import org.exolab.castor.mapping.ValidityException;

public class NamedArgHandler implements FieldHandler {

    public Object getValue(Object target) throws IllegalStateException {
        final DqlRequest dqlRequest = (DqlRequest) target;

        return modifyUuids(dqlRequest.getNamedArgs()); 
    }

    private Object modifyUuids(Map namedArgs) {
        if (namedArgs == null) {
            return null;
        }

        // Copies into a new HashMap, so the request's map is untouched and the copy does not keep
        // iteration order. Each key must be a String or the cast throws ClassCastException.
        Map result = new HashMap();
        Iterator iter = namedArgs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Uuid) {
                value = value.toString();
            }
            result.put(key, value);
        }

        return result;
    }

    public void setValue(Object target, Object item) throws IllegalStateException, IllegalArgumentException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        // Castor delivers each map entry as a MapItem, and its key is cast to String for
        // addNamedArg.
        MapItem mapItem = (MapItem) item;

        dqlRequest.addNamedArg((String) mapItem.getKey(), mapItem.getValue());
    }

    public void resetValue(Object target) throws IllegalStateException, IllegalArgumentException {
        final DqlRequest dqlRequest = (DqlRequest) target;
        dqlRequest.setNamedArgs(new HashMap());
    }

    public void checkValidity(Object target) throws ValidityException, IllegalStateException {
        /* no-op */
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }

}
