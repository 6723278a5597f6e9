// Stand-in for the host's common library: the filter callback.
package com.hp.systinet.lang;

/**
 * Decides whether a value is kept.
 */
public interface Filter<T> {

    boolean accept(T value);
}
