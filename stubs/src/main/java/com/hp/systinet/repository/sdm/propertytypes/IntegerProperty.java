// Stand-in for the host's data model: the value of a integer property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A integer value; never null after default construction.
 */
public class IntegerProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private Integer value = 0;

    public IntegerProperty() {
    }

    public IntegerProperty(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
