/*
 * Builds a stack of unified registry layers. It keeps only the injected layers whose ids appear in
 * layerIds, puts them in the order of that list, and initializes each one with the layer before
 * it. The first layer gets the original registry as its predecessor. Each setter calls resort, and
 * resort does nothing until all three inputs are present, so the setters may come in any order.
 * getTopLayer returns the last layer in the stack.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;

/**
 * List of all unified registry layers.
 * 
 */
public class UnifiedRegistryLayerList {
    private static final Log log = LogFactory.getLog(UnifiedRegistryLayerList.class.getName());

    /**
     * Wanted layer ids, bottom to top. This order alone decides the stack order, whatever order
     * the layers were injected in.
     */
    private List<String> layerIds;
    private List<UnifiedRegistryLayer> layers;
    /**
     * Stays null until resort has fully succeeded, which getTopLayer uses to detect that the list
     * is not ready.
     */
    private List<UnifiedRegistryLayer> sortedLayers;
    private OriginalUnifiedRegistry originalUnifiedRegistry;

    @Required
    public void setLayerIds(List<String> layerIds) {
        this.layerIds = layerIds;
        resort();
    }

    @Autowired
    public void setLayers(@Qualifier("layer") List<UnifiedRegistryLayer> layers) {
        this.layers = layers;
        resort();
    }

    @Required
    public void setOriginalUnifiedRegistry(OriginalUnifiedRegistry originalUnifiedRegistry) {
        this.originalUnifiedRegistry = originalUnifiedRegistry;
        resort();
    }

    private void resort() {
        // Each setter calls this method, so it waits until every input has been set. A later
        // setter call rebuilds and initializes the stack again.
        if (layers == null || layerIds == null || originalUnifiedRegistry == null) {
            return;
        }
        // Layers are indexed by id. If two injected layers share an id, the later one replaces the
        // earlier one.
        Map<String, UnifiedRegistryLayer> filteredLayers = new HashMap<String, UnifiedRegistryLayer>();
        for (UnifiedRegistryLayer layer: layers) {
            String id = layer.getLayerId();
            if (layerIds.contains(id)) {
                filteredLayers.put(id, layer);
            }
        }
        List<UnifiedRegistryLayer> sorted = new ArrayList<UnifiedRegistryLayer>(filteredLayers.size());
        // Example: with ids ["x","y","z"] and layers y and x injected, the stack is [x, y], and a
        // warning is logged for "z".
        for (String layerId: layerIds) {
            UnifiedRegistryLayer layer = filteredLayers.get(layerId);
            if (layer != null) {
                sorted.add(layer);
            } else {
                log.warn(new DqlImplL10n("UnifiedRegistryLayerList.missingLayer").arg(layerId));
            }
        }
        //resort layers and set initial predecessors
        try {
            // Walking up the stack, x.initialize(original) runs, then y.initialize(x).
            UnifiedRegistryLayer predecessor = originalUnifiedRegistry;
            for (UnifiedRegistryLayer unifiedRegistryLayer : sorted) {
                try {
                    unifiedRegistryLayer.initialize(predecessor);
                    predecessor = unifiedRegistryLayer;
                } catch (RuntimeException e) {
                    // Logs the failure and rethrows it. The outer handler then wraps it in a
                    // RuntimeException, so sortedLayers keeps its previous value.
                    log.error("", e);
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // Published only after every layer has initialized.
        this.sortedLayers = sorted;
    }

    /**
     * Returns top of layers
     * @return the last layer in the sorted layer list
     */
    public UnifiedRegistryLayer getTopLayer() {
        // Fails if resort has not yet run with all three inputs set.
        if (this.sortedLayers == null) {
            throw new DqlInternalException(new DqlImplL10n("UnifiedRegistryLayerList.initNotDone"));
        }
        // The top layer is the last id in layerIds that has a matching layer, for example y in [x,
        // y].
        return this.sortedLayers.get(this.sortedLayers.size() - 1); 
    }
}
