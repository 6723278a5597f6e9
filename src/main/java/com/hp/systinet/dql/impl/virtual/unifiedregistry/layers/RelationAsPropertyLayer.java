/*
 * Exposes relationships to DQL as structured properties with useType, target and rType
 * sub-properties, and maps them onto relation and resource tables. edit first adds a generic
 * _relation property to the model and to the group named by ADD_TO_GROUP. It then wraps the type
 * of every relationship property so that lookups of these three names resolve to fixed String leaf
 * descriptors. getDbMediatorVECacheable wraps the predecessor layer's mediator: for relationship
 * properties it builds a field mapping tree that joins the relation table to the resource table,
 * and it passes every other property on unchanged.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModel;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.propertytypedescriptors.PropertyTypeDescriptorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.propertytypedescriptors.SubPropertyDescriptorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.DbMediatorDelegate;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.utils.VirtualPropertyTemplates;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.NamedFieldMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;

import java.util.ArrayList;
import java.util.List;

/**
 * This layer creates virtual "addressing" property with sub-properties that enable navigation throw relations.
 * <p/>
 * Addressing property something like:
 * <pre>
 * Object
 *   _relation
 *     useType           ~ text
 *     target            ~ any
 *     rType             ~ text
 * </pre>
 * For every relation, this layer creates a custom property. Each of this properties allows specify sub-properties using
 * the DQL query. Result of such query contains uuid, useType and rType properties.
 *
 * For last revisions of resources (<tt>lastRevision == true</tt>) creates the following table mapping
 * <p/>
 * <pre>
 * ry_resource
 *    |
 *    |
 *    +-- id
 *          |
 *          |
 *          +-- targetid :named node:[target]
 *          |     |
 *          |     |
 *          |     +-- id :named node:[target]
 *          |           |
 *          |           |
 *          |           +-- uuid :named node:[uuid]
 *          |
 *          |
 *          +-- : : = NULL
 *                |
 *                |
 *                +-- useType :named node:[useType]
 *                |
 *                |
 *                +-- rtype :named node:[rType]
 * </pre>
 * <p/>
 * For old revisions of resources (<tt>lastRevision == false</tt>) creates the following table mapping
 * <p/>
 * <pre>
 * ry_resource_Rev
 *    |
 *    |
 *    +-- id
 *          |
 *          |
 *          +-- targetid :named node:[target]
 *          |     |
 *          |     |
 *          |     +-- fk_ry_resource :named node:[target]
 *          |           |
 *          |           |
 *          |           +-- id :named node:[target]
 *          |                 |
 *          |                 |
 *          |                 +-- uuid :named node:[uuid]
 *          |
 *          |
 *          +-- : : = NULL
 *                |
 *                |
 *                +-- useType :named node:[useType]
 *                |
 *                |
 *                +-- rtype :named node:[rType]
 * </pre>
 */
public class RelationAsPropertyLayer extends AbstractEditableLayer {

    private static final String UUID = "uuid";

    private static final String ID = "id";

    private static final String USETYPE = "useType";

    private static final String RTYPE = "rType";

    /**
     * Column in the relation table that holds the rType value; it differs from the sub-property
     * name only in letter case.
     */
    private static final String RTYPECOLUMN = "rtype";

    public static final String TARGET = "target";

    /**
     * Reuses the group name from SystemPropertiesLayer, so _relation is listed in the same
     * property group as the system properties.
     */
    public static final String ADD_TO_GROUP = SystemPropertiesLayer.ADD_TO_GROUP;

    public static final String UNTYPED_RELATION = "_relation";

    public RelationAsPropertyLayer() {
    }

    /**
     * For every property with property kind relation adds one sub-group with useType, target and rType columns.
     */
    @Override
    public void edit(final CustomizableModel cm) {
        // The generic relation property is added before the wrapping loop below, so the loop also
        // sees it.
        final CustomizableModel.CustomizablePropertyDescriptor relationPropertyDescriptor = VirtualPropertyTemplates.createRelationalProperty(UNTYPED_RELATION);
        cm.properties.add(relationPropertyDescriptor);
        // Only groups whose name equals ADD_TO_GROUP receive the entry. If no group matches,
        // _relation stays in cm.properties but belongs to no group.
        for (CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                // Multiple optional, because an artifact may have any number of relations,
                // including none.
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(UNTYPED_RELATION, Cardinality.MULTIPLE_OPTIONAL));
            }
        }

        // Only properties of kind RELATIONSHIP are touched. Other kinds keep their property type
        // as it was.
        for (CustomizableModel.CustomizablePropertyDescriptor cpd : cm.properties) {
            if (cpd.propertyKind == PropertyKind.RELATIONSHIP) {
                // The current type is passed to the delegate, so the new type adds the three
                // sub-properties on top of the existing one rather than replacing it.
                cpd.propertyType = new PropertyTypeDescriptorDelegate(cpd.propertyType) {
                    // Each wrapped relationship property gets its own three descriptors. All
                    // three, target included, report a String leaf with a one-element field path.
                    SubPropertyDescriptor useTypeDescriptor = new RelationUseTypeSubproperty(new String[]{}, USETYPE, this);
                    SubPropertyDescriptor targetDescriptor = new RelationUseTypeSubproperty(new String[]{}, TARGET, this);
                    SubPropertyDescriptor rTypeDescriptor = new RelationUseTypeSubproperty(new String[]{}, RTYPE, this);

                    @Override
                    public SubPropertyDescriptor getSubPropertyDescriptor(final String... nameParts) {
                        SubPropertyDescriptor result = null;
                        // Only a single-part name can match an added sub-property. For example,
                        // {"useType"} gives useTypeDescriptor, while {"target", "uuid"} or
                        // {"other"} falls through to the wrapped type.
                        if (nameParts.length == 1) {
                            if (nameParts[0].equals(USETYPE)) {
                                result = useTypeDescriptor;
                            } else if (nameParts[0].equals(TARGET)) {
                                result = targetDescriptor;
                            } else if (nameParts[0].equals(RTYPE)) {
                                result = rTypeDescriptor;
                            }
                        }
                        if (result == null) {
                            // Whatever the wrapped type returns is wrapped again with this
                            // delegate as its parent, so the parent link points at the enhanced
                            // type.
                            result = new SubPropertyDescriptorDelegate(this, target.getSubPropertyDescriptor(nameParts));
                        }
                        return result;
                    }

                    @Override
                    public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
                        List<Pair<String, SubPropertyDescriptor>> result = new ArrayList<Pair<String, SubPropertyDescriptor>>();
                        result.add(new Pair<String, SubPropertyDescriptor>(USETYPE, useTypeDescriptor));
                        result.add(new Pair<String, SubPropertyDescriptor>(TARGET, targetDescriptor));
                        result.add(new Pair<String, SubPropertyDescriptor>(RTYPE, rTypeDescriptor));
                        return result;
                    }
                };
            }
        }
    }

    /**
     * Leaf sub-property descriptor for the three relation columns. Its field path is the parent
     * path plus its own name.
     */
    private class RelationUseTypeSubproperty implements SubPropertyDescriptor {

        private String[] fieldPath;

        private PropertyTypeDescriptor parent;

        private RelationUseTypeSubproperty(String[] parentFieldPath, String name, PropertyTypeDescriptor parent) {
            this.parent = parent;

            // With the empty parent path used in edit, fieldPath becomes a one-element array such
            // as {"rType"}.
            fieldPath = new String[parentFieldPath.length + 1];
            System.arraycopy(parentFieldPath, 0, fieldPath, 0, parentFieldPath.length);
            fieldPath[parentFieldPath.length] = name;
        }

        public SubPropertyDescriptor getParentSubPropertyDescriptor() {
            // Null marks the sub-property as a direct child of the property type, not nested under
            // another sub-property.
            return null;
        }

        public PropertyTypeDescriptor getParentPropertyTypeDescriptor() {
            return parent;
        }

        public Class getFieldClass() {
            return String.class;
        }

        public String[] getFieldPath() {
            return fieldPath;
        }

        public boolean isMultiple() {
            return false;
        }

        public boolean isLeaf() {
            return true;
        }
    }

    /**
     * Wraps the predecessor's mediator. Only complex-property resolution is overridden here.
     */
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            private boolean isOutgoing(final PropertyDescriptor property) {
                // Any relationship that is not incoming counts as outgoing.
                return !property.isIncomingRelationship();
            }

            // Both lookups must succeed: an unknown artifact or property throws
            // DqlInternalException instead of falling through to the wrapped mediator. Only
            // relationship properties are accepted.
            private boolean isAccepted(final String artifactName, final String propertyName) {
                final ArtifactDescriptor artifactDescriptor = RelationAsPropertyLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactName);
                if (artifactDescriptor == null) {
                    throw new DqlInternalException(new DqlImplL10n("RelationAsPropertyLayer.noArtifact").arg(artifactName));
                }
                final PropertyDescriptor property = artifactDescriptor.getPropertyDescriptor(propertyName);
                if (property == null) {
                    throw new DqlInternalException(new DqlImplL10n("RelationAsPropertyLayer.propertyNotFound").arg(propertyName).arg(artifactName));                    
                }


                return property.isRelationship();
            }

            // Builds the discriminator value as a fixed namespace prefix in braces followed by an
            // SDM name. An incoming relation uses its inverse's name, so both directions of one
            // relation produce the same value.
            private String generateRTypeValue(PropertyDescriptor property) {
                String result = "{http://systinet.com/2005/05/soa/model/property}";
                if (!property.isIncomingRelationship()) {
                    result = result + property.getSdmName();
                } else {
                    result = result + property.getInversePropertyDescriptor().getSdmName();
                }
                return result;
            }

            public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName,
                                                                        String propertyName, boolean lastRevision,
                                                                        ArtifactSelectMetadata artifactMeta) {
                if (isAccepted(artifactSdmName, propertyName)) {
                    // Looked up again after isAccepted has confirmed that the artifact and
                    // property exist, so neither can be null here.
                    final PropertyDescriptor propertyDescriptor = RelationAsPropertyLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName).getPropertyDescriptor(propertyName);
                    final boolean isOutgoing = isOutgoing(propertyDescriptor);

                    NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree<FieldMappingInfo>();
                    // The relation table is keyed by targetId for outgoing relations and by
                    // sourceId for incoming ones.
                    TableMappingInfo tmi = new TableMappingInfo("ry_docRel", (isOutgoing) ? "targetId" : "sourceId", null);
                    // _relation gets no discriminator, so it matches relation rows of every type.
                    // A named relation restricts the rtype column to its generated value.
                    if (!propertyName.equals(UNTYPED_RELATION)) {
                        tmi.setDiscriminatorColumnName(RTYPECOLUMN);
                        tmi.setDiscriminatorColumnValue(generateRTypeValue(propertyDescriptor));
                    }
                    final AnonymousTableMappingNode anTableMappingNode = new AnonymousTableMappingNode(tmi, null);
                    String targetColumnName = UUID;
                    // Current resources use the ry_resource table and old revisions use
                    // ry_resource_Rev. In ry_resource_Rev the join column is fk_ry_resource
                    // instead of id, matching the two trees in the class comment.
                    String targetResourceTable = (lastRevision) ? "ry_resource" : "ry_resource_Rev";
                    final TableMappingInfo targetTmi = new TableMappingInfo(targetResourceTable, ID, (lastRevision) ? ID : "fk_ry_resource");
                    final AnonymousTableMappingNode targetTableMappingNode = new AnonymousTableMappingNode(targetTmi, anTableMappingNode);
                    // The target table node is linked below the relation table node, so reaching
                    // the uuid column goes through the relation table join.
                    targetTableMappingNode.setParentNode(anTableMappingNode);

                    // target is typed as a Uuid and read from the uuid column of the joined
                    // resource table, not from the relation table.
                    fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(TARGET, Uuid.class.getCanonicalName(), targetTableMappingNode, targetColumnName, false)));
                    // useType and rType are read straight from the relation table's columns.
                    fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(USETYPE, String.class.getCanonicalName(), anTableMappingNode, USETYPE, false)));
                    fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(RTYPE, String.class.getCanonicalName(), anTableMappingNode, RTYPECOLUMN, false)));

                    // The relation table node is returned as the root of the mapping, with the
                    // three named fields beneath it.
                    return new PropertyResolveResult(fieldMappingTree, anTableMappingNode);
                }

                // Relationship properties are handled above. Any other property of an existing
                // artifact goes to the wrapped mediator.
                return target.resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }
        };
    }
}
