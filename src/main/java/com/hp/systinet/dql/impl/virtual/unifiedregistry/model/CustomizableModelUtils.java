/*
 * Checks a DQL select against an edited model: it rejects any selected property whose cardinality
 * is marked mixed for the artifact, after cutting dotted subproperty paths down to their first
 * segment.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.model;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;

public class CustomizableModelUtils {
    private CustomizableModelUtils() {}

    public static void validateNotClashingCardinality(CustomizableModel mycm, String artifactSdmName, ArtifactSelectMetadata selectMeta) {
        for (String property: selectMeta.getPropsAndSubpropertiesUsedInSelect()) {
            property = propertyHead(property);
            // For example, `"owner.name"` is checked as `"owner"`. The first mixed property aborts
            // translation, and the error names both the property and the artifact.
            if (mycm.modelCache.artifactNameAndPropertyNameToCardinalityStatus.get(artifactSdmName).get(property) == CustomizableModel.CardinalityStatus.mixed) {
                throw new DqlTranslateException(new DqlImplL10n("propertyHasClashingCardinality").arg(property).arg(artifactSdmName));
            }
        }
    }
    
    /**
     * `"owner.name.first"` becomes `"owner"`. A name without a dot is returned unchanged.
     */
    public static String propertyHead(String property) {
        if (property.contains(".")) 
            property = property.substring(0, property.indexOf('.'));
        return property;
    }

}
