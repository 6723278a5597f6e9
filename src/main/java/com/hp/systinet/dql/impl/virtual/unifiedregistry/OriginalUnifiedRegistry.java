/*
 * Supplies the bottom unified registry layer. It returns the four SDM registries and a db mediator
 * exactly as they were injected through its setters, and accepts no layer beneath it. Its id is
 * "UR-original". It holds no caches, so clearCaches has nothing to do. The mediator it exposes is
 * a wrapper that adds historical-revision handling.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry;

import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;
import com.hp.systinet.soa.tools.dbmediator.DbMediator;

/**
 * Base unified registry layer backed directly by the registered SDM registries
 * and the db mediator. It accepts no predecessor layer.
 */
public class OriginalUnifiedRegistry implements UnifiedRegistryLayer {
    
    private ArtifactRegistry artifactRegistry;
    private PropertyRegistry propertyRegistry;
    private PropertyGroupRegistry propertyGroupRegistry;
    private PropertyTypeRegistry propertyTypeRegistry;
    private DbMediatorVirtuallyEnhanced dbMediatorVE;

    public ArtifactRegistry getArtifactRegistry() {
        return artifactRegistry;
    }

    public PropertyRegistry getPropertyRegistry() {
        return propertyRegistry;
    }

    public PropertyGroupRegistry getPropertyGroupRegistry() {
        return propertyGroupRegistry;
    }

    public PropertyTypeRegistry getPropertyTypeRegistry() {
        return propertyTypeRegistry;
    }

    public DbMediatorVirtuallyEnhanced getDbMediatorVE() {
        return dbMediatorVE;
    }

    public void clearCaches() {
    }

    public OriginalUnifiedRegistry() {
    }

    /**
     * A non-null predecessor raises a DqlException. UnifiedRegistryLayerList passes this instance
     * as the predecessor of the first sorted layer, not to itself.
     */
    public void initialize(UnifiedRegistryLayer predecessor) {
        if (predecessor != null) {
            throw new DqlException(new DqlImplL10n("OriginalUnifiedRegistry.doesNotAcceptPredecessor"));
        }
    }

    /**
     * Fixed id by which a layer list could select this layer.
     */
    public String getLayerId() {
        return "UR-original";
    }

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public void setPropertyRegistry(PropertyRegistry propertyRegistry) {
        this.propertyRegistry = propertyRegistry;
    }

    public void setPropertyGroupRegistry(PropertyGroupRegistry propertyGroupRegistry) {
        this.propertyGroupRegistry = propertyGroupRegistry;
    }

    public void setPropertyTypeRegistry(PropertyTypeRegistry propertyTypeRegistry) {
        this.propertyTypeRegistry = propertyTypeRegistry;
    }

    /**
     * The raw mediator is not stored. Each call wraps it in a new OriginalDbMediatorWrapper, which
     * getDbMediatorVE then returns.
     */
    public void setDbMediator(DbMediator dbMediator) {
        OriginalDbMediatorWrapper mediatorWrapper = new OriginalDbMediatorWrapper();
        mediatorWrapper.setDbMediator(dbMediator);
        dbMediatorVE = mediatorWrapper;
    }
    
}
