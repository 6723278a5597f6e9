/*
 * Lets a registry layer sit on a predecessor layer and change the model that the predecessor
 * exposes. initialize wraps the predecessor in a CustomizableModelMultiRegistry whose edit hook
 * runs the subclass's edit on the model and then rebuilds the model cache. Artifact, property and
 * property-group lookups go through that registry, while property types pass straight to the
 * predecessor. The DB mediator comes from getDbMediatorVECacheable and is cached until
 * clearCaches. initialize must run before any getter, because predecessor and cmmr stay null until
 * then.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.UnifiedRegistryLayer;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelMultiRegistry;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelMultiRegistryGetter;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;

public abstract class AbstractEditableLayer implements UnifiedRegistryLayer, CustomizableModelMultiRegistryGetter{

    protected UnifiedRegistryLayer predecessor;
    protected String layerId;

    /**
     * Registry over the predecessor's model; each call to initialize replaces it with a new one.
     */
    protected CustomizableModelMultiRegistry cmmr;

    abstract public void edit(CustomizableModel cm);

    public CustomizableModelMultiRegistry getCustomizableModelMultiRegistry(){
        return cmmr;
    }

    public ArtifactRegistry getArtifactRegistry() {
        return cmmr;
    }

    public PropertyRegistry getPropertyRegistry() {
        return cmmr;
    }

    public PropertyGroupRegistry getPropertyGroupRegistry() {
        return cmmr;
    }

    public PropertyTypeRegistry getPropertyTypeRegistry() {
        return predecessor.getPropertyTypeRegistry();
    }

    public DbMediatorVirtuallyEnhanced getDbMediatorVE() {
        // Lazily create and cache the mediator using double-checked locking
        if (dbMediatorCache==null){
            synchronized (this){
                if (dbMediatorCache==null){
                    dbMediatorCache = getDbMediatorVECacheable();
                }
            }
        }
        return dbMediatorCache;
    }

    /**
     * Filled by the first getDbMediatorVE and reset to null by clearCaches; volatile lets the
     * unlocked first check see a fully built mediator.
     */
    volatile DbMediatorVirtuallyEnhanced dbMediatorCache;

    /**
     * By default this hands back the predecessor's mediator unchanged; subclasses override it to
     * wrap that mediator, and getDbMediatorVE calls it once per cache fill.
     */
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return predecessor.getDbMediatorVE();
    }

    public void initialize(UnifiedRegistryLayer predecessor) {
        this.predecessor=predecessor;
        cmmr = new CustomizableModelMultiRegistry(predecessor){
            @Override
            public void edit() {
                // The subclass edits the model first, and only then is the cache rebuilt, so
                // lookups see the edited model.
                AbstractEditableLayer.this.edit(cm);
                cm.rebuildCache();
            }
        };
    }

    public void clearCaches() {
        // The predecessor is cleared first, so the registry rebuilt by initialize wraps its fresh
        // state; dropping the mediator makes the next getDbMediatorVE build a new one.
        predecessor.clearCaches();
        dbMediatorCache=null;
        initialize(predecessor);
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

}
