/*
 * Makes artifactBase queryable as a single artifact over the shared resource table. edit removes
 * _artifactType from the property list, from every artifact's intrinsic property lists and from
 * every property group. The mediator delegate maps artifactBase, and a fixed set of common
 * primitive properties, to ry_resource or ry_resource_Rev. When a derived artifact asks for one of
 * those properties, the mapping is restricted by fk_artifactType. The keyword, categoryBag and
 * identifierBag properties of artifactBase are computed once when the delegate is built: they are
 * resolved for every concrete derived artifact, resource-table discriminators are cleared, and the
 * results are merged. Every other request goes to the predecessor's mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.collection.FilterCollection;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorResultMerger;
import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.soa.tools.dbmediator.DbMediatorResultCloner;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Layer exposing artifactBase, the common base of artifacts stored in the ry_resource table.
 *
 * The layer removes the _artifactType property and its usages from the model, maps artifactBase and its
 * common properties to ry_resource (or ry_resource_Rev), and resolves the complex properties keyword,
 * categoryBag and identifierBag for artifactBase by merging the results of all concrete derived artifacts.
 */
public class ArtifactBaseLayer extends AbstractEditableLayer {

    public void edit(CustomizableModel cm) {
        // remove _artifactType and its usages

        cm.properties = FilterCollection.filterToArrayList(cm.properties, new Filter<CustomizableModel.CustomizablePropertyDescriptor>() {
            public boolean accept(CustomizableModel.CustomizablePropertyDescriptor property) {
                return !property.propertyName.equals("_artifactType");
            }
        });

        // Property uses are (property name, cardinality) pairs, so only the name is compared; one
        // filter is shared by all the lists below.
        Filter<Pair<String, Cardinality>> removeFilter = new Filter<Pair<String, Cardinality>>() {
            public boolean accept(Pair<String, Cardinality> propertyUse) {
                return !propertyUse.getFirst().equals("_artifactType");
            }
        };
        for (CustomizableModel.CustomizableArtifactDescriptor cad : cm.artifacts) {
            cad.myIntrinsicInheritableProperties = FilterCollection.filterToArrayList(cad.myIntrinsicInheritableProperties, removeFilter);
            cad.myIntrinsicNonInheritableProperties = FilterCollection.filterToArrayList(cad.myIntrinsicNonInheritableProperties, removeFilter);
        }

        for (CustomizableModel.CustomizablePropertyGroupDescriptor cpgd : cm.propertyGroups) {
            cpgd.myProperties = FilterCollection.filterToArrayList(cpgd.myProperties, removeFilter);
        }
    }

    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {
            // Fixed mappings for artifactBase on the live and revision tables. They carry no
            // discriminator, so they cover rows of every artifact type; the same objects are
            // returned on every call.
            private TableResolveResult tableResolveResult;
            private TableResolveResult tableResolveResultRev;

            {


                TableMappingInfo tmi = new TableMappingInfo("ry_resource", "id", "id");
                tmi.setDiscriminatorColumnName(null);
                tmi.setDiscriminatorColumnValue(null);
                tableResolveResult = new TableResolveResult(new AnonymousTableMappingNode(tmi));

                TableMappingInfo tmiRev = new TableMappingInfo("ry_resource_Rev", "id", "id");
                tmiRev.setDiscriminatorColumnName(null);
                tmiRev.setDiscriminatorColumnValue(null);
                tableResolveResultRev = new TableResolveResult(new AnonymousTableMappingNode(tmiRev));
            }


            // Property name to ry_resource column; filled by the initializer below. Instance
            // initializers run in textual order, so this declaration must stay above that block.
            private Map<String, String> propertyColumnMap = new HashMap<String, String>();
            private boolean artifactIsArtifactBase(String artifactName) {
                return "artifactBase".equals(artifactName);
            }
            private boolean isPrimitivePropertyAccepted(String name ){
                return propertyColumnMap.containsKey(name);
            }

            private boolean isComplexPropertyAccepted(String name ){
                return complexProperties.containsKey(name);
            }


            private String tabResourceName(boolean lastRevision) {
                return lastRevision ? "ry_resource" : "ry_resource_Rev";
            }

            {
                propertyColumnMap.put("name","d_name");
                propertyColumnMap.put("description","d_description");
                propertyColumnMap.put("_uuid", "uuid");
                propertyColumnMap.put("_deleted", "m_deleted");
                propertyColumnMap.put("_owner", "m_owner");
                propertyColumnMap.put("_revisionCreator", "m_revision_creator");
                propertyColumnMap.put("_revisionTimestamp", "m_revision_timestamp");
                propertyColumnMap.put("_revision", "m_revision_number");
                propertyColumnMap.put("_domainId", "m_domainId");
            }

            public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (artifactIsArtifactBase(artifactSdmName)) {
                    return tabResourceName(lastRevision);
                }
                return predecessor.getDbMediatorVE().getTableNameForArtifact(artifactSdmName, lastRevision, artifactMeta);
            }

            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata selectMetadata) {
                // Any artifact asking for a mapped property gets the resource table and column
                // with no discriminator. Example: name with lastRevision false gives
                // ("ry_resource_Rev", "d_name").
                if (artifactIsArtifactBase(artifactSdmName) || isPrimitivePropertyAccepted(propertyName)){
                    String column = propertyColumnMap.get(propertyName);
                    return new Pair<String, String>(tabResourceName(lastRevision), column);
                } else {
                    return predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, selectMetadata);
                }
            }

            public TableResolveResult resolveArtifactTable(String artifactName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // Only artifactBase is redirected; other artifacts go directly to the
                // predecessor's mediator.
                if (artifactIsArtifactBase(artifactName)) {
                    return lastRevision ? tableResolveResult : tableResolveResultRev;
                } else {
                    return predecessor.getDbMediatorVE().resolveArtifactTable(artifactName, lastRevision, artifactMeta);
                }
            }

            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // Common properties of derived artifacts are read from ry_resource, restricted by the artifact type discriminator
                if (!artifactIsArtifactBase(artifactSdmName) && !isPrimitivePropertyAccepted(propertyName)){
                    return predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
                // Past the check, either the artifact is artifactBase or the property is one of
                // the mapped common columns.
                String column = propertyColumnMap.get(propertyName);

                TableResolveResult result = lastRevision ? tableResolveResult : tableResolveResultRev;
                if (!artifactIsArtifactBase(artifactSdmName)) {
                    // The cached mapping is cloned because every artifactBase lookup shares it;
                    // setting the discriminator in place would limit later artifactBase queries to
                    // one type. Example: derived artifact X asking for _owner with lastRevision
                    // true gets a ry_resource copy with fk_artifactType = X and column m_owner.
                    result = DbMediatorResultCloner.cloneTableResolvResult(result);
                    TableMappingInfo resourceTMI = result.getLeafTableNode().getNodeContent();
                    resourceTMI.setDiscriminatorColumnName("fk_artifactType");
                    resourceTMI.setDiscriminatorColumnValue(artifactSdmName);
                }
                return new Pair<TableResolveResult, String>(result, column);
            }
            // Merged mappings keyed by complex property name, one map for live and one for
            // revision tables. They are filled once per delegate, so once per mediator cache fill
            // of this layer.
            private Map<String, PropertyResolveResult> complexProperties = new HashMap<String, PropertyResolveResult>();
            private Map<String, PropertyResolveResult> complexPropertiesRev = new HashMap<String, PropertyResolveResult>();
            {
                // initialize complex properties

                for (Map<String, PropertyResolveResult> map : Arrays.asList(complexProperties, complexPropertiesRev)) {
                    for (String complexPropertyName : Arrays.asList("keyword", "categoryBag", "identifierBag")) {
                        List<PropertyResolveResult> results = new ArrayList<PropertyResolveResult>();
                        // The predecessor's registry is used, so artifacts are enumerated as they
                        // are before this layer's edit.
                        for (ArtifactDescriptor ad : predecessor.getArtifactRegistry().enumerateArtifactDescriptors()){
                            ArtifactDescriptor extendedArtifactDescriptor = ad.getExtendedArtifactDescriptor();
                            // Non-artifactBase-descendant and abstract classes cannot occur in query FROM clause
                            if (extendedArtifactDescriptor != null && ! ad.isAbstract()) {
                                HashSet<String> properties = new HashSet<String>();
                                properties.add(complexPropertyName);
                                // The select metadata names only the complex property being
                                // resolved.
                                ArtifactSelectMetadata selectMetadata = new ArtifactSelectMetadata(properties);
                                // The result is cloned before its discriminators are cleared, so
                                // the object returned by the predecessor's mediator stays
                                // unchanged.
                                PropertyResolveResult resolveResult = DbMediatorResultCloner.clonePropertyResolveResult(predecessor.getDbMediatorVE().resolveArtifactComplexProperty(ad.getSdmName(), complexPropertyName, map == complexProperties, selectMetadata));
                                // Resource-table discriminators are dropped so that the merged
                                // mapping is not limited to the one artifact type it was resolved
                                // for.
                                clearRyResourceDiscriminators(resolveResult);
                                results.add(resolveResult);
                            }
                        }
                        PropertyResolveResult mergedResult = DbMediatorResultMerger.mergePRRDiscriminatorAware(results);
                        map.put(complexPropertyName, mergedResult);
                    }

                }
            }



            @Override
            public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                // Only artifactBase asking for one of the three precomputed names uses the maps;
                // everything else goes to the wrapped mediator through super.
                if (artifactIsArtifactBase(artifactSdmName) && isComplexPropertyAccepted(propertyName)) {
                    return (lastRevision ? complexProperties : complexPropertiesRev).get(propertyName);
                } else {
                    return super.resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }
        };
    }

    private void clearRyResourceDiscriminators(PropertyResolveResult propertyResolveResult) {
        // The walk starts from the subnodes of the result's field mapping tree.
        List<NamedTreeNodeTemplate<FieldMappingInfo>> subNodes = propertyResolveResult.getFieldMappingTree().getSubNodes();
        clearRyResourceDiscriminators(subNodes);
    }

    /**
     * Depth-first walk: for each field node, the discriminators are cleared along its table node
     * chain, and then the walk descends into the node's nested subtree when there is one.
     */
    private void clearRyResourceDiscriminators(List<NamedTreeNodeTemplate<FieldMappingInfo>> subNodes) {
        for (NamedTreeNodeTemplate<FieldMappingInfo> fieldMappingInfoNamedTreeNodeTemplate : subNodes) {
            FieldMappingInfo mappingInfo = fieldMappingInfoNamedTreeNodeTemplate.getNodeContent();
            AnonymousTableMappingNode anonymousTableMappingNode = mappingInfo.getTableNode();
            clearRyResourceDiscriminators(anonymousTableMappingNode);

            NamedSubTree<FieldMappingInfo> infoNamedSubTree = fieldMappingInfoNamedTreeNodeTemplate.getSubNodes();
            if (infoNamedSubTree != null) {
                clearRyResourceDiscriminators(infoNamedSubTree.getSubNodes());
            }
        }
    }

    /**
     * Clears the given table node and then each ancestor through the parent chain. The table name
     * is matched exactly, so discriminators on all other tables are kept.
     */
    private void clearRyResourceDiscriminators(AnonymousTableMappingNode anonymousTableMappingNode) {
        TableMappingInfo mappingInfo = anonymousTableMappingNode.getNodeContent();
        String tableName =  mappingInfo.getTableName();
        if (tableName.equals("ry_resource") || tableName.equals("ry_resource_Rev")) {
            mappingInfo.setDiscriminatorColumnName(null);
            mappingInfo.setDiscriminatorColumnValue(null);
        }
        AnonymousTableMappingNode parentTableMappingNode = anonymousTableMappingNode.getParentNode();
        if (parentTableMappingNode != null) {
            clearRyResourceDiscriminators(parentTableMappingNode);
        }
    }
}
