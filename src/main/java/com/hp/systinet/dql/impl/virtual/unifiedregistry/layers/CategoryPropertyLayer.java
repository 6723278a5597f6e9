/*
 * Adds a virtual multi-valued category property "_category" to the "systemProperties" group and
 * resolves it as a complex property backed by the category table. edit changes the model. For that
 * name only, the mediator from getDbMediatorVECacheable builds a mapping tree whose three fields
 * read columns of rygt_ctgryPty or its revision table, joined to the resource node. Other property
 * names, and all other lookups, go to the DbMediatorDelegate around the predecessor's mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel.CustomizablePropertyGroupDescriptor;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegateUtils;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.VirtualPropertyTemplates;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.NamedFieldMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;

public class CategoryPropertyLayer extends AbstractEditableLayer {

    public static final String VIRTUAL_PROPERTY_NAME = "_category";
    public static final String ADD_TO_GROUP = "systemProperties";

    public void edit(CustomizableModel cm) {
        cm.properties.add(
                VirtualPropertyTemplates.createCategoryProperty(VIRTUAL_PROPERTY_NAME));
        for (CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                // MULTIPLE_OPTIONAL lets a resource carry zero or more categories. Every group
                // named "systemProperties" receives the entry, and none does if no group has that
                // name.
                propertyGroup.myProperties.add(new Pair(VIRTUAL_PROPERTY_NAME, Cardinality.MULTIPLE_OPTIONAL));
            }
        }
    }


    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {

                if (VIRTUAL_PROPERTY_NAME.equals(propertyName)) {
                    // lastRevision picks the latest table, otherwise the _Rev one. The resource
                    // node below is prepared with the same flag, so both sides of the join come
                    // from the same view.
                    final String categoryTableName = lastRevision ? "rygt_ctgryPty" : "rygt_ctgryPty_Rev";

                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);
                    NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree();

                    // Links the category table to the resource node, passing "id" and
                    // "fk_resource_id" as the key columns of TableMappingInfo.
                    AnonymousTableMappingNode anTableMappingNode = new AnonymousTableMappingNode(new TableMappingInfo(categoryTableName, "id", "fk_resource_id"), resourceNode);

                    // Maps each Category field to a column on the same category table node:
                    // taxonomyURI to taxUri, name to name and val to val.
                    fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column("taxonomyURI", Category.class.getCanonicalName(), anTableMappingNode, "taxUri", false)));
                    fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column("name", Category.class.getCanonicalName(), anTableMappingNode, "name", false)));
                    fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column("val", Category.class.getCanonicalName(), anTableMappingNode, "val", false)));

                    // The category table node is the result's table, and the tree supplies its
                    // three fields.
                    return new PropertyResolveResult(fieldMappingTree, anTableMappingNode);

                }

                return super.resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

        };

    }

}
