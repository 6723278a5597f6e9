// Stand-in for the host's data model: a UUID value.
package com.hp.systinet.repository.sdm.properties;

/**
 * UUID held as its canonical 36-character text; equal to another Uuid with the same text.
 */
public class Uuid {

    /**
     * The canonical text, e.g. "0d2f6a1e-6c1c-4a57-9d52-4a5d1b2f0e11".
     */
    private final String value;

    public Uuid(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uuid && value.equals(((Uuid) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
