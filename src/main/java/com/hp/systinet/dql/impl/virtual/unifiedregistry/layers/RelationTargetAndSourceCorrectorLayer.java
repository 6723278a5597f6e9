/*
 * Fills in the from- and to-artifact lists of each outgoing relationship property and of its
 * inverse. For each relationship it scans every artifact's property cache. Artifacts that declare
 * the direct property become sources, and those that declare the inverse become targets. Both
 * descriptors receive the same two lists.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RelationTargetAndSourceCorrectorLayer extends AbstractEditableLayer {

    public void edit(CustomizableModel cm) {
        for (CustomizableModel.CustomizablePropertyDescriptor cpd : cm.properties) {
            // Incoming properties are skipped here; each is filled in through its outgoing
            // counterpart.
            if (cpd.propertyKind == PropertyKind.RELATIONSHIP && !cpd.isIncoming) {
                String direct = cpd.propertyName;
                String inv = cpd.relationPropertyInverseName;

                // The inverse must be present in nameToProperty, because its lists are written
                // below.
                final CustomizableModel.CustomizablePropertyDescriptor invcpd = cm.modelCache.nameToProperty.get(inv);


                // Sets drop duplicate artifact names. The order of the resulting lists follows
                // HashSet iteration and is not defined.
                Set<String> toArtifactNames = new HashSet();
                Set<String> fromArtifactNames = new HashSet();

                for (CustomizableModel.CustomizableArtifactDescriptor cad : cm.artifacts) {
                    String artifactName = cad.artifactSdmName;
                    // Every artifact in cm.artifacts must have an entry in this cache; a missing
                    // entry makes containsKey throw NullPointerException.
                    final HashMap<String, Cardinality> propertyNames = cm.modelCache.artifactNameAndPropertyNameToCardinality.get(artifactName);
                    if (propertyNames.containsKey(direct)) {
                        fromArtifactNames.add(artifactName);
                    }
                    if (propertyNames.containsKey(inv)) {
                        toArtifactNames.add(artifactName);
                    }
                }

                // Each descriptor gets its own ArrayList copy, so later edits to one list do not
                // show up in the other.
                cpd.toArtifactNames = new ArrayList(toArtifactNames);
                cpd.fromArtifactNames = new ArrayList(fromArtifactNames);
                
                invcpd.toArtifactNames = new ArrayList(toArtifactNames);
                invcpd.fromArtifactNames = new ArrayList(fromArtifactNames);
                
            }


        }

    }

}
