package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.PropertyRef;

/**
 * Local metadata just for translation of properties.
 */
public class PropertyLocalMetadata {

    /**
     * Property reference holds the property parts.
     */
    private PropertyRef propertyRef;

    /**
     * The DQL clause in which is the propert placed.
     */
    private DqlClause dqlClause;

    /**
     * Found metatadata for this property.
     */
    private PropertyMetadata propertyMetadata;

    /**
     * Is this metadata in bind clause.
     */
    private boolean inBind;


    /**
     * Ctor.
     */
    public PropertyLocalMetadata(PropertyRef propertyRef, DqlClause dqlClause, boolean inBind) {
        // The property metadata is not set here and stays null until setPropertyMetadata is
        // called.
        this.propertyRef = propertyRef;
        this.dqlClause = dqlClause;
        this.inBind = inBind;
    }

    public PropertyRef getPropertyRef() {
        return propertyRef;
    }

    public DqlClause getDqlClause() {
        return dqlClause;
    }

    public void setPropertyMetadata(PropertyMetadata propertyMetadata) {
        this.propertyMetadata = propertyMetadata;
    }

    public PropertyMetadata getPropertyMetadata() {
        return propertyMetadata;
    }

    public boolean isInBind() {
        return inBind;
    }
}
