// Stand-in for the host's data model: the description of one property type.
package com.hp.systinet.repository.sdm.desc;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.List;

/**
 * One property type: a simple value type, or a complex type with (nested) sub-properties.
 */
public interface PropertyTypeDescriptor {

    String getName();

    PropertyKind getPropertyKind();

    /**
     * Java class of a simple value, e.g. String for "text".
     */
    Class<?> getSimplePropertyClass();

    SinglePropertyValue newValue();

    Class<?> getPropertyTypeClass();

    /**
     * @param fieldPath path from the type root, e.g. {"categories", "val"}
     * @return null for an unknown path
     */
    SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath);

    /**
     * @return every sub-property, nested ones included, keyed by its dotted path
     */
    List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors();
}
