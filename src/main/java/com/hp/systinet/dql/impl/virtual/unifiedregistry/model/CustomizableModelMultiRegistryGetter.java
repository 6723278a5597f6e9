package com.hp.systinet.dql.impl.virtual.unifiedregistry.model;

/**
 * Registry able to return CustomizableModelMultiRegistry
 */
public interface CustomizableModelMultiRegistryGetter {
    /**
     * Lets a later layer clone this registry's model instead of rebuilding it.
     */
    CustomizableModelMultiRegistry getCustomizableModelMultiRegistry();
}
