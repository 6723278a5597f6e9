// Stand-in for the host's common library: the quartet value type (used as a map key).
package com.hp.systinet.lang;

import java.util.Objects;

/**
 * Four values; equal to another quartet holding equal values (null elements allowed).
 */
public class Quartet<A, B, C, D> {

    /**
     * First value, may be null.
     */
    private final A first;

    /**
     * Second value, may be null.
     */
    private final B second;

    /**
     * Third value, may be null.
     */
    private final C third;

    /**
     * Fourth value, may be null.
     */
    private final D fourth;

    public Quartet(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Quartet)) {
            return false;
        }
        Quartet<?, ?, ?, ?> other = (Quartet<?, ?, ?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second)
                && Objects.equals(third, other.third) && Objects.equals(fourth, other.fourth);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third, fourth);
    }
}
