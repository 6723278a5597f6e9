// Stand-in for the host's table mapping: derives where artifacts and properties of the model are stored from the host's naming rules.
package com.hp.systinet.soa.tools.dbmediator.sample;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.soa.tools.dbmediator.DbMediator;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Table;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.NamedFieldMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedTreeNodeTemplate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Table mapping computed from the artifact registry by the host's naming rules:
 * <ul>
 * <li>an artifact is the ry_resource table (key id), restricted by fk_artifactType to the sorted,
 * comma-joined names of the artifact and its descendants that are not abstract (none for artifactBase);
 * every chain of the artifact starts at this root;</li>
 * <li>each hierarchy below artifactBase (an artifact extending artifactBase, with its descendants) has one
 * table ryga_&lt;that artifact&gt;, joined to the root by id and, when it holds several artifact types,
 * restricted by its column artifactType like the root; an artifact's table chain is the root and this table;
 * a single primitive property declared below artifactBase is its column &lt;property&gt;_val in this table;
 * properties of artifactBase are ry_resource columns (d_ for data, m_ for metadata); a property annotated
 * sdm.property.mapping=blob is the ry_resource column named like the property; a single category property
 * is the columns &lt;property&gt;_val and &lt;property&gt;_name of that table (its taxonomy is the property's,
 * not stored; rygt_ctgryPty holds its rows too, for the _category property);</li>
 * <li>a multi-valued primitive property is the column val of ryt_&lt;type&gt; (joined by fk_resource_id,
 * restricted by propertyName);</li>
 * <li>a complex property: categories in rygt_ctgryPty (discriminator &lt;artifact&gt;_&lt;property&gt; for
 * multi-valued category properties, &lt;artifact&gt;_cBag / _iBag for the categories of category and identifier bags),
 * category groups in rygt_ctgryPtyGroup (joined by fk_id, their categories by fk_rygt_ctgryPtyGroup),
 * other types in ryt_&lt;type&gt; with a table ryt_&lt;sub-property&gt; (joined by fk_&lt;property&gt;_id) for
 * each multi-valued sub-property; relationships in ry_docRel.</li>
 * </ul>
 * Property tables hang directly under the ry_resource root of the artifact; the table node of a complex
 * property is its ryt_ table, its category rows, or (bags) its rows of rygt_ctgryPty by propertyName.
 * Every call builds new objects.
 */
public class SampleDbMediator implements DbMediator {

    private static final String RESOURCE_TABLE = "ry_resource";

    private static final String ARTIFACT_TABLE_PREFIX = "ryga_";

    private static final String PROPERTY_TABLE_PREFIX = "ryt_";

    private static final String CATEGORY_TABLE = "rygt_ctgryPty";

    private static final String CATEGORY_GROUP_TABLE = "rygt_ctgryPtyGroup";

    private static final String RELATION_NAMESPACE = "{http://systinet.com/2005/05/soa/model/property}";

    /**
     * ry_resource columns of the properties of artifactBase.
     */
    private static final Map<String, String> RESOURCE_COLUMNS = new HashMap<String, String>();

    static {
        RESOURCE_COLUMNS.put("name", "d_name");
        RESOURCE_COLUMNS.put("description", "d_description");
        RESOURCE_COLUMNS.put("_uuid", "uuid");
        RESOURCE_COLUMNS.put("_deleted", "m_deleted");
        RESOURCE_COLUMNS.put("_owner", "m_owner");
        RESOURCE_COLUMNS.put("_revisionCreator", "m_revision_creator");
        RESOURCE_COLUMNS.put("_revisionTimestamp", "m_revision_timestamp");
        RESOURCE_COLUMNS.put("_revision", "m_revision_number");
        RESOURCE_COLUMNS.put("_domainId", "m_domainId");
    }

    /**
     * The host's model.
     */
    private ArtifactRegistry artifactRegistry;

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public String getTableNameForArtifact(String artifactSdmName) {
        ArtifactDescriptor artifact = artifactRegistry.getArtifactDescriptor(artifactSdmName);
        return artifact.isArtifactBase() ? RESOURCE_TABLE : ARTIFACT_TABLE_PREFIX + artifactSdmName;
    }

    public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName) {
        Pair<TableResolveResult, String> resolved = resolveArtifactPrimitiveProperty(artifactSdmName, propertyName);
        return new Pair<String, String>(resolved.getFirst().getLeafTableNode().getNodeContent().getTableName(),
                resolved.getSecond());
    }

    public TableResolveResult resolveArtifactTable(String artifactSdmName) {
        ArtifactDescriptor artifact = artifactRegistry.getArtifactDescriptor(artifactSdmName);
        return new TableResolveResult(levelTable(artifact, artifact));
    }

    public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName) {
        ArtifactDescriptor artifact = artifactRegistry.getArtifactDescriptor(artifactSdmName);
        PropertyDescriptor property = artifact.getPropertyDescriptor(propertyName);
        AnonymousTableMappingNode node;
        String column;
        if (property.getPropertyCardinality().isMultiple()) {
            node = propertyTableNode(resourceNode(artifact), property);
            column = "val";
        } else if ("blob".equals(property.getAnnotations().get("sdm.property.mapping"))) {
            node = resourceNode(artifact);
            column = propertyName;
        } else {
            ArtifactDescriptor declaring = declaringArtifact(artifact, propertyName);
            node = levelTable(artifact, declaring);
            column = declaring.isArtifactBase() ? RESOURCE_COLUMNS.get(propertyName) : propertyName + "_val";
        }
        return new Pair<TableResolveResult, String>(new TableResolveResult(node), column);
    }

    public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName) {
        ArtifactDescriptor artifact = artifactRegistry.getArtifactDescriptor(artifactSdmName);
        PropertyDescriptor property = artifact.getPropertyDescriptor(propertyName);
        if (property.getPropertyKind() == PropertyKind.RELATIONSHIP) {
            return resolveRelationship(property);
        }
        PropertyTypeDescriptor type = property.getPropertyTypeDescriptor();
        AnonymousTableMappingNode resource = resourceNode(artifact);
        AnonymousTableMappingNode tableNode;
        boolean categoryColumns = property.getPropertyKind() == PropertyKind.CATEGORY && !property.getPropertyCardinality().isMultiple();
        if (categoryColumns) {
            tableNode = levelTable(artifact, declaringArtifact(artifact, propertyName));
        } else if (property.getPropertyKind() == PropertyKind.CATEGORY) {
            tableNode = new AnonymousTableMappingNode(categoryTable(categoryDiscriminator(artifact, propertyName)), resource);
        } else if (isBag(type)) {
            TableMappingInfo bag = new TableMappingInfo(CATEGORY_TABLE, "id", "fk_resource_id");
            bag.setDiscriminatorColumnName("propertyName");
            bag.setDiscriminatorColumnValue(propertyName);
            tableNode = new AnonymousTableMappingNode(bag, resource);
        } else {
            tableNode = propertyTableNode(resource, property);
        }
        // one node per dotted path; parents come before their sub-properties in the type's list
        NamedSubTree<FieldMappingInfo> tree = new NamedSubTree<FieldMappingInfo>();
        Map<String, NamedTreeNodeTemplate<FieldMappingInfo>> nodes = new HashMap<String, NamedTreeNodeTemplate<FieldMappingInfo>>();
        Map<String, AnonymousTableMappingNode> tables = new HashMap<String, AnonymousTableMappingNode>();
        for (Pair<String, SubPropertyDescriptor> sub : type.getSubPropertyDescriptors()) {
            SubPropertyDescriptor descriptor = sub.getSecond();
            if (categoryColumns && "taxonomyURI".equals(sub.getFirst())) {
                continue;
            }
            String[] path = descriptor.getFieldPath();
            String parentPath = sub.getFirst().contains(".") ? sub.getFirst().substring(0, sub.getFirst().lastIndexOf('.')) : null;
            AnonymousTableMappingNode table;
            if (property.getPropertyKind() == PropertyKind.CATEGORY) {
                table = tableNode;
            } else if (isBag(type)) {
                table = bagTable(resource, type, path, tables);
            } else {
                AnonymousTableMappingNode parentTable = parentPath == null ? tableNode : tables.get(parentPath);
                table = descriptor.isMultiple() ? new AnonymousTableMappingNode(
                        new TableMappingInfo(PROPERTY_TABLE_PREFIX + tableName(path[path.length - 1]), "id", "fk_" + propertyName + "_id"),
                        parentTable) : parentTable;
            }
            tables.put(sub.getFirst(), table);
            String fieldName = path[path.length - 1];
            String className = descriptor.getFieldClass().getCanonicalName();
            boolean multiple = isMultiple(type, path);
            FieldMappingInfo info = descriptor.isLeaf()
                    ? new FieldMapping2Column(fieldName, className, table, categoryColumns ? propertyName + "_" + fieldName : columnName(fieldName), multiple)
                    : new FieldMapping2Table(fieldName, className, table, multiple);
            NamedTreeNodeTemplate<FieldMappingInfo> node = new NamedFieldMappingNode(info);
            nodes.put(sub.getFirst(), node);
            if (parentPath == null) {
                tree.addSubNode(node);
            } else {
                nodes.get(parentPath).addSubNode(node);
            }
        }
        return new PropertyResolveResult(tree, tableNode);
    }

    /**
     * The ryga_ table of the artifact's hierarchy joined to the artifact's ry_resource root, for a level
     * (the artifact or an ancestor) below artifactBase; the root alone for artifactBase. The table is
     * restricted like the root when the hierarchy holds several artifact types, so that the results for
     * the children of a parent merge into the parent's.
     */
    private AnonymousTableMappingNode levelTable(ArtifactDescriptor artifact, ArtifactDescriptor level) {
        AnonymousTableMappingNode resource = resourceNode(artifact);
        if (level.isArtifactBase()) {
            return resource;
        }
        ArtifactDescriptor top = artifact;
        while (!top.getExtendedArtifactDescriptor().isArtifactBase()) {
            top = top.getExtendedArtifactDescriptor();
        }
        TableMappingInfo table = new TableMappingInfo(ARTIFACT_TABLE_PREFIX + top.getSdmName(), "id", "id");
        if (!top.getChildrenArtifacts().isEmpty()) {
            table.setDiscriminatorColumnName("artifactType");
            table.setDiscriminatorColumnValue(resource.getNodeContent().getDiscriminatorColumnValue());
        }
        return new AnonymousTableMappingNode(table, resource);
    }

    /**
     * The artifact or the highest of its ancestors that defines the property.
     */
    private ArtifactDescriptor declaringArtifact(ArtifactDescriptor artifact, String propertyName) {
        ArtifactDescriptor declaring = artifact;
        while (declaring.getExtendedArtifactDescriptor() != null
                && declaring.getExtendedArtifactDescriptor().isPropertyDefined(propertyName)) {
            declaring = declaring.getExtendedArtifactDescriptor();
        }
        return declaring;
    }

    /**
     * ry_resource restricted to the artifact and its descendants that are not abstract.
     */
    private AnonymousTableMappingNode resourceNode(ArtifactDescriptor artifact) {
        TableMappingInfo resource = new TableMappingInfo(RESOURCE_TABLE, "id", null);
        if (!artifact.isArtifactBase()) {
            TreeSet<String> names = new TreeSet<String>();
            for (ArtifactDescriptor a : concreteArtifacts(artifact)) {
                names.add(a.getSdmName());
            }
            resource.setDiscriminatorColumnName("fk_artifactType");
            resource.setDiscriminatorColumnValue(String.join(",", names));
        }
        return new AnonymousTableMappingNode(resource);
    }

    /**
     * The artifact, if not abstract, and its descendants that are not abstract.
     */
    private TreeSet<ArtifactDescriptor> concreteArtifacts(ArtifactDescriptor artifact) {
        TreeSet<ArtifactDescriptor> result = new TreeSet<ArtifactDescriptor>((a, b) -> a.getSdmName().compareTo(b.getSdmName()));
        if (!artifact.isAbstract()) {
            result.add(artifact);
        }
        for (ArtifactDescriptor child : artifact.getChildrenArtifacts()) {
            if (!child.isAbstract()) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * ryt_&lt;type&gt; rows of the property, under the given resource node.
     */
    private AnonymousTableMappingNode propertyTableNode(AnonymousTableMappingNode resource, PropertyDescriptor property) {
        TableMappingInfo table = new TableMappingInfo(PROPERTY_TABLE_PREFIX + tableName(property.getPropertyTypeDescriptor().getName()),
                "id", "fk_resource_id");
        table.setDiscriminatorColumnName("propertyName");
        table.setDiscriminatorColumnValue(property.getSdmName());
        return new AnonymousTableMappingNode(table, resource);
    }

    /**
     * Category rows joined to the resource by fk_resource_id.
     */
    private TableMappingInfo categoryTable(String discriminator) {
        TableMappingInfo table = new TableMappingInfo(CATEGORY_TABLE, "id", "fk_resource_id");
        table.setDiscriminatorColumnName("discriminator");
        table.setDiscriminatorColumnValue(discriminator);
        return table;
    }

    /**
     * &lt;artifact&gt;_&lt;property&gt; for each concrete artifact of the query that has the property.
     */
    private String categoryDiscriminator(ArtifactDescriptor artifact, String propertyName) {
        TreeSet<String> values = new TreeSet<String>();
        for (ArtifactDescriptor a : concreteArtifacts(artifact)) {
            if (a.isPropertyDefined(propertyName)) {
                values.add(a.getSdmName() + "_" + propertyName);
            }
        }
        return String.join(",", values);
    }

    private boolean isBag(PropertyTypeDescriptor type) {
        return "categoryBag".equals(type.getName()) || "identifierBag".equals(type.getName());
    }

    /**
     * Table of a sub-property of a category or identifier bag: its categories, its category groups, or
     * the categories of its category groups; one node per table, taken from the tables already built.
     */
    private AnonymousTableMappingNode bagTable(AnonymousTableMappingNode resource, PropertyTypeDescriptor type,
            String[] path, Map<String, AnonymousTableMappingNode> tables) {
        String key = "categories".equals(path[0]) ? "categories"
                : path.length > 1 && "categories".equals(path[1]) ? "categoryGroups.categories" : "categoryGroups";
        AnonymousTableMappingNode table = tables.get(key);
        if (table == null) {
            if ("categories".equals(key)) {
                table = new AnonymousTableMappingNode(categoryTable("categoryBag".equals(type.getName()) ? "%cBag" : "%iBag"), resource);
            } else if ("categoryGroups".equals(key)) {
                table = new AnonymousTableMappingNode(new TableMappingInfo(CATEGORY_GROUP_TABLE, "id", "fk_id"), resource);
            } else {
                table = new AnonymousTableMappingNode(new TableMappingInfo(CATEGORY_TABLE, "id", "fk_rygt_ctgryPtyGroup"),
                        bagTable(resource, type, new String[] {"categoryGroups"}, tables));
            }
        }
        return table;
    }

    /**
     * True when the sub-property or one of its enclosing sub-properties is multi-valued.
     */
    private boolean isMultiple(PropertyTypeDescriptor type, String[] path) {
        for (int i = 1; i <= path.length; i++) {
            if (type.getSubPropertyDescriptor(Arrays.copyOf(path, i)).isMultiple()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relationship rows of ry_docRel (restricted to the relationship by rtype) with the target resource.
     */
    private PropertyResolveResult resolveRelationship(PropertyDescriptor property) {
        boolean outgoing = !property.isIncomingRelationship();
        TableMappingInfo relation = new TableMappingInfo("ry_docRel", outgoing ? "targetId" : "sourceId", null);
        relation.setDiscriminatorColumnName("rtype");
        relation.setDiscriminatorColumnValue(RELATION_NAMESPACE
                + (outgoing ? property.getSdmName() : property.getInversePropertyDescriptor().getSdmName()));
        AnonymousTableMappingNode relationNode = new AnonymousTableMappingNode(relation);
        AnonymousTableMappingNode target = new AnonymousTableMappingNode(new TableMappingInfo(RESOURCE_TABLE, "id", "id"), relationNode);
        NamedSubTree<FieldMappingInfo> tree = new NamedSubTree<FieldMappingInfo>();
        tree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column("target", Uuid.class.getCanonicalName(), target, "uuid", false)));
        tree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column("useType", String.class.getCanonicalName(), relationNode, "useType", false)));
        tree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column("rType", String.class.getCanonicalName(), relationNode, "rtype", false)));
        return new PropertyResolveResult(tree, relationNode);
    }

    /**
     * Table name part of a type or sub-property: without a "Property" suffix, with the plural names
     * addressLines and documentPaths made singular.
     */
    private static String tableName(String name) {
        String result = name.endsWith("Property") ? name.substring(0, name.length() - "Property".length()) : name;
        if ("addressLines".equals(result)) {
            result = "addressLine";
        } else if ("documentPaths".equals(result)) {
            result = "documentPath";
        }
        return result;
    }

    /**
     * Column of a leaf sub-property.
     */
    private static String columnName(String subPropertyName) {
        String result = subPropertyName;
        if ("value".equals(result) || "documentPaths".equals(result)) {
            result = "val";
        } else if ("taxonomyURI".equals(result)) {
            result = "taxUri";
        } else if ("to".equals(result)) {
            result = "to_";
        } else if ("from".equals(result)) {
            result = "from_";
        }
        return result;
    }
}
