/*
 * Adapts a DbMediator to DbMediatorVirtuallyEnhanced. Each lookup is passed to the wrapped
 * mediator. When lastRevision is false, the result is rewritten so that every table name carries
 * the "_Rev" suffix of its historical table. Plain name results get the suffix directly. Table
 * mapping chains are rebuilt by makeHistoricalNode, and field mapping trees by
 * makeTreeNodeTemplateHistorical, which calls makeHistoricalNode for every mapped field.
 * setDbMediator must be called before any lookup, because every public method dereferences the
 * wrapped mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.soa.tools.dbmediator.DbMediator;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Table;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import org.springframework.beans.factory.annotation.Required;

/**
 * Enhanced db mediator by versioning features. 
 */
public class OriginalDbMediatorWrapper implements DbMediatorVirtuallyEnhanced {
   
    
    /**
     * Source of all current-revision mappings; this class only post-processes what it returns.
     */
    private DbMediator dbMediator;

    @Required
    public void setDbMediator(DbMediator dbMediator) {
        this.dbMediator = dbMediator;
    }

    /**
     * Appends "_Rev" unless it is already there, so repeated calls are harmless: "PT_Artifact"
     * becomes "PT_Artifact_Rev", and "PT_Artifact_Rev" stays as it is.
     */
    private String makeHistoricalTableName(String tableName) {        
        String historyTableName = tableName;
        if (!historyTableName.endsWith("_Rev")) { 
            historyTableName += "_Rev";
        }
        return historyTableName;
    }

    /**
     * Transform specified (actual) table mapping node to the historical table mapping
     * node.
     * @param node the actual table mapping node
     * @return the historical table mapping node
     */
    private AnonymousTableMappingNode makeHistoricalNode(
            AnonymousTableMappingNode node) {
        // Cursor over the input chain, which starts at the given node and climbs through
        // getParentNode until it reaches a node without a parent.
        AnonymousTableMappingNode actualHeadNode = node;
        AnonymousTableMappingNode parentHeadNode, previousHistoricalNode = null, firstHistoricalNode = null;        
        AnonymousTableMappingNode actualHistoricalNode;
        // Each pass copies one node with a renamed table, keeping its key columns and
        // discriminator. The copy is linked as the parent of the copy made in the previous pass,
        // so the new chain mirrors the old one. The input nodes are only read.
        do {
            TableMappingInfo tmi = actualHeadNode.getNodeContent();
            TableMappingInfo historicalTmi = new TableMappingInfo(
                    makeHistoricalTableName(tmi.getTableName()), tmi.getPkColumnName(), tmi.getFkColumnName());
            historicalTmi.setDiscriminatorColumnName(tmi.getDiscriminatorColumnName());
            historicalTmi.setDiscriminatorColumnValue(tmi.getDiscriminatorColumnValue());
            actualHistoricalNode = new AnonymousTableMappingNode(historicalTmi);
            // The copy of the starting node is the one returned. For example,
            // PT_Interface→PT_Specification→PT_Artifact yields
            // PT_Interface_Rev→PT_Specification_Rev→PT_Artifact_Rev, and PT_Interface_Rev is
            // returned.
            if (firstHistoricalNode == null) { // saves the head node
                firstHistoricalNode = actualHistoricalNode;
            }
            if (previousHistoricalNode != null) {
                previousHistoricalNode.setParentNode(actualHistoricalNode);
            }
            // The loop ends at the root of the input chain. Its copy is left without a parent.
            parentHeadNode = actualHeadNode.getParentNode();
            if (parentHeadNode != null) {
                previousHistoricalNode = actualHistoricalNode;
                actualHeadNode = parentHeadNode;
            }
        } while (parentHeadNode != null);
        return firstHistoricalNode;
    }

    /**
     * Creates a historical copy of the field mapping tree node; the sub nodes
     * are traversed recursively.
     * 
     * @param treeNodeTemplate the actual field mapping tree node
     * @return the historical field mapping tree node
     */
    private NamedTreeNodeTemplate<FieldMappingInfo> makeTreeNodeTemplateHistorical(
            NamedTreeNodeTemplate<FieldMappingInfo> treeNodeTemplate) {
        // Only nodes with content carry a table mapping to rename. Nodes without content keep just
        // their name but are still walked for children.
        String fieldName = treeNodeTemplate.getNodeName();
        FieldMappingInfo nodeContent = treeNodeTemplate.getNodeContent();
        NamedTreeNodeTemplate<FieldMappingInfo> historicalTreeNodeTemplate = null;
        if (nodeContent != null) {
            FieldMappingInfo historicalFieldMappingInfo;
            // The two supported mapping kinds are rebuilt with the same field name, class and
            // multiplicity. Only the table chain is swapped for its historical copy, and a column
            // mapping also keeps its column name.
            if (nodeContent instanceof FieldMapping2Column) {
                historicalFieldMappingInfo = new FieldMapping2Column(nodeContent.getFieldName(),
                        nodeContent.getClassName(),
                        makeHistoricalNode(nodeContent.getTableNode()), 
                        ((FieldMapping2Column) nodeContent).getColumnName(),
                        nodeContent.isMultiple());
            } else if (nodeContent instanceof FieldMapping2Table) {
                historicalFieldMappingInfo = new FieldMapping2Table(nodeContent.getFieldName(),
                        nodeContent.getClassName(),
                        makeHistoricalNode(nodeContent.getTableNode()), nodeContent.isMultiple());
            } else {
                // Any other FieldMappingInfo subtype cannot be copied, so the whole conversion
                // fails.
                throw new DqlInternalException(new DqlImplL10n("dqlDbMediatorEI.expectedClass")
                        .arg(FieldMapping2Column.class.getName())
                        .arg(FieldMapping2Table.class.getName())
                        .arg(nodeContent.getClass().getName()));
            }
            historicalTreeNodeTemplate = new NamedTreeNodeTemplate<FieldMappingInfo>(fieldName, historicalFieldMappingInfo);
        } else {
            historicalTreeNodeTemplate = new NamedTreeNodeTemplate<FieldMappingInfo>(fieldName);
        }

        // Children are converted depth first and added in their original iteration order. A null
        // child list stays null in the copy.
        NamedSubTree<FieldMappingInfo> subNodes = treeNodeTemplate.getSubNodes();
        if (subNodes != null) {
            NamedSubTree<FieldMappingInfo> historicalSubNodes = new NamedSubTree<FieldMappingInfo>();
            for (NamedTreeNodeTemplate<FieldMappingInfo> subNode : subNodes.getSubNodes()) {
                NamedTreeNodeTemplate<FieldMappingInfo> historicalSubNode =
                    makeTreeNodeTemplateHistorical(subNode);
                historicalSubNodes.addSubNode(historicalSubNode);
            }
            historicalTreeNodeTemplate.setSubNodes(historicalSubNodes);
        }
        return historicalTreeNodeTemplate;
    }

    /**
     * Example: if the mediator answers "PT_Artifact", the result is "PT_Artifact" for the last
     * revision and "PT_Artifact_Rev" otherwise.
     */
    public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision,
            ArtifactSelectMetadata artifactMeta) {
        String tableName = dbMediator.getTableNameForArtifact(artifactSdmName);
        if (lastRevision) {
            return tableName;
        } else {
            return makeHistoricalTableName(tableName);
        }
    }

    public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(
            String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        Pair<String, String> tableNameColumnName =
            dbMediator.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName);
        if (!lastRevision) {
            // Only the table part of the pair is renamed, and the column name is kept. The pair
            // returned by the mediator is changed in place rather than copied.
            tableNameColumnName.setFirst(makeHistoricalTableName(tableNameColumnName.getFirst()));
        }
        return tableNameColumnName;
    }

    public TableResolveResult resolveArtifactTable(String artifactSdmName,
            boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        TableResolveResult tableResolveResult = dbMediator.resolveArtifactTable(artifactSdmName);
        // The historical chain is built from the leaf table node. A new result is then made around
        // it, and the mediator's result is discarded.
        if (!lastRevision) { // need to change it to historical artifact subtree
            AnonymousTableMappingNode historicalNode = makeHistoricalNode(tableResolveResult.getLeafTableNode());
            tableResolveResult = new TableResolveResult(historicalNode);
        }
        return tableResolveResult; 
    }

    public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName,
            String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        PropertyResolveResult propertyResolveResult = dbMediator.resolveArtifactComplexProperty(artifactSdmName, propertyName);
        if (!lastRevision) { // need to change it from actual artifact subtree to historical artifact subtree
            // creates a copy of primary subtree with historical table mapping info nodes 
            NamedSubTree<FieldMappingInfo> historyFieldMappingTree = new NamedSubTree<FieldMappingInfo>();
            // Each top-level field node is converted recursively into a new tree, so nested field
            // mappings also point to "_Rev" tables.
            for (NamedTreeNodeTemplate<FieldMappingInfo> nodeTemplate : 
                propertyResolveResult.getFieldMappingTree().getSubNodes()) {
                historyFieldMappingTree.addSubNode(makeTreeNodeTemplateHistorical(nodeTemplate));
            }
            // The table node is optional in the mediator's result. The matching constructor is
            // chosen so that a missing node stays missing in the historical result.
            AnonymousTableMappingNode tableNode = propertyResolveResult.getTableNode();
            if (tableNode != null) { // the complex property within inheritance mapping (have table mapping node)
                return new PropertyResolveResult(historyFieldMappingTree,
                        makeHistoricalNode(tableNode));
            } else {                 // the complex property without inheritance mapping (clean)
                return new PropertyResolveResult(historyFieldMappingTree);
            }
        }
        return propertyResolveResult; 
    }

    public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(
            String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        Pair<TableResolveResult, String> result =
            dbMediator.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName);
        if (!lastRevision) { // need to handle primitive property as a historical property
            // Only the table part is replaced, by a result built on the historical copy of its
            // leaf chain. The discriminator string in the second element is kept unchanged.
            AnonymousTableMappingNode node = result.getFirst().getLeafTableNode();
            TableResolveResult trr = new TableResolveResult(makeHistoricalNode(node));
            result.setFirst(trr);
        }
        return result;
    }
}
