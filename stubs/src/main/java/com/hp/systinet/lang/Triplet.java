// Stand-in for the host's common library: the triplet value type (used as a map key).
package com.hp.systinet.lang;

import java.util.Objects;

/**
 * Three values; equal to another triplet holding equal values (null elements allowed).
 */
public class Triplet<A, B, C> {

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

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Triplet)) {
            return false;
        }
        Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second)
                && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }
}
