// Stand-in for the host's data model: a property of the sample model.
package com.hp.systinet.repository.sdm.sample;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A property of the sample model. The registry holds one descriptor per property with no
 * cardinality; {@link #withCardinality} hands out one shared copy per cardinality for artifacts and
 * groups.
 */
public class SamplePropertyDescriptor implements PropertyDescriptor {

    private final String sdmName;

    private final PropertyTypeDescriptor propertyType;

    /**
     * Taxonomy of a category property; null otherwise.
     */
    private final String taxonomyUri;

    /**
     * Name of the other side of a relationship; null for other kinds.
     */
    private final String inverseName;

    /**
     * True on the incoming side of a relationship.
     */
    private final boolean incoming;

    private final Map<String, String> annotations;

    /**
     * The registry's properties by name, to resolve the inverse.
     */
    private final Map<String, SamplePropertyDescriptor> properties;

    /**
     * Artifacts declaring the outgoing side; filled by the registry once all artifacts are read.
     */
    private final List<ArtifactDescriptor> sourceArtifacts;

    /**
     * Artifacts declaring the incoming side; filled by the registry once all artifacts are read.
     */
    private final List<ArtifactDescriptor> targetArtifacts;

    /**
     * Null on the registry's descriptor.
     */
    private final Cardinality cardinality;

    /**
     * The copies per cardinality, shared by the registry's descriptor and its copies.
     */
    private final Map<Cardinality, SamplePropertyDescriptor> copies;

    public SamplePropertyDescriptor(String sdmName, PropertyTypeDescriptor propertyType, String taxonomyUri,
                                    String inverseName, boolean incoming, Map<String, String> annotations,
                                    Map<String, SamplePropertyDescriptor> properties) {
        this.sdmName = sdmName;
        this.propertyType = propertyType;
        this.taxonomyUri = taxonomyUri;
        this.inverseName = inverseName;
        this.incoming = incoming;
        this.annotations = annotations;
        this.properties = properties;
        this.sourceArtifacts = new ArrayList<ArtifactDescriptor>();
        this.targetArtifacts = new ArrayList<ArtifactDescriptor>();
        this.cardinality = null;
        this.copies = new EnumMap<Cardinality, SamplePropertyDescriptor>(Cardinality.class);
    }

    private SamplePropertyDescriptor(SamplePropertyDescriptor original, Cardinality cardinality) {
        this.sdmName = original.sdmName;
        this.propertyType = original.propertyType;
        this.taxonomyUri = original.taxonomyUri;
        this.inverseName = original.inverseName;
        this.incoming = original.incoming;
        this.annotations = original.annotations;
        this.properties = original.properties;
        this.sourceArtifacts = original.sourceArtifacts;
        this.targetArtifacts = original.targetArtifacts;
        this.cardinality = cardinality;
        this.copies = original.copies;
    }

    /**
     * @return the same instance for the same cardinality on every call
     */
    public SamplePropertyDescriptor withCardinality(Cardinality cardinality) {
        SamplePropertyDescriptor copy = copies.get(cardinality);
        if (copy == null) {
            copy = new SamplePropertyDescriptor(this, cardinality);
            copies.put(cardinality, copy);
        }
        return copy;
    }

    public PropertyTypeDescriptor getPropertyTypeDescriptor() {
        return propertyType;
    }

    /**
     * The kind of the property's type.
     */
    public PropertyKind getPropertyKind() {
        return propertyType.getPropertyKind();
    }

    public String getTaxonomyUri() {
        return taxonomyUri;
    }

    public String getPropertyName() {
        return sdmName;
    }

    public Cardinality getPropertyCardinality() {
        return cardinality;
    }

    public boolean isSystemProperty() {
        return false;
    }

    public boolean isDeprecated() {
        return false;
    }

    public boolean isRelationship() {
        return getPropertyKind() == PropertyKind.RELATIONSHIP;
    }

    public boolean isIncomingRelationship() {
        return incoming;
    }

    public boolean couldBeCrossModelRelationship() {
        return false;
    }

    /**
     * @return the registry's descriptor of the other side, or null when this is no relationship
     */
    public PropertyDescriptor getInversePropertyDescriptor() {
        return inverseName == null ? null : properties.get(inverseName);
    }

    public List<ArtifactDescriptor> getSourceArtifactDescriptors() {
        return sourceArtifacts;
    }

    public List<ArtifactDescriptor> getTargetArtifactDescriptors() {
        return targetArtifacts;
    }

    public SinglePropertyValue getDefaultValue() {
        return null;
    }

    public MultiplePropertyValue getDefaultMultipleValue() {
        return null;
    }

    public SinglePropertyValue newSingleValue() {
        return propertyType.newValue();
    }

    public MultiplePropertyValue newMultiValue() {
        return new MultiplePropertyValue(new ArrayList<SinglePropertyValue>());
    }

    public Map<String, String> getAnnotations() {
        return annotations;
    }

    public String getModelId() {
        return SampleModelRegistry.MODEL_ID;
    }

    public String getSdmName() {
        return sdmName;
    }
}
