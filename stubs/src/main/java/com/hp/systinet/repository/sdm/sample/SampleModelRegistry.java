// Stand-in for the host's data model: the registries of the sample model, read from
// sample-model.txt on the classpath (its header describes the line format).
package com.hp.systinet.repository.sdm.sample;

import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyGroupDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the artifact, property, property group and property type registries of the sample model.
 * Each instance reads the model once, so one instance should serve all four registries.
 */
public class SampleModelRegistry implements ArtifactRegistry, PropertyRegistry, PropertyGroupRegistry, PropertyTypeRegistry {

    public static final String MODEL_ID = "public";

    private static final String MODEL_RESOURCE = "sample-model.txt";

    private final Map<String, SamplePropertyTypeDescriptor> propertyTypes = new LinkedHashMap<String, SamplePropertyTypeDescriptor>();

    /**
     * Properties without cardinality, by name.
     */
    private final Map<String, SamplePropertyDescriptor> properties = new LinkedHashMap<String, SamplePropertyDescriptor>();

    private final Map<String, SamplePropertyGroupDescriptor> propertyGroups = new LinkedHashMap<String, SamplePropertyGroupDescriptor>();

    private final Map<String, SampleArtifactDescriptor> artifacts = new LinkedHashMap<String, SampleArtifactDescriptor>();

    public SampleModelRegistry() {
        List<String[]> lines = readLines();
        SamplePropertyTypeDescriptor propertyType = null;
        for (int i = 0; i < lines.size(); i++) {
            String[] words = lines.get(i);
            if ("type".equals(words[0])) {
                propertyType = new SamplePropertyTypeDescriptor(words[1], PropertyKind.valueOf(words[2]),
                        toClass(words[3]), toClass(words[4]));
                propertyTypes.put(words[1], propertyType);
            } else if ("sub".equals(words[0])) {
                // The sub-paths of a sub-property follow it directly.
                String[] next = i + 1 < lines.size() ? lines.get(i + 1) : null;
                boolean leaf = next == null || !"sub".equals(next[0]) || !next[1].startsWith(words[1] + ".");
                propertyType.addSubProperty(toClass(words[2]), words[1].split("\\."),
                        words.length > 3 && "multiple".equals(words[3]), leaf);
            } else if ("property".equals(words[0])) {
                readProperty(words);
            } else if ("group".equals(words[0])) {
                SamplePropertyGroupDescriptor group = new SamplePropertyGroupDescriptor(words[1]);
                for (int w = 2; w < words.length; w++) {
                    group.addProperty(toPropertyWithCardinality(words[w]));
                }
                propertyGroups.put(words[1], group);
            } else if ("artifact".equals(words[0])) {
                SampleArtifactDescriptor artifact = new SampleArtifactDescriptor(words[1], artifacts.get(words[2]),
                        Arrays.asList(words).contains("abstract"));
                for (int w = 3; w < words.length; w++) {
                    if (words[w].startsWith("group=")) {
                        artifact.addPropertyGroup(propertyGroups.get(words[w].substring("group=".length())));
                    } else if (!"abstract".equals(words[w])) {
                        artifact.addProperty(toPropertyWithCardinality(words[w]));
                    }
                }
                artifacts.put(words[1], artifact);
            } else {
                throw new IllegalStateException(MODEL_RESOURCE + ": unknown entry " + words[0]);
            }
        }
        for (SamplePropertyDescriptor property : properties.values()) {
            if (property.isRelationship()) {
                // Both sides get the same lists: sources declare the outgoing side, targets the
                // incoming one.
                String inverseName = property.getInversePropertyDescriptor().getSdmName();
                String outgoing = property.isIncomingRelationship() ? inverseName : property.getSdmName();
                String incoming = property.isIncomingRelationship() ? property.getSdmName() : inverseName;
                for (SampleArtifactDescriptor artifact : artifacts.values()) {
                    if (artifact.isPropertyDefined(outgoing)) {
                        property.getSourceArtifactDescriptors().add(artifact);
                    }
                    if (artifact.isPropertyDefined(incoming)) {
                        property.getTargetArtifactDescriptors().add(artifact);
                    }
                }
            }
        }
    }

    /**
     * Reads "property name type [taxonomyUri=uri] [inverse=name] [incoming] [@annotation=value]...".
     */
    private void readProperty(String[] words) {
        String taxonomyUri = null;
        String inverseName = null;
        boolean incoming = false;
        Map<String, String> annotations = new HashMap<String, String>();
        for (int w = 3; w < words.length; w++) {
            String[] option = words[w].split("=", 2);
            if ("taxonomyUri".equals(option[0])) {
                taxonomyUri = option[1];
            } else if ("inverse".equals(option[0])) {
                inverseName = option[1];
            } else if ("incoming".equals(option[0])) {
                incoming = true;
            } else if (option[0].startsWith("@")) {
                annotations.put(option[0].substring(1), option[1]);
            } else {
                throw new IllegalStateException(MODEL_RESOURCE + ": unknown property option " + words[w]);
            }
        }
        properties.put(words[1], new SamplePropertyDescriptor(words[1], propertyTypes.get(words[2]), taxonomyUri,
                inverseName, incoming, annotations, properties));
    }

    /**
     * "name:CARDINALITY" to the property's copy with that cardinality.
     */
    private PropertyDescriptor toPropertyWithCardinality(String word) {
        String[] nameAndCardinality = word.split(":");
        return properties.get(nameAndCardinality[0]).withCardinality(Cardinality.valueOf(nameAndCardinality[1]));
    }

    /**
     * "-" stands for no class.
     */
    private static Class<?> toClass(String className) {
        if ("-".equals(className)) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(MODEL_RESOURCE + ": unknown class " + className, e);
        }
    }

    /**
     * The model's entries split into words, without blank and comment ("#") lines.
     */
    private List<String[]> readLines() {
        List<String[]> lines = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    SampleModelRegistry.class.getClassLoader().getResourceAsStream(MODEL_RESOURCE), StandardCharsets.UTF_8));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        lines.add(line.split("\\s+"));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODEL_RESOURCE, e);
        }
        return lines;
    }

    public ArtifactDescriptor getArtifactDescriptor(String artifactSdmName) {
        return artifacts.get(artifactSdmName);
    }

    public List<ArtifactDescriptor> enumerateArtifactDescriptors() {
        return new ArrayList<ArtifactDescriptor>(artifacts.values());
    }

    public String getModelId() {
        return MODEL_ID;
    }

    public List<PropertyDescriptor> enumeratePropertyDescriptors() {
        return new ArrayList<PropertyDescriptor>(properties.values());
    }

    public List<PropertyGroupDescriptor> enumeratePropertyGroupDescriptors() {
        return new ArrayList<PropertyGroupDescriptor>(propertyGroups.values());
    }

    public PropertyTypeDescriptor getPropertyTypeDescriptor(String typeName) {
        return propertyTypes.get(typeName);
    }
}
