// Stand-in for the host's data model: the value of a boolean property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A boolean value; never null after default construction.
 */
public class BooleanProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private Boolean value = Boolean.FALSE;

    public BooleanProperty() {
    }

    public BooleanProperty(Boolean value) {
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }
}
