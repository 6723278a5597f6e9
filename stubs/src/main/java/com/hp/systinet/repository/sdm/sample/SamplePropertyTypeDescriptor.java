// Stand-in for the host's data model: a property type of the sample model.
package com.hp.systinet.repository.sdm.sample;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.sdm.reflection.properties.impl.SubPropertyDescriptorImpl;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A property type as read from the sample model; simple types have no sub-properties.
 */
public class SamplePropertyTypeDescriptor implements PropertyTypeDescriptor {

    /**
     * Type name, e.g. "text".
     */
    private final String name;

    private final PropertyKind propertyKind;

    /**
     * Java class of a simple value; null for complex types.
     */
    private final Class<?> simplePropertyClass;

    /**
     * Value class of the type, e.g. StringProperty; null when the type has none.
     */
    private final Class<?> propertyTypeClass;

    /**
     * Sub-properties by dotted path, in declaration order.
     */
    private final Map<String, SubPropertyDescriptor> subProperties = new LinkedHashMap<String, SubPropertyDescriptor>();

    public SamplePropertyTypeDescriptor(String name, PropertyKind propertyKind, Class<?> simplePropertyClass,
                                        Class<?> propertyTypeClass) {
        this.name = name;
        this.propertyKind = propertyKind;
        this.simplePropertyClass = simplePropertyClass;
        this.propertyTypeClass = propertyTypeClass;
    }

    void addSubProperty(Class<?> fieldClass, String[] fieldPath, boolean multiple, boolean leaf) {
        subProperties.put(String.join(".", fieldPath), new SubPropertyDescriptorImpl(fieldClass, fieldPath, multiple, leaf, this));
    }

    public String getName() {
        return name;
    }

    public PropertyKind getPropertyKind() {
        return propertyKind;
    }

    public Class<?> getSimplePropertyClass() {
        return simplePropertyClass;
    }

    /**
     * @return a new value, or null when the type has no value class
     */
    public SinglePropertyValue newValue() {
        if (propertyTypeClass == null || !SinglePropertyValue.class.isAssignableFrom(propertyTypeClass)) {
            return null;
        }
        try {
            return (SinglePropertyValue) propertyTypeClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public Class<?> getPropertyTypeClass() {
        return propertyTypeClass;
    }

    public SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath) {
        return subProperties.get(String.join(".", fieldPath));
    }

    public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
        List<Pair<String, SubPropertyDescriptor>> result = new ArrayList<Pair<String, SubPropertyDescriptor>>();
        for (Map.Entry<String, SubPropertyDescriptor> entry : subProperties.entrySet()) {
            result.add(new Pair<String, SubPropertyDescriptor>(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
