/*
 * Memoizes the predecessor layer's mediator lookups and forwards every registry getter to the
 * predecessor unchanged. CachedMediator keeps one HashMap per lookup method, keyed by that
 * method's arguments. A miss asks predecessor.getDbMediatorVE() and stores any non-null answer.
 * initialize must set the predecessor before any getter or lookup, or those calls throw
 * NullPointerException. clearCaches empties the chain below first, then this layer's caches.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.UnifiedRegistryLayer;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Quartet;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

import java.util.HashMap;
import java.util.Map;

public class CacheLayer implements UnifiedRegistryLayer {

    protected UnifiedRegistryLayer predecessor;
    private String layerId;

    public CacheLayer() {}

    /**
     * The registry getters hold no state of their own; each reads through to the predecessor, so
     * they also need initialize to have run.
     */
    public ArtifactRegistry getArtifactRegistry() {
        return this.predecessor.getArtifactRegistry();
    }

    public PropertyRegistry getPropertyRegistry() {
        return this.predecessor.getPropertyRegistry();
    }


    public PropertyGroupRegistry getPropertyGroupRegistry() {
        return this.predecessor.getPropertyGroupRegistry();
    }

    public PropertyTypeRegistry getPropertyTypeRegistry() {
        return this.predecessor.getPropertyTypeRegistry();
    }

    /**
     * Each lookup follows the same pattern: build a tuple key from all arguments, return a cached
     * hit, or otherwise ask the predecessor's current mediator. Null answers are not stored, so a
     * lookup that yields null reaches the predecessor again on every call. Keys match through
     * HashMap equals and hashCode, so two ArtifactSelectMetadata arguments share an entry only
     * when those methods treat them as equal.
     */
    class CachedMediator implements DbMediatorVirtuallyEnhanced {

        private Map<Triplet<String, Boolean, ArtifactSelectMetadata>, String> getTableNameForArtifactCache;
        private Map<Quartet<String, String, Boolean, ArtifactSelectMetadata>, Pair<String, String>>
                getTableNameColumnNameForPrimitivePropertyCache;

        private Map<Triplet<String, Boolean, ArtifactSelectMetadata>, TableResolveResult> resolveArtifactTableCache;
        private Map<Quartet<String, String, Boolean, ArtifactSelectMetadata>,
                PropertyResolveResult> resolveArtifactComplexPropertyCache;
        private Map<Quartet<String, String, Boolean, ArtifactSelectMetadata>,
                Pair<TableResolveResult, String>> resolveArtifactPrimitivePropertyCache;


        /**
         * Builds the maps through clearCaches. That method is final, so a subclass cannot replace
         * what the constructor calls.
         */
        public CachedMediator() {
            this.clearCaches();
        }

        public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            // lastRevision is boxed into the key, so the latest and revision views of one artifact
            // are cached separately.
            Triplet<String, Boolean, ArtifactSelectMetadata> key = new Triplet(artifactSdmName, lastRevision, artifactMeta);
            String value = getTableNameForArtifactCache.get(key);
            if (value != null) return value;

            // The mediator is fetched from the predecessor on each miss rather than kept, so a
            // later initialize call routes new misses to the new predecessor.
            value = CacheLayer.this.predecessor.getDbMediatorVE().getTableNameForArtifact(artifactSdmName, lastRevision, artifactMeta);
            if (value != null) getTableNameForArtifactCache.put(key, value);
            return value;
        }

        public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            Quartet<String, String, Boolean, ArtifactSelectMetadata> key = new Quartet(artifactSdmName, propertyName, lastRevision, artifactMeta);
            Pair<String, String> value = getTableNameColumnNameForPrimitivePropertyCache.get(key);
            if (value != null) return value;

            value = CacheLayer.this.predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            if (value != null) getTableNameColumnNameForPrimitivePropertyCache.put(key, value);
            return value;
        }

        public TableResolveResult resolveArtifactTable(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            Triplet<String, Boolean, ArtifactSelectMetadata> key = new Triplet(artifactSdmName, lastRevision, artifactMeta);
            TableResolveResult value = resolveArtifactTableCache.get(key);
            if (value != null) return value;

            value = CacheLayer.this.predecessor.getDbMediatorVE().resolveArtifactTable(artifactSdmName, lastRevision, artifactMeta);
            if (value != null) resolveArtifactTableCache.put(key, value);
            return value;
        }

        public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            Quartet<String, String, Boolean, ArtifactSelectMetadata> key = new Quartet(artifactSdmName, propertyName, lastRevision, artifactMeta);
            PropertyResolveResult value = resolveArtifactComplexPropertyCache.get(key);
            if (value != null) return value;

            value = CacheLayer.this.predecessor.getDbMediatorVE().resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            if (value != null) resolveArtifactComplexPropertyCache.put(key, value);
            return value;
        }

        public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            Quartet<String, String, Boolean, ArtifactSelectMetadata> key = new Quartet(artifactSdmName, propertyName, lastRevision, artifactMeta);
            Pair<TableResolveResult, String> value = resolveArtifactPrimitivePropertyCache.get(key);
            if (value != null) return value;

            value = CacheLayer.this.predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            if (value != null) resolveArtifactPrimitivePropertyCache.put(key, value);
            return value;
        }

        /**
         * Replaces each map with a fresh empty one, dropping every cached entry at once.
         */
        public final void clearCaches() {
            getTableNameForArtifactCache = new HashMap();
            getTableNameColumnNameForPrimitivePropertyCache = new HashMap();

            resolveArtifactTableCache = new HashMap();
            resolveArtifactComplexPropertyCache = new HashMap();
            resolveArtifactPrimitivePropertyCache = new HashMap();
        }
    }

    /**
     * Created with the layer, so getDbMediatorVE returns the same instance for the layer's whole
     * life. Its caches persist across calls until clearCaches.
     */
    protected CachedMediator cachedMediator = new CachedMediator();

    public DbMediatorVirtuallyEnhanced getDbMediatorVE() {
        return this.cachedMediator;
    }

    public void initialize(UnifiedRegistryLayer predecessor) {
        this.predecessor = predecessor;
    }

    /**
     * Clears the predecessor chain before this layer's own caches, so lower layers are reset
     * before this layer misses and refills.
     */
    public void clearCaches() {
        predecessor.clearCaches();
        cachedMediator.clearCaches();
    }

    public String getLayerId() {
        return layerId;
    }

    /**
     * layerId is stored and returned as given; nothing in this class reads it.
     */
    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

}
