// Stand-in for the host's data model: the value of a multi-valued property.
package com.hp.systinet.repository.sdm.properties;

import java.util.List;

/**
 * The list of values of a multi-valued property.
 */
public class MultiplePropertyValue implements PropertyValue {

    /**
     * The values in order.
     */
    private List<SinglePropertyValue> values;

    public MultiplePropertyValue(List<SinglePropertyValue> values) {
        this.values = values;
    }

    public List<SinglePropertyValue> getValues() {
        return values;
    }
}
