// Stand-in for the host's data model: the value of a bigInteger property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.math.BigInteger;

/**
 * A bigInteger value; never null after default construction.
 */
public class BigIntegerProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private BigInteger value = BigInteger.ZERO;

    public BigIntegerProperty() {
    }

    public BigIntegerProperty(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }
}
