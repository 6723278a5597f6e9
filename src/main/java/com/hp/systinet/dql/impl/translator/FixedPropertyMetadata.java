/*
 * Pairs a fixed property from the DQL model with its translated PropertyMetadata. The fixed
 * property is set once by the constructor, while the metadata stays null until setPropertyMetadata
 * is called.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.FixedProperty;

class FixedPropertyMetadata {
    private FixedProperty fixedProperty;
    private PropertyMetadata propertyMetadata;

    FixedPropertyMetadata(FixedProperty fixedProperty) {
        this.fixedProperty = fixedProperty;
    }

    public FixedProperty getFixedProperty() {
        return fixedProperty;
    }

    public PropertyMetadata getPropertyMetadata() {
        return propertyMetadata;
    }

    public void setPropertyMetadata(PropertyMetadata propertyMetadata) {
        this.propertyMetadata = propertyMetadata;
    }
}
