package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Converts anonymous table mapping node chains into TableMappingNodeExtended chains, marking which
 * non-root nodes join a multi-valued table.
 */
public class TableMappingNodeTransformer {

    /**
     * Builds the extended node chain for the given table mapping node and all its parents.
     *
     * @param tableMappingNode
     * @param propertyDescriptor
     *
     * @return
     */
    public static TableMappingNodeExtended createTableMappingNodeExtended(AnonymousTableMappingNode tableMappingNode,
            PropertyDescriptor propertyDescriptor) {
        return createTableMappingNodeExtended(tableMappingNode, propertyDescriptor, null);
    }

    /**
     * Builds the extended node chain for the given table mapping node and all its parents. Non-root nodes
     * are marked as multiple according to the property cardinality, or, without a descriptor, when their
     * content is in tmiToMark.
     *
     * @param tableMappingNode
     * @param propertyDescriptor
     * @param tmiToMark
     * @return
     */
    public static TableMappingNodeExtended createTableMappingNodeExtended(AnonymousTableMappingNode tableMappingNode, PropertyDescriptor propertyDescriptor, List<TableMappingInfo> tmiToMark) {
        if (tableMappingNode == null) {
            return null;
        }

        // Recursion builds the parent chain first, so the root comes out with a null parent and is
        // never marked multiple; every node in the chain gets the same descriptor and tmiToMark.
        TableMappingNodeExtended parent = createTableMappingNodeExtended(
                tableMappingNode.getParentNode(), propertyDescriptor, tmiToMark);
        TableMappingNodeExtended result = new TableMappingNodeExtended(tableMappingNode.getNodeContent(), parent);
        if (parent != null) {
            if (propertyDescriptor != null) {
                // With a descriptor, one cardinality applies to every non-root node in the chain,
                // regardless of tmiToMark.
                result.setMultiple(propertyDescriptor.getPropertyCardinality().isMultiple());
            } else {
                // Membership uses TableMappingInfo equality from contains, so a table listed once
                // marks every node in the chain whose content equals it.
                if (tmiToMark != null && tmiToMark.contains(tableMappingNode.getNodeContent())) {
                    result.setMultiple(true);
                } else {
                    result.setMultiple(false);
                }
            }
        }

        return result;
    }


    /**
     * Here path equals real path to reach subproperty
     */
    public static TableMappingNodeExtended createTableMappingNodeExtended(AnonymousTableMappingNode anonymousTableMappingNode, NamedSubTree<FieldMappingInfo> fieldMappingTree, LinkedList<String> realSubpropertyName, AnonymousTableMappingNode propertyTmn) {
        // Walks the subproperty path one name at a time, comparing each step's table chain with
        // the previous step's to find the table the step adds.
        NamedSubTree<FieldMappingInfo> subTree = fieldMappingTree;
        List<TableMappingInfo> tmiToMark = new ArrayList<TableMappingInfo>();
        // Starts from the owning property's chain, so the first step is compared against the
        // property's own tables.
        List<AnonymousTableMappingNode> propertyTmns = getTableMappingInfoArray(propertyTmn);

        for (String subProperty : realSubpropertyName) {
            NamedTreeNodeTemplate<FieldMappingInfo> template = subTree.getSubNode(subProperty);
            // getSubNode is expected to find every name in realSubpropertyName; a missing name
            // fails here with a NullPointerException.
            AnonymousTableMappingNode currentPropertyTmn = template.getNodeContent().getTableNode();
            List<AnonymousTableMappingNode> tmns = getTableMappingInfoArray(currentPropertyTmn);
            // Only multi-valued steps contribute, and only with the first table where their chain
            // leaves the previous one, e.g. previous [A,B], current [A,B,C] marks C.
            if (template.getNodeContent().isMultiple()) {
                AnonymousTableMappingNode tmn = getFirstNonMatchingNode(tmns, propertyTmns);
                if (tmn != null){
                    tmiToMark.add(tmn.getNodeContent());
                }
            }
            // The next step is compared against this step's chain, whether or not this one was
            // multiple.
            propertyTmns = tmns;
            subTree = subTree.getSubNode(subProperty).getSubNodes();

        }
        return createTableMappingNodeExtended(anonymousTableMappingNode, null, tmiToMark);
    }

    /**
     * Returns the first node of subPropertyTmns whose content differs from propertyTmns at the
     * same position, else the first extra node, else null when the two chains match in full.
     */
    private static AnonymousTableMappingNode getFirstNonMatchingNode(List<AnonymousTableMappingNode> subPropertyTmns, List<AnonymousTableMappingNode> propertyTmns) {
        AnonymousTableMappingNode subPropertyTmn;
        AnonymousTableMappingNode propertyTmn;
        int i;
        // Assumes subPropertyTmns is at least as long as propertyTmns; a shorter one throws
        // IndexOutOfBoundsException once its end is passed.
        for (i = 0; i < propertyTmns.size(); i++) {
            subPropertyTmn = subPropertyTmns.get(i);
            propertyTmn = propertyTmns.get(i);
            if (!subPropertyTmn.getNodeContent().equals(propertyTmn.getNodeContent())){
                return subPropertyTmn;
            }
        }
        if (i < subPropertyTmns.size()){
            return subPropertyTmns.get(i);
        }
        return null;
    }

    /**
     * Returns list of table mapping nodes from root to the current one.
     *
     * @param tableMappingNode
     * @return
     */
    private static List<AnonymousTableMappingNode> getTableMappingInfoArray(AnonymousTableMappingNode tableMappingNode) {
        List<AnonymousTableMappingNode> result = new LinkedList<AnonymousTableMappingNode>();
        while (tableMappingNode != null) {
            // Inserting at the front keeps root-first order while climbing parents; LinkedList
            // makes each insert constant time.
            result.add(0, tableMappingNode);
            tableMappingNode = tableMappingNode.getParentNode();
        }
        return result;
    }

}
