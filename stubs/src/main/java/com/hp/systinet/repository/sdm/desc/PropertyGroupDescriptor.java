// Stand-in for the host's data model: the description of one property group.
package com.hp.systinet.repository.sdm.desc;

import java.util.List;

/**
 * A named set of properties that artifacts include as a whole.
 */
public interface PropertyGroupDescriptor {

    String getSdmName();

    String getModelId();

    /**
     * @return the members in order, each with the cardinality it has in the group
     */
    List<PropertyDescriptor> enumerateProperties();
}
