// Stand-in for the host's common library: the mutable pair value type.
package com.hp.systinet.lang;

import java.util.Objects;

/**
 * Mutable pair of two values; equal to another pair holding equal values (null elements allowed).
 */
public class Pair<A, B> {

    /**
     * First value, may be null.
     */
    private A first;

    /**
     * Second value, may be null.
     */
    private B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
