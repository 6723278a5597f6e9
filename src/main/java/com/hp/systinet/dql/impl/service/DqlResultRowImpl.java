/*
 * Shows one result row as a read-only map from column name to value. It is backed by the raw value
 * list, the ordered column names and a name-to-index map shared with the other rows. Lookups by
 * name go through the index map. containsValue, values and entrySet walk the positional name list
 * and skip columns whose name is null. Every mutating call throws UnsupportedOperationException.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlResultException;
import com.hp.systinet.dql.DqlResultRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DqlResultRowImpl implements DqlResultRow {

    private LinkedHashMap<String, Integer> name2position;
    private List<Object> allValues;
    private List<String> allNames;
    /**
     * Filled on the first entrySet call and reused after that, so later changes to the backing
     * lists do not show in it.
     */
    private Set<Map.Entry<String, Object>> entrySet = null;

    public DqlResultRowImpl(List<Object> row, List<String> names, LinkedHashMap<String, Integer> name2position) {
        this.allValues = row;
        this.allNames = names;
        this.name2position = name2position;
    }

    @Override
    public List<String> getAllColumns() {
        return allNames;
    }

    @Override
    public List<Object> getAllValues() {
        return allValues;
    }

    @Override
    public Object getValue(int index) {
        return allValues.get(index);
    }

    @Override
    public int size() {
      // Counts the entries of the shared name map, not the values, so duplicate column names make
      // it smaller than getAllValues().size().
      return name2position.size();
    }

    @Override
    public boolean isEmpty() {
        return name2position.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return name2position.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        boolean result = false;
        // Only the first equal value counts. If its column is unnamed, the result is false even
        // when a later named column holds an equal value.
        int index = allValues.indexOf(value);

        if (index != -1 && allNames.get(index) != null) {
            result = true;
        }

        return result;
    }

    @Override
    public Object get(Object key) {
        Object result = null;
        // Unlike Map.get, an unknown column name throws DqlResultException instead of returning
        // null.
        Integer index = name2position.get(key);
        if (index != null) {
            result = allValues.get(index);
        } else {
            throw new DqlResultException(new DqlImplL10n("dqlResultRow.invalidColumnName").arg(key.toString()));
        }
        return result;
    }

    @Override
    public Set<String> keySet() {
        return name2position.keySet();
    }

    @Override
    public Collection<Object> values() {
        // Values of unnamed columns are hidden to logically correspond to keySet().
        List<Object> result = new ArrayList<Object>(name2position.size());
        // Walks the names in column order but reads each value through the map index. When the map
        // holds the last index of a duplicated name, names [a, b, a] with values [1, 2, 3] give
        // [3, 2, 3].
        for (String name : allNames) {
            if (name != null) {
                Integer index = name2position.get(name);
                if (index != null) {
                    result.add(allValues.get(index));
                }
            }
        }
        return result;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        // Entries of unnamed columns are hidden to logically correspond to keySet().
        if (this.entrySet == null) {
            this.entrySet = new LinkedHashSet<Map.Entry<String,Object>>();
            // Reads each value by position, unlike values(), so duplicate names give separate
            // entries with their own values. ColumnEntry does not override equals, so the set
            // keeps every entry.
            for (int i=0;i<this.allValues.size();i++) {
                String name = allNames.get(i);
                if (name != null) {
                    this.entrySet.add(new ColumnEntry(name, allValues.get(i)));
                }
            }
        }
        return this.entrySet;
    }

    @Override
    public Object put(String key, Object value) {
        throw new UnsupportedOperationException("Read-only data.");
    }

    @Override
    public Object remove(Object key) {
        throw new UnsupportedOperationException("Read-only data.");
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> t) {
        throw new UnsupportedOperationException("Read-only data.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Read-only data.");
    }

    /**
     * Column entry.
     *
     */
    class ColumnEntry implements Map.Entry<String, Object> {

        /**
         * Both are fixed at construction. setValue throws, which keeps the row read-only through
         * its entries too.
         */
        private String key;
        private Object value;

        ColumnEntry(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException("Read-only data.");
        }
    }
}
