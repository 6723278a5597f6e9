// Stand-in for the host's data model: a property group of the sample model.
package com.hp.systinet.repository.sdm.sample;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A property group of the sample model; its members carry their group cardinality.
 */
public class SamplePropertyGroupDescriptor implements PropertyGroupDescriptor {

    private final String sdmName;

    /**
     * Members in declaration order.
     */
    private final List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();

    public SamplePropertyGroupDescriptor(String sdmName) {
        this.sdmName = sdmName;
    }

    void addProperty(PropertyDescriptor property) {
        properties.add(property);
    }

    public String getSdmName() {
        return sdmName;
    }

    public String getModelId() {
        return SampleModelRegistry.MODEL_ID;
    }

    public List<PropertyDescriptor> enumerateProperties() {
        return new ArrayList<PropertyDescriptor>(properties);
    }
}
