/*
 * Exposes properties whose "sdm.property.mapping" annotation is "blob" as plain columns of the
 * resource table. edit records their names in acceptedProperties. The delegate mediator then maps
 * each recorded name to the column of the same name in ry_resource or ry_resource_Rev. Other names
 * go to the DbMediatorDelegate around the predecessor's mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegateUtils;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

import java.util.HashSet;
import java.util.Set;

public class BlobPropertyLayer extends AbstractEditableLayer {

    /**
     * Filled only by edit and never cleared, so names from repeated edit calls accumulate. Until
     * edit runs, the set is empty and every lookup falls through.
     */
    private Set<String> acceptedProperties = new HashSet<String>();

    public void edit(CustomizableModel cm) {
        for (CustomizablePropertyDescriptor propertyDescriptor : cm.properties) {
            // Only an annotation value equal to "blob" qualifies; any other value skips the
            // property.
            final String annotationValue = propertyDescriptor.annotations.get("sdm.property.mapping");
            if ("blob".equals(annotationValue)) {
                acceptedProperties.add(propertyDescriptor.propertyName);
            }
        }
    }

    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            private String getTable(boolean lastRevision) {
                return lastRevision ? "ry_resource" : "ry_resource_Rev";
            }

            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // The column name equals the property name; for example, a blob property "content"
                // on the latest revision resolves to ("ry_resource", "content").
                if (acceptedProperties.contains(propertyName)) {
                    return new Pair(getTable(lastRevision), propertyName);
                }
                return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (acceptedProperties.contains(propertyName)) {
                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);
                    // No extra join node is built: the resource node itself serves as the table,
                    // matching getTable, which places these columns on the resource row.
                    TableResolveResult tableResolveResult = new TableResolveResult(resourceNode);
                    return new Pair(tableResolveResult, propertyName);
                }
                return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

        };
    }
}
