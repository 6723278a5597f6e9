// Stand-in for the host's data model: the value of a name-URL pair property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A named URL.
 */
public class NameUrlPair implements SinglePropertyValue {

    /**
     * Name of the URL.
     */
    private String name;

    /**
     * The URL.
     */
    private String url;

    public NameUrlPair() {
    }

    public NameUrlPair(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * @return the URL
     */
    public Object getValue() {
        return url;
    }

    public String getName() {
        return name;
    }
}
