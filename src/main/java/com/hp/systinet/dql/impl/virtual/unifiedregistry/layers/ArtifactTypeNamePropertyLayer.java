/*
 * Adds a virtual string property "_artifactTypeName" to the model in place of "_artifactType", and
 * tells the mediator where to read it. edit changes the property list and the "systemProperties"
 * group. The mediator from getDbMediatorVECacheable answers lookups for the new name with a
 * subquery. That subquery joins each resource to its artifact type and exposes the type's
 * humanReadableName. Lookups for any other property go to the DbMediatorDelegate built around the
 * predecessor's mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.collection.FilterCollection;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyGroupDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegateUtils;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.VirtualPropertyTemplates;
import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

public class ArtifactTypeNamePropertyLayer extends AbstractEditableLayer {

    public static final String VIRTUAL_PROPERTY_NAME = "_artifactTypeName";
    public static final String ADD_TO_GROUP = "systemProperties";

    public static final String REMOVE_PROP = "_artifactType";
    public static final String REMOVE_FROM_GROUP = "systemProperties";

    /**
     * Works in two passes: first add the virtual property, then drop "_artifactType". Both group
     * passes match on group name, so every group named "systemProperties" gets the change. If no
     * such group exists, no group changes, but the property is still added to or removed from
     * cm.properties.
     */
    public void edit(CustomizableModel cm) {

        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(VIRTUAL_PROPERTY_NAME,
                StringProperty.class));
        for (CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                propertyGroup.myProperties.add(new Pair(VIRTUAL_PROPERTY_NAME, Cardinality.SINGLE_OPTIONAL));
            }
        }

        // Filtering builds a new list and assigns it back rather than removing entries in place.
        // The property just added has a different name, so it survives the filter.
        cm.properties = FilterCollection.filterToArrayList(cm.properties, new Filter<CustomizablePropertyDescriptor>() {
            public boolean accept(CustomizablePropertyDescriptor cpd) {
                return !cpd.propertyName.equals(REMOVE_PROP);
            }
        });
        for (CustomizablePropertyGroupDescriptor cpgd :cm.propertyGroups) {
            if (cpgd.groupName.equals(REMOVE_FROM_GROUP)) {
                cpgd.myProperties = FilterCollection.filterToArrayList(cpgd.myProperties,
                                                                       new Filter<Pair<String, Cardinality>>() {
                            public boolean accept(Pair<String, Cardinality> o) {
                                return !o.getFirst().equals(REMOVE_PROP);
                            }
                        });
            }
        }
    }


    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            private static final String ARTIFACT_TYPE_NAME_COLUMN = "humanReadableName";

            // Returns the text of a derived table, not a table name; lastRevision picks
            // ry_resource over ry_resource_Rev. The LEFT JOIN keeps resources whose
            // fk_artifactType has no matching ry_artifactType row, giving them a null name instead
            // of dropping them.
            private String getTable(boolean lastRevision) {
                if (lastRevision) {
                    return "(SELECT ry_resource.id, " + ARTIFACT_TYPE_NAME_COLUMN + " FROM ry_resource LEFT JOIN ry_artifactType ON ry_resource.fk_artifactType = ry_artifactType.id) ";
                } else {
                    return "(SELECT ry_resource_Rev.id, " + ARTIFACT_TYPE_NAME_COLUMN + " FROM ry_resource_Rev LEFT JOIN ry_artifactType ON ry_resource_Rev.fk_artifactType = ry_artifactType.id) ";
                }
            }

            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (VIRTUAL_PROPERTY_NAME.equals(propertyName)) {
                    // The derived-table text sits in the table slot of the pair, so callers place
                    // the subquery wherever they would put a table name.
                    return new Pair(getTable(lastRevision), ARTIFACT_TYPE_NAME_COLUMN);
                }
                return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (VIRTUAL_PROPERTY_NAME.equals(propertyName)) {
                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);

                    // Hangs the subquery under the resource node, passing "id" as both key
                    // columns. The subquery selects the resource id under that name, so its rows
                    // line up with resource ids.
                    AnonymousTableMappingNode node = new AnonymousTableMappingNode(new TableMappingInfo(getTable(lastRevision), "id", "id"), resourceNode);
                    TableResolveResult tableResolveResult = new TableResolveResult(node);
                    return new Pair(tableResolveResult, ARTIFACT_TYPE_NAME_COLUMN);
                }
                return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }
        };
    }
}
