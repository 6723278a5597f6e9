// Stand-in for the host's data model: the value of a name-value pair property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A named value.
 */
public class NameValuePair implements SinglePropertyValue {

    /**
     * Name of the pair.
     */
    private String name;

    /**
     * Value of the pair.
     */
    private String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
