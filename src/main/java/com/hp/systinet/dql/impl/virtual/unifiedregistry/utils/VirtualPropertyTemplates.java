/*
 * Builds CustomizablePropertyDescriptor objects for four kinds of virtual property: a primitive
 * wrapper backed by a given SinglePropertyValue class, a category, a relationship and a governance
 * process reference. Each factory fills in the descriptor's kind and name and attaches an
 * anonymous PropertyTypeDescriptor whose answers are fixed for that kind. The category and
 * governance types expose three one-level sub-properties, built on demand. Relationships expose
 * none, and the primitive wrapper refuses sub-property lookups with an SdmException. The string
 * constants below name those sub-property paths and are matched against the first element of a
 * field path.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.utils;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyDescriptor;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.sdm.reflection.properties.impl.SubPropertyDescriptorImpl;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.exceptions.SdmException;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;

import java.util.ArrayList;
import java.util.List;

import static com.hp.systinet.repository.sdm.desc.PropertyKind.CATEGORY;
import static com.hp.systinet.repository.sdm.desc.PropertyKind.GENERAL;
import static com.hp.systinet.repository.sdm.desc.PropertyKind.PRIMITIVE_WRAPPER;
import static com.hp.systinet.repository.sdm.desc.PropertyKind.RELATIONSHIP;

public class VirtualPropertyTemplates {


    /**
     * Descriptor for a single-valued primitive property whose values are instances of
     * propertyValueType. The class needs an accessible no-argument constructor, because every
     * value, including the sample built at construction, comes from Class.newInstance.
     */
    public static CustomizablePropertyDescriptor createSimpleSingleProperty(String name, final Class<? extends SinglePropertyValue> propertyValueType) {
        CustomizablePropertyDescriptor cpd = new CustomizablePropertyDescriptor();
        cpd.propertyKind = PRIMITIVE_WRAPPER;
        cpd.propertyName = name;
        cpd.propertyType = new PropertyTypeDescriptor() {
            private SinglePropertyValue propertyValueTypeInstance;
            {
                // Instantiating one value when the anonymous type is created makes a class that
                // cannot be instantiated fail inside createSimpleSingleProperty itself. It also
                // gives getSimplePropertyClass a value to inspect.
                propertyValueTypeInstance = newValue();
            }

            @Override
            public String getName() {
                // Derives the type name from the value class's simple name: the first letter is
                // lower-cased, then a trailing Property is dropped. For example, LongProperty
                // becomes longProperty and then long, while a class named String maps to text. An
                // empty simple name, as anonymous classes have, makes substring(0, 1) throw.
                String name = getPropertyTypeClass().getSimpleName();
                if ("String".equals(name))
                    name = "text";
                name = name.substring(0, 1).toLowerCase() + name.substring(1, name.length());
                final String PROPERTY_SUFFIX = "Property";
                if (name.endsWith(PROPERTY_SUFFIX))
                    name = name.substring(0, name.length() - PROPERTY_SUFFIX.length());
                return name;
            }

            @Override
            public PropertyKind getPropertyKind() {
                return PropertyKind.PRIMITIVE_WRAPPER;
            }

            public Class getSimplePropertyClass() {
                // Reports the class of the Java value wrapped by the sample instance, not the
                // wrapper class, so getValue on a freshly created instance must return a non-null
                // value.
                return propertyValueTypeInstance.getValue().getClass();
            }

            @Override
            public SinglePropertyValue newValue() {
                try {
                    // Each call creates a new, independent value through reflection.
                    return propertyValueType.newInstance();
                } catch (IllegalAccessException | InstantiationException e) {
                    // Both reflective failures are reported with the same message, naming the
                    // class that could not be instantiated.
                    throw new DqlInternalException(new DqlImplL10n("cannotInstatiatePropertyType").arg(propertyValueType.getName()),e);
                }
            }

            public Class getPropertyTypeClass() {
                return propertyValueType;
            }

            public SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath) {
                // Primitive wrappers have no fields, so both sub-property methods throw instead of
                // returning null or an empty list as the other types do.
                throw new SdmException(new DqlImplL10n("nosubproperties"));
            }

            @Override
            public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
                throw new SdmException(new DqlImplL10n("nosubproperties"));
            }

        };

        return cpd;
    }

    /**
     * Sub-property names matched exactly against the single path segment; NAME is shared by the
     * category and governance types.
     */
    private static final String VAL = "val";
    private static final String NAME = "name";
    private static final String TAXONOMY_URI = "taxonomyURI";

    /**
     * Descriptor for a category property. Its values are fresh Category instances, and its type
     * offers the string sub-properties val, name and taxonomyURI.
     */
    public static CustomizablePropertyDescriptor createCategoryProperty(String name) {
        CustomizablePropertyDescriptor cpd = new CustomizablePropertyDescriptor();
        cpd.propertyKind = CATEGORY;
        cpd.propertyName = name;
        cpd.propertyType = new PropertyTypeDescriptor() {
            @Override
            public String getName() {
                return "category";
            }

            @Override
            public PropertyKind getPropertyKind() {
                return CATEGORY;
            }

            public Class getSimplePropertyClass() {
                return Category.class;
            }

            @Override
            public SinglePropertyValue newValue() {
                return new Category();
            }

            public Class getPropertyTypeClass() {
                return Category.class;
            }

            public SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath) {
                // Only single-segment paths are resolved; a longer or empty path, or an unknown
                // field name, yields null. Each call builds a new descriptor that points back to
                // this type.
                if (fieldPath.length != 1) return null;
                if (VAL.equals(fieldPath[0])) {
                    return new SubPropertyDescriptorImpl(String.class, new String[]{VAL}, false, true, this);
                } else if (NAME.equals(fieldPath[0])) {
                    return new SubPropertyDescriptorImpl(String.class, new String[]{NAME}, false, true, this);
                } else if (TAXONOMY_URI.equals(fieldPath[0])) {
                    return new SubPropertyDescriptorImpl(String.class, new String[]{TAXONOMY_URI}, false, true, this);
                }
                return null;
            }

            @Override
            public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
                // Lists the same three sub-properties that getSubPropertyDescriptor resolves, in
                // the order val, name, taxonomyURI, each paired with its path name.
                List<Pair<String, SubPropertyDescriptor>> result = new ArrayList<Pair<String, SubPropertyDescriptor>>();
                result.add(new Pair<String, SubPropertyDescriptor>(VAL, new SubPropertyDescriptorImpl(String.class, new String[]{VAL}, false, true, this)));
                result.add(new Pair<String, SubPropertyDescriptor>(NAME, new SubPropertyDescriptorImpl(String.class, new String[]{NAME}, false, true, this)));
                result.add(new Pair<String, SubPropertyDescriptor>(TAXONOMY_URI, new SubPropertyDescriptorImpl(String.class, new String[]{TAXONOMY_URI}, false, true, this)));
                return result;
            }

        };
        return cpd;
    }

    public static CustomizablePropertyDescriptor createRelationalProperty(String name) {
        CustomizablePropertyDescriptor cpd = new CustomizablePropertyDescriptor();
        cpd.propertyKind = RELATIONSHIP;
        cpd.propertyName = name;
        // The inverse relation name is set to the same name as the property.
        cpd.relationPropertyInverseName = name;
        cpd.propertyType = new PropertyTypeDescriptor() {
            @Override
            public String getName() {
                return "documentRelationship";
            }

            @Override
            public PropertyKind getPropertyKind() {
                return RELATIONSHIP;
            }

            public Class getSimplePropertyClass() {
                // Relationship properties have no simple value class and no creatable value, so
                // both methods return null while the type class is still DocumentRelationship.
                return null;
            }

            @Override
            public SinglePropertyValue newValue() {
                return null;
            }

            public Class getPropertyTypeClass() {
                return DocumentRelationship.class;
            }

            public SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath) {
                // Every path, of any length, resolves to null because relationships have no
                // sub-properties.
                return null;
            }

            @Override
            public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
                // Returns an empty mutable list rather than throwing, so callers that enumerate
                // sub-properties simply see no fields.
                return new ArrayList<Pair<String, SubPropertyDescriptor>>();
            }

        };
        return cpd;
    }

    private static final String ID = "id";
    private static final String UUID = "uuid";


    /**
     * Descriptor of kind GENERAL for a governance process reference. It has no value class, no
     * type class and no creatable value, and is described only through the sub-properties id
     * (Long), name (String) and uuid (Uuid).
     */
    public static CustomizablePropertyDescriptor createGovernanceProcessProperty(String name) {
        CustomizablePropertyDescriptor cpd = new CustomizablePropertyDescriptor();
        cpd.propertyKind = GENERAL;
        cpd.propertyName = name;
        cpd.propertyType = new PropertyTypeDescriptor() {
            @Override
            public String getName() {
                return "governanceProcessReference";
            }

            @Override
            public PropertyKind getPropertyKind() {
                return GENERAL;
            }

            public Class getSimplePropertyClass() {
                return null;
            }

            @Override
            public SinglePropertyValue newValue() {
                return null;
            }

            public Class getPropertyTypeClass() {
                return null;
            }

            public SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath) {
                // Same lookup rule as for categories: exactly one segment naming id, name or uuid,
                // otherwise null.
                if (fieldPath.length != 1) return null;
                if (ID.equals(fieldPath[0])) {
                    return new SubPropertyDescriptorImpl(Long.class, new String[]{ID}, false, true, this);
                } else if (NAME.equals(fieldPath[0])) {
                    return new SubPropertyDescriptorImpl(String.class, new String[]{NAME}, false, true, this);
                } else if (UUID.equals(fieldPath[0])) {
                    return new SubPropertyDescriptorImpl(Uuid.class, new String[]{UUID}, false, true, this);
                }
                return null;
            }

            @Override
            public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
                // Enumerates id, name and uuid in that order, matching the types
                // getSubPropertyDescriptor reports for each.
                List<Pair<String, SubPropertyDescriptor>> result = new ArrayList<Pair<String, SubPropertyDescriptor>>();
                result.add(new Pair<String, SubPropertyDescriptor>(ID, new SubPropertyDescriptorImpl(Long.class, new String[]{ID}, false, true, this)));
                result.add(new Pair<String, SubPropertyDescriptor>(NAME, new SubPropertyDescriptorImpl(String.class, new String[]{NAME}, false, true, this)));
                result.add(new Pair<String, SubPropertyDescriptor>(UUID, new SubPropertyDescriptorImpl(Uuid.class, new String[]{UUID}, false, true, this)));
                return result;
            }

        };
        return cpd;
    }
}
