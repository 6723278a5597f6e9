/*
 * Builds the table mapping node for the resource table, restricted by a discriminator column to a
 * set of artifact types. The discriminator value is the sorted, comma-separated list of the
 * non-abstract SDM names of an artifact and its children, which is the comma format that
 * DbMediatorResultMerger splits when merging results.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.utils;

import com.hp.systinet.annotation.Nullable;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;

import java.util.SortedSet;
import java.util.TreeSet;

public class DbMediatorDelegateUtils {
    private DbMediatorDelegateUtils() {
    }

    public static AnonymousTableMappingNode prepareResourceNode(ArtifactDescriptor artifact, boolean lastRevision) {
        // When lastRevision is true the table is ry_resource, otherwise it is the revision table
        // ry_resource_Rev; both are keyed by the id column.
        TableMappingInfo resourceTMI = new TableMappingInfo(
                lastRevision ? "ry_resource" : "ry_resource_Rev", "id", null);
        // discriminator
        if (artifact == null || artifact.isArtifactBase()) {
            // A null or base artifact gets no discriminator, so the node carries no type
            // restriction.
            resourceTMI.setDiscriminatorColumnName(null);
            resourceTMI.setDiscriminatorColumnValue(null);
        } else {
            resourceTMI.setDiscriminatorColumnName("fk_artifactType");
            resourceTMI.setDiscriminatorColumnValue(createResourceDiscriminatorValue(artifact));
        }
        return new AnonymousTableMappingNode(resourceTMI);
    }

    /**
     * Creates string with comma-separated discriminator values.
     * Visits the artifact and all its children and adds the non-abstract ones to the list.
     */
    @Nullable
    public static String createResourceDiscriminatorValue(ArtifactDescriptor artifact) {
        String result;
        // The artifact must be non-null here. A base artifact yields null, which matches the
        // no-discriminator case in prepareResourceNode.
        if (artifact.isArtifactBase()) {
            result = null;
        } else {
            // create sdmName list
            StringBuilder sb = new StringBuilder();
            // TreeSet sorts the names and drops duplicates, so the output is in name order
            // whatever order the children come in. For example, an abstract artifact x with
            // children b and a gives "a,b".
            SortedSet<String>/*sdmName*/ discriminatorValues = new TreeSet<String>();
            if (!artifact.isAbstract()) {
                discriminatorValues.add(artifact.getSdmName());
            }
            for (ArtifactDescriptor child : artifact.getChildrenArtifacts()) {
                if (!child.isAbstract()) {
                    discriminatorValues.add(child.getSdmName());
                }
            }
            // print them into resultString
            boolean first = true;
            for (String value : discriminatorValues) {
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }
                sb.append(value);
            }
            // If neither the artifact nor any child is non-abstract, the result is an empty string
            // rather than null.
            result = sb.toString();
        }
        return result;
    }
}
