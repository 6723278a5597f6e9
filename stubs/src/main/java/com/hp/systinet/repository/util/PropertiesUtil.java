// Stand-in for the host's data model: conversions of property values.
package com.hp.systinet.repository.util;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Converts stored property values to their value types.
 */
public class PropertiesUtil {

    /**
     * @param uuid the canonical UUID text
     */
    public static Uuid toUuid(String uuid) {
        return new Uuid(uuid);
    }
}
