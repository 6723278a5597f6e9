// Stand-in for the host's data model: the value of a uuid property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * A uuid value; never null after default construction.
 */
public class UuidProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private Uuid value = new Uuid("00000000-0000-0000-0000-000000000000");

    public UuidProperty() {
    }

    public UuidProperty(Uuid value) {
        this.value = value;
    }

    public Uuid getValue() {
        return value;
    }
}
