// Stand-in for the host's data model: the value of a double property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A double value; never null after default construction.
 */
public class DoubleProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private Double value = 0.0;

    public DoubleProperty() {
    }

    public DoubleProperty(Double value) {
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
