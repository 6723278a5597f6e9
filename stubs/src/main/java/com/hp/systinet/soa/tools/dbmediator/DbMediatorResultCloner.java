// Stand-in for the host's table mapping: deep copies of mapping results, so callers may change the copies.
package com.hp.systinet.soa.tools.dbmediator;

import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Table;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

/**
 * Deep copies of mapping results: every table node of every chain, every tree node and every field
 * mapping is new; nodes shared in the original are copied separately.
 */
public class DbMediatorResultCloner {

    private DbMediatorResultCloner() {
    }

    public static TableMappingInfo cloneTableMappingInfo(TableMappingInfo tmi) {
        TableMappingInfo result = new TableMappingInfo(tmi.getTableName(), tmi.getPkColumnName(), tmi.getFkColumnName());
        result.setDiscriminatorColumnName(tmi.getDiscriminatorColumnName());
        result.setDiscriminatorColumnValue(tmi.getDiscriminatorColumnValue());
        return result;
    }

    public static TableResolveResult cloneTableResolvResult(TableResolveResult trr) {
        return new TableResolveResult(cloneChain(trr.getLeafTableNode()));
    }

    public static PropertyResolveResult clonePropertyResolveResult(PropertyResolveResult prr) {
        NamedSubTree<FieldMappingInfo> tree = cloneFiledMappingTree(prr.getFieldMappingTree());
        if (prr.getTableNode() == null) {
            return new PropertyResolveResult(tree);
        }
        return new PropertyResolveResult(tree, cloneChain(prr.getTableNode()));
    }

    public static NamedSubTree<FieldMappingInfo> cloneFiledMappingTree(NamedSubTree<FieldMappingInfo> tree) {
        NamedSubTree<FieldMappingInfo> result = new NamedSubTree<FieldMappingInfo>();
        for (NamedTreeNodeTemplate<FieldMappingInfo> node : tree.getSubNodes()) {
            result.addSubNode(cloneTreeNode(node));
        }
        return result;
    }

    /**
     * Copies a node with its content and, recursively, its children.
     */
    private static NamedTreeNodeTemplate<FieldMappingInfo> cloneTreeNode(NamedTreeNodeTemplate<FieldMappingInfo> node) {
        NamedTreeNodeTemplate<FieldMappingInfo> result =
                new NamedTreeNodeTemplate<FieldMappingInfo>(node.getNodeName(), cloneFieldMappingInfo(node.getNodeContent()));
        if (node.getSubNodes() != null) {
            result.setSubNodes(cloneFiledMappingTree(node.getSubNodes()));
        }
        return result;
    }

    /**
     * Copies a field mapping keeping its subclass; null stays null.
     */
    private static FieldMappingInfo cloneFieldMappingInfo(FieldMappingInfo fmi) {
        if (fmi == null) {
            return null;
        }
        AnonymousTableMappingNode tableNode = fmi.getTableNode() == null ? null : cloneChain(fmi.getTableNode());
        if (fmi instanceof FieldMapping2Column) {
            return new FieldMapping2Column(fmi.getFieldName(), fmi.getClassName(), tableNode,
                    ((FieldMapping2Column) fmi).getColumnName(), fmi.isMultiple());
        }
        return new FieldMapping2Table(fmi.getFieldName(), fmi.getClassName(), tableNode, fmi.isMultiple());
    }

    /**
     * Copies a node and all its parents; returns the copy of the given node.
     */
    private static AnonymousTableMappingNode cloneChain(AnonymousTableMappingNode node) {
        AnonymousTableMappingNode parent = node.getParentNode() == null ? null : cloneChain(node.getParentNode());
        return new AnonymousTableMappingNode(cloneTableMappingInfo(node.getNodeContent()), parent);
    }
}
