package com.hp.systinet.dql.impl.virtual.unifiedregistry;

import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;

/**
 * Interface defines data collection methods over registered SDM. The DQL uses the
 * data to determine linking condition between PT tables or SDM entities 
 * (property groups, properties, artifacts, relationship and link relations). 
 */
public interface UnifiedRegistryLayer {
    
    public ArtifactRegistry getArtifactRegistry();
    public PropertyRegistry getPropertyRegistry();
    public PropertyGroupRegistry getPropertyGroupRegistry();
    public PropertyTypeRegistry getPropertyTypeRegistry();
    public DbMediatorVirtuallyEnhanced getDbMediatorVE();

    /**
     * Called with the layer below this one, or with the base registry for the lowest listed layer.
     * Implementations may reject a predecessor.
     */
    public void initialize(UnifiedRegistryLayer predecessor);
    public void clearCaches();

    /**
     * The id is matched against the configured layer id list to select and order layers, so it
     * should be unique.
     */
    public String getLayerId();

}
