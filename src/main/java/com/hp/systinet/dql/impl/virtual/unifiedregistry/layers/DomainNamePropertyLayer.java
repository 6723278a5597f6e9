/*
 * Adds a virtual string property, _domainName, to the model and maps it to the name column of a
 * domain table. edit registers the property and lists it as single and required in each group
 * named systemProperties. The mediator from getDbMediatorVECacheable answers only for that
 * property name, for any artifact. DbMediatorDelegate passes every other property to the
 * predecessor's mediator.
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
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Virtual property layer, that adds the "_domainName" property to the system properties group.
 */
public class DomainNamePropertyLayer extends AbstractEditableLayer {

    public static final String ADD_TO_GROUP = "systemProperties";
    public static final String PROPERTY_NAME = "_domainName";

    public void edit(CustomizableModel cm) {
        // add system property "_domainName"
        cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROPERTY_NAME, StringProperty.class));

        // add _domainName to systemProperties group
        for (CustomizableModel.CustomizablePropertyGroupDescriptor p : cm.propertyGroups) {
            // Every group with this name gets the entry. If none matches, the property is
            // registered but belongs to no group, and running edit twice adds it twice.
            if (p.groupName.equals(ADD_TO_GROUP))
                p.myProperties.add(new Pair(PROPERTY_NAME, Cardinality.SINGLE_REQUIRED));
        }
    }


    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        // The predecessor's mediator is fetched once, when this mediator is built, not on each
        // lookup.
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            static final String DOMAIN_TABLE = "ryga_hpsoaDomain";
            static final String DOMAIN_NAME_COL = "name_val";
            static final String DOMAIN_ID_COL = "r_localId_val";

            @Override
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // The artifact name is ignored: every artifact maps the property to the same table
                // and column.
                if (PROPERTY_NAME.equals(propertyName)) {
                    return new Pair(DOMAIN_TABLE, DOMAIN_NAME_COL);
                } else {
                    return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }

            @Override
            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (PROPERTY_NAME.equals(propertyName)) {
                    // join the artifact's resource table to the domain table via m_domainId
                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(DomainNamePropertyLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);
                    // The resource node is built for this artifact and revision. Its primary key
                    // column is then set to m_domainId so that it lines up with the domain table
                    // node.
                    TableMappingInfo entityMappingInfo = resourceNode.getNodeContent();
                    entityMappingInfo.setPkColumnName("m_domainId");
                    // The domain table node is built from the domain table, "m_domainId" and the
                    // id column, and linked to the resource node. It becomes the leaf of the
                    // returned TableResolveResult.
                    AnonymousTableMappingNode node = new AnonymousTableMappingNode(new TableMappingInfo(
                            DOMAIN_TABLE,
                            "m_domainId",
                            DOMAIN_ID_COL
                            ), resourceNode);
                    TableResolveResult tableResolveResult = new TableResolveResult(node);
                    // The value is read from the name column of the domain table.
                    return new Pair(tableResolveResult, DOMAIN_NAME_COL);
                } else {
                    return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }
        };
    }
    
}
