// Stand-in for the host's data model: the value of a date property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.Date;

/**
 * A date value; never null after default construction.
 */
public class DateProperty implements SinglePropertyValue {

    /**
     * The held value.
     */
    private Date value = new Date(0);

    public DateProperty() {
    }

    public DateProperty(Date value) {
        this.value = value;
    }

    public Date getValue() {
        return value;
    }
}
