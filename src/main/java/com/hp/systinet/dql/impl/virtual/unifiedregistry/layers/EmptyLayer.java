/*
 * Passes every registry request, mediator request and cache clear to the layer given to
 * initialize, and keeps only its own layer id.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.UnifiedRegistryLayer;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;

/**
 * Layer that does nothing but delegate everything to its predecessor.
 */
public class EmptyLayer implements UnifiedRegistryLayer {

    /**
     * Null until initialize runs. Every delegating method reads it on each call, so initialize
     * must come first.
     */
    protected UnifiedRegistryLayer predecessor;

    public ArtifactRegistry getArtifactRegistry() {
        return predecessor.getArtifactRegistry();
    }

    public PropertyRegistry getPropertyRegistry() {
        return predecessor.getPropertyRegistry();
    }

    public PropertyGroupRegistry getPropertyGroupRegistry() {
        return predecessor.getPropertyGroupRegistry();
    }

    public PropertyTypeRegistry getPropertyTypeRegistry() {
        return predecessor.getPropertyTypeRegistry();
    }

    public DbMediatorVirtuallyEnhanced getDbMediatorVE() {
        // Returns the predecessor's mediator itself, with no wrapping.
        return predecessor.getDbMediatorVE();
    }

    public void initialize(UnifiedRegistryLayer predecessor) {
        this.predecessor = predecessor;
    }

    public void clearCaches() {
        predecessor.clearCaches();
    }

    // == layer id functionality ===============================================
    private String layerId;

    public String getLayerId() {
        return layerId;
    }

    /** Sets layerId */
    public void setLayerId(String layerId) {
        // The id is only stored; no delegating method reads it.
        this.layerId = layerId;
    }
}
