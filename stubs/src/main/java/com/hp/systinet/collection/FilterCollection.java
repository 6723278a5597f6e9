// Stand-in for the host's common library: collection filtering helpers.
package com.hp.systinet.collection;

import java.util.ArrayList;
import java.util.Collection;

import com.hp.systinet.lang.Filter;

/**
 * Filtering of collections into new collections.
 */
public final class FilterCollection {

    private FilterCollection() {
    }

    /**
     * Returns a new list of the elements the filter accepts, in the order of the source.
     */
    public static <T> ArrayList<T> filterToArrayList(Collection<T> source, Filter<? super T> filter) {
        ArrayList<T> result = new ArrayList<T>();
        for (T element : source) {
            if (filter.accept(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
