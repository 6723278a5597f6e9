// Stand-in for the host's data model: the registry of artifact types.
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

import java.util.List;

/**
 * Artifact types of one model, looked up by their exact sdm name.
 */
public interface ArtifactRegistry {

    /**
     * @return the same descriptor instance for a name on every call, or null for an unknown name
     */
    ArtifactDescriptor getArtifactDescriptor(String artifactSdmName);

    List<ArtifactDescriptor> enumerateArtifactDescriptors();

    String getModelId();
}
