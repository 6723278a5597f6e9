/*
 * Adds the boolean virtual properties _writable and _shared to the model and to the
 * systemProperties group, and answers SQL mapping requests for them with subselects over the
 * resource table. All other properties go to the predecessor's mediator. Each subselect yields one
 * row per resource, holding nested_id and a '1' or '0' flag computed by an Authorizer filter; the
 * write filter uses the SecurityContext that is current when the SQL is built. setAuthorizer must
 * be called before any query uses these properties, because the subselect builders dereference the
 * authorizer.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegateUtils;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.VirtualPropertyTemplates;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.propertytypes.BooleanProperty;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Provides the virtual properties _writable and _shared for artifacts in the ry_resource table, added to the
 * systemProperties group. The _writable value is 1 (true) if the current user has write permission
 * for the artifact represented by the row, or 0 (false) otherwise. The _shared value is 1 (true) if the
 * artifact is shared, or 0 (false) otherwise. Both values are computed by subselects over ry_resource.
 */
public class AclWritablePropertyLayer extends AbstractEditableLayer {
    /**
     * If no group has this exact name, both properties are still in the model but belong to no
     * group.
     */
    public static final String ADD_TO_GROUP = "systemProperties";
    public static final String PROPERTY_WRITABLE = "_writable";
    public static final String PROPERTY_SHARED = "_shared";

    private Authorizer authorizer;

    public void edit(CustomizableModel cm) {
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROPERTY_WRITABLE, BooleanProperty.class));
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROPERTY_SHARED, BooleanProperty.class));

        // Every group with a matching name gets both properties; the loop does not stop at the
        // first match.
        for (final CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROPERTY_WRITABLE, Cardinality.SINGLE_OPTIONAL));
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROPERTY_SHARED, Cardinality.SINGLE_OPTIONAL));
            }
        }
    }

    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }


    /**
     * getDbMediatorVE caches this delegate, but the subselect text is rebuilt on every mapping
     * call, so the write filter reflects the user who is current when each query is built.
     */
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {
            // Column aliases inside the subselects: the flag columns, and the resource id that is
            // joined back to the artifact's row.
            final static String WRITABLE_VALUE_COL = "writable";
            final static String NESTED_ID_COL = "nested_id";
            
            final static String SHARED_VALUE_COL = "shared";

            @Override
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, final String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // Example: _writable with lastRevision true gives (the subselect over ry_resource,
                // "writable"), so the caller reads the flag column from that derived table; names
                // other than these two fall through to the wrapped mediator.
                if (PROPERTY_WRITABLE.equals(propertyName)) {
                    return new Pair<String, String>(generateWritableSubselect(lastRevision), WRITABLE_VALUE_COL);
                } else if (PROPERTY_SHARED.equals(propertyName)) {
                    return new Pair<String, String>(generateSharedSubselect(lastRevision), SHARED_VALUE_COL);
                } else {
                    return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }

            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, final String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (PROPERTY_WRITABLE.equals(propertyName)) {
                    String subselectInFrom = generateWritableSubselect(lastRevision);
                    ArtifactDescriptor artifactDescriptor = AclWritablePropertyLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName);
                    // The subselect's table node is chained under the artifact's resource node, so
                    // the flag row is tied to the queried artifact.
                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(artifactDescriptor, lastRevision);
                    // The subselect is paired with id for last revisions and fk_ry_resource for
                    // revisions, together with its nested_id alias.
                    AnonymousTableMappingNode node = new AnonymousTableMappingNode(new TableMappingInfo(subselectInFrom, lastRevision ? "id" : "fk_ry_resource", NESTED_ID_COL), resourceNode);
                    TableResolveResult tableResolveResult = new TableResolveResult(node);

                    return new Pair<TableResolveResult, String>(tableResolveResult, WRITABLE_VALUE_COL);
                } else if (PROPERTY_SHARED.equals(propertyName)) {
                    // Same construction as for _writable, but using the share subselect and
                    // returning the shared column.
                    String subselectInFrom = generateSharedSubselect(lastRevision);
                    ArtifactDescriptor artifactDescriptor = AclWritablePropertyLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName);
                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(artifactDescriptor, lastRevision);
                    AnonymousTableMappingNode node = new AnonymousTableMappingNode(new TableMappingInfo(subselectInFrom, lastRevision ? "id" : "fk_ry_resource", NESTED_ID_COL), resourceNode);
                    TableResolveResult tableResolveResult = new TableResolveResult(node);

                    return new Pair<TableResolveResult, String>(tableResolveResult, SHARED_VALUE_COL);
                } else {
                    return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }

            private String generateWritableSubselect(boolean lastRevision) {
                // For revisions the filter tests fk_ry_resource instead of id. Example:
                // lastRevision false yields (SELECT r.id AS nested_id, CASE WHEN <write filter on
                // r.fk_ry_resource> THEN '1' ELSE '0' END AS writable FROM ry_resource_Rev r).
                String id = lastRevision ? "id" : "fk_ry_resource";
                return "(SELECT r.id AS " + NESTED_ID_COL +
                        ", CASE WHEN " + authorizer.createResourceAccessFilter(SecurityContext.current(), "r.m_owner", "r.m_ownerLowerCase", "r." + id, Action.WRITE) +
                        " THEN '1' ELSE '0' END AS " + WRITABLE_VALUE_COL +
                        " FROM " + (lastRevision ? "ry_resource" : "ry_resource_Rev") + " r)";
            }

            private String generateSharedSubselect(boolean lastRevision) {
                // Same shape as the writable subselect, but the share filter receives only the id
                // column, with no owner columns and no security context argument.
                String id = lastRevision ? "id" : "fk_ry_resource";
                return "(SELECT r.id AS " + NESTED_ID_COL +
                        ", CASE WHEN " + authorizer.createResourceShareFilter("r." + id) +
                        " THEN '1' ELSE '0' END AS " + SHARED_VALUE_COL +
                        " FROM " + (lastRevision ? "ry_resource" : "ry_resource_Rev") + " r)";
            }
        };
    }


}
