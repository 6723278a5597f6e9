// Stand-in for the host's data model: the value of a text property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A text value; never null after default construction.
 */
public class StringProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private String value = "";

    public StringProperty() {
    }

    public StringProperty(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
