/*
 * Exposes a virtual integer compliance status property for every resource, read from
 * pm_compStatusCurrent by the resource uuid. edit registers the property in the model.
 * getDbMediatorVECacheable wraps the predecessor layer's mediator so that only this property
 * resolves to the derived table from getTable, while every other property is delegated. The same
 * SQL is used on every database type.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegateUtils;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.VirtualPropertyTemplates;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.propertytypes.IntegerProperty;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Provides access to PM properties.
 * <p/>
 * Adds _complianceStatus property to model.
 *
 */
public class PMPropertiesLayer extends AbstractEditableLayer {

    public static final String COMPLIANCE_STATUS = "_complianceStatus";

    public static final String ADD_TO_GROUP = "systemProperties";

    @Override
    public void edit(CustomizableModel model) {
        // Always added to the model's properties, and added as optional and single-valued to each
        // group named systemProperties.
        model.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(COMPLIANCE_STATUS, IntegerProperty.class));
        for (CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : model.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(COMPLIANCE_STATUS, Cardinality.SINGLE_OPTIONAL));
            }
        }
    }

    private static final String COMPLIANCE_COLUMN = "compliance";


    /**
     * Returns a derived table of id and compliance, read from ry_resource when lastRevision is
     * true and from ry_resource_Rev when it is false. The LEFT JOIN keeps resources without a
     * status row, whose compliance is then null. In the revision query the timestamp test sits in
     * the ON clause, and 9223372036854775807 equals Long.MAX_VALUE. Rows of other revisions are
     * therefore kept with null compliance rather than filtered out.
     */
    private static String getTable(boolean lastRevision) {
        if (lastRevision) {
            return "(SELECT id, compliance FROM ry_resource LEFT JOIN pm_compStatusCurrent ON (ry_resource.uuid = pm_compStatusCurrent.artifact))";
        }
        // only the current revision row carries the current compliance status
        return "(SELECT rr.id as id, compliance FROM ry_resource_Rev rr LEFT JOIN pm_compStatusCurrent pm ON (rr.uuid = pm.artifact AND rr.m_revision_timestampTo = 9223372036854775807 ))";
    }


    @Override
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        // Each call wraps the predecessor's mediator obtained at that moment.
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            @Override
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // Answers with the derived-table SQL and the compliance column. getTable is
                // static, so the result depends only on the revision flag.
                if (COMPLIANCE_STATUS.equals(propertyName)) {
                    return new Pair<String, String>(
                            PMPropertiesLayer.getTable(lastRevision),
                            COMPLIANCE_COLUMN
                    );
                }
                return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

            @Override
            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (COMPLIANCE_STATUS.equals(propertyName)) {

                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(
                            PMPropertiesLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);

                    // Both join columns are id, matching the id column the derived table exposes.
                    // The node is attached to the resource node for the artifact descriptor and
                    // revision.
                    AnonymousTableMappingNode node = new AnonymousTableMappingNode(
                            new TableMappingInfo(
                                    PMPropertiesLayer.getTable(lastRevision),
                                    "id",
                                    "id"
                            ),
                            resourceNode
                    );

                    TableResolveResult tableResolveResult = new TableResolveResult(node);
                    return new Pair<TableResolveResult, String>(tableResolveResult, COMPLIANCE_COLUMN);
                } else {
                    return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }
        };
    }
}
