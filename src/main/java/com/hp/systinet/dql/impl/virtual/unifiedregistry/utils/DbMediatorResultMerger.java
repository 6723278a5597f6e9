/*
 * Combines several resolution results into one result that keeps the structure of the first input,
 * with discriminator values that are the union of those of all inputs. Each public merge method
 * reduces its inputs to table mapping nodes or field mapping trees. mergeATMNDiscriminatorAware
 * then walks the parent chains level by level, while mergeNSTDiscriminatorAware and
 * mergeSubNodeDiscriminatorAware recurse together through the field trees position by position.
 * Node names, leaf-ness and mapping kinds come from the first input, so every list passed in must
 * be non-empty and the inputs must share the same shape.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.utils;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.soa.tools.dbmediator.DbMediatorResultCloner;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Table;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DbMediatorResultMerger {
    private DbMediatorResultMerger() {
    }

    /**
     * Only each source's leaf table node is used, and the merged node chain is wrapped in a new
     * TableResolveResult.
     */
    public static TableResolveResult mergeTRRDiscriminatorAware(List<TableResolveResult> sources) {
        // extract nodes
        List<AnonymousTableMappingNode> nodes = new ArrayList<>(sources.size());
        for (TableResolveResult source : sources) {
            nodes.add(source.getLeafTableNode());
        }

        return new TableResolveResult(mergeATMNDiscriminatorAware(nodes));
    }

    /**
     * Merges the nodes' contents at this level, then recurses on whichever parents are present;
     * recursion ends at the first level where no node has a parent. A node without a parent is
     * left out of the higher levels, so if only some inputs have parents, the merged parent
     * reflects just those.
     */
    private static AnonymousTableMappingNode mergeATMNDiscriminatorAware(List<AnonymousTableMappingNode> nodes) {
        // extract contents and parents
        List<TableMappingInfo> tmis = new ArrayList<>(nodes.size());
        List<AnonymousTableMappingNode> parents = new ArrayList<>();
        for (AnonymousTableMappingNode node : nodes) {
            tmis.add(node.getNodeContent());
            AnonymousTableMappingNode parent = node.getParentNode();
            if (parent != null) {
                parents.add(parent);
            }
        }

        // merge contents
        TableMappingInfo mergedTMI = mergeTMIDiscriminatorAware(tmis);

        AnonymousTableMappingNode result;

        if (!parents.isEmpty()) {
            // merge parents
            AnonymousTableMappingNode mergedParent = mergeATMNDiscriminatorAware(parents);
            result = new AnonymousTableMappingNode(mergedTMI, mergedParent);
        } else {
            result = new AnonymousTableMappingNode(mergedTMI);
        }
        return result;
    }

    /**
     * The result starts from what cloneTableMappingInfo returns for the first entry, so everything
     * except the discriminator comes from that entry. When the first entry has no discriminator
     * column, the result is returned without looking at the other entries.
     */
    private static TableMappingInfo mergeTMIDiscriminatorAware(List<TableMappingInfo> tmis) {
        TableMappingInfo mergedTmi = DbMediatorResultCloner.cloneTableMappingInfo(tmis.get(0));
        if (mergedTmi.getDiscriminatorColumnName() != null) {
            //merge discriminator values
            Set<String> discrValues = new TreeSet<>();
            // Each value is split on commas and collected into a sorted set, so "b,a" and "c,a"
            // merge to "a,b,c". A single null value sets the set to null, which also stops later
            // values from being split.
            for (TableMappingInfo tmi : tmis) {
                String disc = tmi.getDiscriminatorColumnValue();
                if (disc == null) {
                    discrValues = null;
                }

                if (discrValues != null) {
                    String[] subDiscs = disc.split(",");
                    discrValues.addAll(Arrays.asList(subDiscs));
                }
            }

            if (discrValues != null) {
                StringBuilder resultDiscrBuilder = new StringBuilder();
                boolean first = true;
                for (String discrValue : discrValues) {
                    if (first) {
                        first = false;
                    } else {
                        resultDiscrBuilder.append(",");
                    }
                    resultDiscrBuilder.append(discrValue);
                }
                String resultDiscriminatorValue = resultDiscrBuilder.toString();
                mergedTmi.setDiscriminatorColumnValue(resultDiscriminatorValue);
            } else {
                // If any value was null, the merged mapping carries no discriminator name or value
                // at all.
                mergedTmi.setDiscriminatorColumnValue(null);
                mergedTmi.setDiscriminatorColumnName(null);
            }
        }
        return mergedTmi;
    }

    /**
     * Field trees are always merged. The table node is merged only when the first result has one;
     * otherwise the merged result is built without a table node.
     */
    public static PropertyResolveResult mergePRRDiscriminatorAware(
            List<PropertyResolveResult> prrs) {
        // extract NamedSubTrees and Nodes
        List<NamedSubTree<FieldMappingInfo>> namedSubTrees = new ArrayList<>(prrs.size());
        List<AnonymousTableMappingNode> nodes = new ArrayList<>(prrs.size());
        for (PropertyResolveResult prr : prrs) {
            namedSubTrees.add(prr.getFieldMappingTree());
            nodes.add(prr.getTableNode());
        }
        PropertyResolveResult mergedPRR;
        // check for null
        if (nodes.get(0) == null) {
            mergedPRR = new PropertyResolveResult(mergeNSTDiscriminatorAware(namedSubTrees));
        } else {
            mergedPRR = new PropertyResolveResult(mergeNSTDiscriminatorAware(namedSubTrees),
                    mergeATMNDiscriminatorAware(nodes));
        }
        return mergedPRR;
    }

    /**
     * Collects each tree's top-level sub-node list, merges the lists position by position and adds
     * the merged nodes to a new tree in that order.
     */
    private static NamedSubTree<FieldMappingInfo> mergeNSTDiscriminatorAware(
            List<NamedSubTree<FieldMappingInfo>> namedSubTrees) {
        // merge subnodes
        List<List<NamedTreeNodeTemplate<FieldMappingInfo>>> subNodeLists = new ArrayList<>(
                namedSubTrees.size());
        for (NamedSubTree<FieldMappingInfo> namedSubTree : namedSubTrees) {
            List<NamedTreeNodeTemplate<FieldMappingInfo>> subNodeList = namedSubTree.getSubNodes();
            subNodeLists.add(subNodeList);
        }
        List<NamedTreeNodeTemplate<FieldMappingInfo>> mergedSubNodeList = mergeSubNodeListDiscriminatorAware(subNodeLists);

        // prepare result NamedSubTree
        NamedSubTree<FieldMappingInfo> mergedNST = new NamedSubTree<>();
        for (NamedTreeNodeTemplate<FieldMappingInfo> subNode : mergedSubNodeList) {
            mergedNST.addSubNode(subNode);
        }
        return mergedNST;
    }

    /**
     * Merges list of lists of NamedSubTreeNodeTemplates position by position, calling
     * mergeSubNodeDiscriminatorAware for each position.
     *
     * @param subNodeLists list of subnodes to merge
     * @return list of merged subnodes
     */
    private static List<NamedTreeNodeTemplate<FieldMappingInfo>> mergeSubNodeListDiscriminatorAware(
            List<List<NamedTreeNodeTemplate<FieldMappingInfo>>> subNodeLists) {
        // prepare resultList
        int innerListSize = subNodeLists.get(0).size();// all lists (subnodes) should have same size
        int outerListSize = subNodeLists.size();//all lists (subnodes) should have same size
        // The length of the first list sets how many positions are merged: a shorter list in
        // another input throws IndexOutOfBoundsException, and extra nodes in a longer list are
        // ignored. For example, inputs [a,b] and [a2,b2] give [merge(a,a2), merge(b,b2)].
        List<NamedTreeNodeTemplate<FieldMappingInfo>> mergedSubNodeList = new ArrayList<>(innerListSize);
        // for each subnode arg: merge subnode, add into list
        for (int j = 0; j < innerListSize; j++) {//through subnodes

            // prepare nodeListSized list for merging nodes
            List<NamedTreeNodeTemplate<FieldMappingInfo>> subNodes = new ArrayList<>();// for merging
            for (int i = 0; i < outerListSize; i++) {// through args
                subNodes.add(subNodeLists.get(i).get(j));
            }
            NamedTreeNodeTemplate<FieldMappingInfo> mergedSubNode = mergeSubNodeDiscriminatorAware(
                    subNodes);
            mergedSubNodeList.add(mergedSubNode);
        }
        return mergedSubNodeList;
    }

    /**
     * Merges given list of nodes into one and returns it.
     * Is able to merge both leaf and non-leaf nodes.
     *
     * @param subNodes list of namedTreeNodeTemplates to merge
     * @return merged namedTreeNodeTemplate
     */
    private static NamedTreeNodeTemplate<FieldMappingInfo> mergeSubNodeDiscriminatorAware(
            List<NamedTreeNodeTemplate<FieldMappingInfo>> subNodes) {

        // merge content
        List<FieldMappingInfo> fmis = new ArrayList<>(subNodes.size());
        for (NamedTreeNodeTemplate<FieldMappingInfo> subNode : subNodes) {
            fmis.add(subNode.getNodeContent());
        }
        FieldMappingInfo mergedFMI = mergeFMIDiscriminatorAware(fmis);

        // prepare mergedSubNode
        NamedTreeNodeTemplate<FieldMappingInfo> mergedSubNode = new NamedTreeNodeTemplate<>(
                subNodes.get(0).getNodeName(),
                mergedFMI);

        // Leaf-ness is read from the first node only. For a non-leaf node, the children of all
        // nodes are merged through mergeNSTDiscriminatorAware, which calls back into this method,
        // so the recursion stops wherever the first tree has a leaf.
        if (!subNodes.get(0).isLeaf()) {
            // extract subSubnodes for each subNode = nodes of NamedSubTree
            List<NamedSubTree<FieldMappingInfo>> nsts = new ArrayList<>(subNodes.size());
            for (NamedTreeNodeTemplate<FieldMappingInfo> subNode : subNodes) {
                nsts.add(subNode.getSubNodes());
            }

            NamedSubTree<FieldMappingInfo> mergedNST = mergeNSTDiscriminatorAware(nsts);// recursive call

            // prepare namedSubTree for newly created mergedSubNode
            mergedSubNode.setSubNodes(mergedNST);
        }
        return mergedSubNode;
    }

    private static FieldMappingInfo mergeFMIDiscriminatorAware(
            List<FieldMappingInfo> fmis) {
        // extract TableNodes from fmis
        List<AnonymousTableMappingNode> nodes = new ArrayList<>(fmis.size());
        for (FieldMappingInfo fmi : fmis) {
            nodes.add(fmi.getTableNode());
        }
        // Only the table node chains are merged; the field name, class name, column name and
        // multiple flag are taken from the first entry.
        AnonymousTableMappingNode mergedNode = mergeATMNDiscriminatorAware(nodes);
        // prepare and return result FieldMappingInfo
        FieldMappingInfo firstFMI = fmis.get(0);
        FieldMappingInfo mergedFMI;
        // The first entry decides the mapping kind: a column mapping keeps its column name, and
        // anything else becomes a table mapping.
        if (firstFMI instanceof FieldMapping2Column) {
            mergedFMI = new FieldMapping2Column(firstFMI.getFieldName(), firstFMI.getClassName(),
                    mergedNode, ((FieldMapping2Column) firstFMI).getColumnName(),
                    firstFMI.isMultiple());
        } else {
            mergedFMI = new FieldMapping2Table(firstFMI.getFieldName(), firstFMI.getClassName(),
                    mergedNode, firstFMI.isMultiple());
        }
        return mergedFMI;
    }

    public static Pair<TableResolveResult, String> mergePPRDiscriminatorAware(
            List<Pair<TableResolveResult, String>> pprs) {
        // extract TRRs
        List<TableResolveResult> trrs = new ArrayList<>(pprs.size());
        // The column name is the first non-null one among the pairs and stays null if all are
        // null; only the table results are merged.
        String column = null;
        for (Pair<TableResolveResult, String> ppr : pprs) {
            if (column == null) {
                column = ppr.getSecond();
            }
            trrs.add(ppr.getFirst());
        }
        return new Pair<>(mergeTRRDiscriminatorAware(trrs), column);
    }
}
