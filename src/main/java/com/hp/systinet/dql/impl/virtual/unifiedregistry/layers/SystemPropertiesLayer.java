/*
 * Adds four virtual system properties to every artifact model and maps them onto columns of the
 * resource table. In edit, each property is registered as a single optional value in the group
 * named by ADD_TO_GROUP. The mediator returned by getDbMediatorVECacheable uses a name-to-column
 * map both to recognise these properties and to find their columns. It serves them from
 * ry_resource, or from ry_resource_Rev for old revisions, and passes every other property to the
 * wrapped mediator.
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
import com.hp.systinet.repository.sdm.propertytypes.BigIntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.DateProperty;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The layer adds for every entity this set of system properties:
 * <p/>
 * <pre>
 * Object
 *   _id                                           big number
 *   _path                                         string
 *   _sdmName                                      string
 *   _revisionTimestampTo                          date
 * </pre>
 */
public class SystemPropertiesLayer extends AbstractEditableLayer {

    /**
     * Property group that receives the system properties. RelationAsPropertyLayer uses the same
     * name for _relation.
     */
    public final static String ADD_TO_GROUP = "systemProperties";

    public static final String PROP_ID = "_id";

    public static final String PROP_PATH = "_path";

    public static final String PROP_SDM_NAME = "_sdmName";

    public static final String PROP_REV_TIMESTAMP_TO = "_revisionTimestampTo";


    public SystemPropertiesLayer() {
    }

    public void edit(CustomizableModel cm) {
        // Each property is single-valued and typed by the given property class.
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROP_ID, BigIntegerProperty.class));
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROP_PATH, StringProperty.class));
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROP_SDM_NAME, StringProperty.class));
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROP_REV_TIMESTAMP_TO, DateProperty.class));
        // Only groups whose name equals ADD_TO_GROUP are extended. Each property is added as
        // optional, so an artifact may have no value for it.
        for (CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROP_ID, Cardinality.SINGLE_OPTIONAL));
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROP_PATH, Cardinality.SINGLE_OPTIONAL));
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROP_SDM_NAME, Cardinality.SINGLE_OPTIONAL));
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROP_REV_TIMESTAMP_TO, Cardinality.SINGLE_OPTIONAL));
            }
        }
    }

    @Override
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        // Wraps the predecessor's mediator and overrides only the two primitive-property
        // resolution methods.
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {
            // Holds one entry per system property and serves both as the accepted-name set and as
            // the column lookup.
            Map<String, String> propertyColumnMap = new HashMap<String, String>();

            {
                // The property names map to resource table columns; for example, _sdmName is read
                // from fk_artifactType.
                propertyColumnMap.put(PROP_ID, "id");
                propertyColumnMap.put(PROP_PATH, "m_path");
                propertyColumnMap.put(PROP_SDM_NAME, "fk_artifactType");
                propertyColumnMap.put(PROP_REV_TIMESTAMP_TO, "m_revision_timestampTo");
            }

            private boolean propertyIsAccepted(String name) {
                return propertyColumnMap.containsKey(name);
            }

            private String tabResourceName(final boolean lastRevision) {
                // Current resources use ry_resource and old revisions use ry_resource_Rev. Both
                // are expected to contain the four mapped columns.
                return (lastRevision) ? "ry_resource" : "ry_resource_Rev";
            }

            // Returns a table name and column name pair. For example, _path with lastRevision
            // false gives (ry_resource_Rev, m_path).
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (propertyIsAccepted(propertyName)) {
                    final String column = propertyColumnMap.get(propertyName);
                    return new Pair<String, String>(tabResourceName(lastRevision), column);
                }

                // Names outside the map, including ordinary model properties, are resolved by the
                // wrapped mediator.
                return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (propertyIsAccepted(propertyName)) {
                    final String column = propertyColumnMap.get(propertyName);
                    // Unlike the table-name variant, this one builds a resource node from the
                    // artifact descriptor through DbMediatorDelegateUtils and pairs it with the
                    // mapped column.
                    return new Pair<TableResolveResult, String>(new TableResolveResult(DbMediatorDelegateUtils.prepareResourceNode(SystemPropertiesLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision)), column);
                }

                // Names outside the map are resolved by the wrapped mediator.
                return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

        };
    }
}
