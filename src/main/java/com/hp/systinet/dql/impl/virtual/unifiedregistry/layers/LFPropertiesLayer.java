/*
 * Adds seven virtual lifecycle properties to a customizable artifact model and supplies the SQL
 * that backs them when queries are resolved. edit registers the properties and lists them in the
 * systemProperties group. getDbMediatorVECacheable returns a mediator that wraps the predecessor
 * layer's mediator, answers only for these property names and passes every other name on. For the
 * latest revision the values come from one derived table over ry_resource and rylf_record,
 * optionally joined to rylf_process. For older revisions each property has its own derived table
 * over ry_resource_Rev and rylf_governanceHistory, and every derived table exposes the resource
 * row key as column id.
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
import com.hp.systinet.repository.sdm.propertytypes.BooleanProperty;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.DateProperty;
import com.hp.systinet.repository.sdm.propertytypes.IntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMapping2Column;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.FieldMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.NamedFieldMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;
import com.hp.systinet.soa.tools.sdm.namingstrategy.trees.NamedSubTree;

import java.util.Set;

/**
 * The constants below are shared by edit and the mediator, so renaming one changes both the model
 * property and the name the SQL lookup answers to.
 */
public class LFPropertiesLayer extends AbstractEditableLayer {

   /**
    * Each public property name must match one branch in the mediator's resolver methods; otherwise
    * queries on it fall through to the predecessor mediator.
    */
   public static final String IS_APPROVED = "_isApproved";
   public static final String CURRENT_STAGE = "_currentStage";
   public static final String LAST_APPROVED_STAGE = "_lastApprovedStage";
   public static final String LAST_APPROVED_REVISION = "_lastApprovedRevision";
   public static final String LAST_APPROVAL_TIMESTAMP = "_lastApprovalTimestamp";
   public static final String GOVERNANCE_PROCESS = "_governanceProcess";
   public static final String LIFECYCLE_STATUS = "_lifecycleStatus";

   /**
    * Sub-field names of the complex properties: taxonomyURI, name and val for the two stage
    * categories, and id, name and uuid for the governance process. ID also names the key column of
    * every derived table.
    */
   private static final String TAXONOMY_URI = "taxonomyURI";
   private static final String NAME = "name";
   private static final String VAL = "val";
   private static final String ID = "id";
   private static final String UUID = "uuid";

   /**
    * Name of the group that receives the seven properties. If no group has this name, the
    * properties are defined but placed in no group; if several groups share it, each one gets
    * them.
    */
   public static final String ADD_TO_GROUP = "systemProperties";

   @Override
   public void edit(CustomizableModel cm) {

      // Three simple single-valued properties with boolean, integer and date types;
      // _lifecycleStatus is added further down as a string.
      cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(IS_APPROVED, BooleanProperty.class));
      cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(LAST_APPROVED_REVISION,
            IntegerProperty.class));
      cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(LAST_APPROVAL_TIMESTAMP,
            DateProperty.class));

      // Both stage properties are category-shaped, so they are resolved as complex properties with
      // taxonomyURI, name and val parts rather than as a single column.
      cm.properties.add(VirtualPropertyTemplates.createCategoryProperty(CURRENT_STAGE));

      cm.properties.add(VirtualPropertyTemplates.createCategoryProperty(LAST_APPROVED_STAGE));

      // The governance process has its own template and is resolved as a complex property with id,
      // name and uuid parts.
      cm.properties.add(VirtualPropertyTemplates.createGovernanceProcessProperty(GOVERNANCE_PROCESS));

      cm.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(LIFECYCLE_STATUS, StringProperty.class));

      // Group membership is an exact, case-sensitive match on the name. Every new property is
      // entered as SINGLE_OPTIONAL, so any of them may be absent for an artifact.
      for (CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : cm.propertyGroups) {
         if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
            propertyGroup.myProperties.add(new Pair(IS_APPROVED, Cardinality.SINGLE_OPTIONAL));
            propertyGroup.myProperties.add(new Pair(LAST_APPROVED_REVISION, Cardinality.SINGLE_OPTIONAL));
            propertyGroup.myProperties.add(new Pair(LAST_APPROVAL_TIMESTAMP, Cardinality.SINGLE_OPTIONAL));
            propertyGroup.myProperties.add(new Pair(CURRENT_STAGE, Cardinality.SINGLE_OPTIONAL));
            propertyGroup.myProperties.add(new Pair(LAST_APPROVED_STAGE, Cardinality.SINGLE_OPTIONAL));
            propertyGroup.myProperties.add(new Pair(GOVERNANCE_PROCESS, Cardinality.SINGLE_OPTIONAL));
            propertyGroup.myProperties.add(new Pair(LIFECYCLE_STATUS, Cardinality.SINGLE_OPTIONAL));
         }
      }
   }

   /**
    * Builds a new anonymous delegate around the predecessor layer's mediator on each call. It
    * overrides the three resolver methods for this layer's property names and hands every other
    * name to the delegate base.
    */
   @Override
   public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
      return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

         // Column aliases used inside the derived tables below. The resolvers return these names,
         // so each one must match the alias written into the SQL text of whichever table is
         // chosen.
         private static final String VIRTUAL_ID_COLUMN = ID;
         private static final String VIRTUAL_IS_APPROVED_COLUMN = "isApproved";
         // The head views do not alias lastApprovedRevision; they rely on the rylf_record column
         // already bearing this name.
         private static final String VIRTUAL_LAST_APP_REVISION = "lastApprovedRevision";
         private static final String VIRTUAL_LAST_APP_TIMESTAMP = "lastApprovalDate";
         private static final String VIRTUAL_CURR_STAGE_URI = "currStageUri";
         private static final String VIRTUAL_CURR_STAGE_NAME = "currStageName";
         private static final String VIRTUAL_CURR_STAGE_VAL = "currStageVal";
         private static final String VIRTUAL_LAST_STAGE_URI = "lastAppStageUri";
         private static final String VIRTUAL_LAST_STAGE_NAME = "lastAppStageName";
         private static final String VIRTUAL_LAST_STAGE_VAL = "lastAppStageVal";
         private static final String VIRTUAL_GOV_PROCESS_ID = "govProcessId";
         private static final String VIRTUAL_GOV_PROCESS_NAME = "govProcessName";
         private static final String VIRTUAL_GOV_PROCESS_UUID = "govProcessUuid";
         private static final String VIRTUAL_CURR_STAGE_STATUS = "lifecycleStatus";

         // Head view with one row per ry_resource, joined to its rylf_record by artifactUuid =
         // uuid; the LEFT JOIN keeps artifacts that have no record, leaving every lifecycle column
         // null. isApproved is '1' when the revision number equals lastApprovedRevision, the last
         // approved stage value equals the current stage value and startRollback is '0'. Otherwise
         // it is '0' if a process is set, else null. Example: revision 3 with lastApprovedRevision
         // 3, equal stage values and no rollback gives '1'; revision 4 with a process gives '0'.
         private String getHeadTableName() {
            return "(SELECT ry_resource." + VIRTUAL_ID_COLUMN + " id,\n"
                  + "       r.lastApprovedRevision,"
                  + "        (CASE WHEN (m_revision_number = lastApprovedRevision AND r.valL = r.val AND startRollback = '0') THEN '1'\n"
                  + "        WHEN (process IS NOT NULL) THEN '0'"
                  + "        ELSE null END) "
                  + VIRTUAL_IS_APPROVED_COLUMN + ",\n"
                  + "       r.lastApprovalDate "
                  + VIRTUAL_LAST_APP_TIMESTAMP + ","
                  + "        r.taxUri "
                  + VIRTUAL_CURR_STAGE_URI + ", r.name "
                  + VIRTUAL_CURR_STAGE_NAME + ", r.val "
                  + VIRTUAL_CURR_STAGE_VAL + ","
                  + "        r.taxUriL "
                  + VIRTUAL_LAST_STAGE_URI + ", r.nameL "
                  + VIRTUAL_LAST_STAGE_NAME + ", r.valL "
                  + VIRTUAL_LAST_STAGE_VAL + ","
                  + "        r.process "
                  + VIRTUAL_GOV_PROCESS_ID + ","
                  + "        r.lifecycleStatus "
                  + VIRTUAL_CURR_STAGE_STATUS
                  + " FROM ry_resource"
                  + " LEFT JOIN rylf_record"
                  + " r ON (artifactUuid = uuid))";
         }

         // Same columns as the plain head view, plus govProcessName and govProcessUuid taken from
         // rylf_process joined on p.id = r.process. The second LEFT JOIN keeps rows whose process
         // is null or unmatched. Keep the shared columns of both head queries in step, since
         // either one may serve the same property.
         private String getHeadTableNameWithProcess() {
            return "(SELECT ry_resource." + VIRTUAL_ID_COLUMN + " id,\n"
                  + "       r.lastApprovedRevision,"
                  + "        (CASE WHEN (m_revision_number = lastApprovedRevision AND r.valL = r.val AND startRollback = '0') THEN '1'\n"
                  + "        WHEN (process IS NOT NULL) THEN '0'"
                  + "        ELSE null END) "
                  + VIRTUAL_IS_APPROVED_COLUMN + ",\n"
                  + "       r.lastApprovalDate "
                  + VIRTUAL_LAST_APP_TIMESTAMP + ","
                  + "        r.taxUri "
                  + VIRTUAL_CURR_STAGE_URI + ", r.name "
                  + VIRTUAL_CURR_STAGE_NAME + ", r.val "
                  + VIRTUAL_CURR_STAGE_VAL + ","
                  + "        r.taxUriL "
                  + VIRTUAL_LAST_STAGE_URI + ", r.nameL "
                  + VIRTUAL_LAST_STAGE_NAME + ", r.valL "
                  + VIRTUAL_LAST_STAGE_VAL + ","
                  + "        r.process "
                  + VIRTUAL_GOV_PROCESS_ID + ", p.name "
                  + VIRTUAL_GOV_PROCESS_NAME + ", p.baseUuid "
                  + VIRTUAL_GOV_PROCESS_UUID + ","
                  + "        r.lifecycleStatus "
                  + VIRTUAL_CURR_STAGE_STATUS
                  + " FROM ry_resource"
                  + " LEFT JOIN rylf_record"
                  + " r ON (artifactUuid = uuid)"
                  + " LEFT JOIN rylf_process"
                  + " p ON p.id = r.process )";
         }

         // Revision view for the current stage. A history row applies when validFrom <=
         // m_revision_timestampTo <= validTo, both ends inclusive, and its discriminator is
         // 'state'. Example: a revision closed at time 10 matches a row valid from 5 to 10 but not
         // one valid from 5 to 9. The outer join keeps revisions with no matching row, leaving
         // nulls.
         private String getRevisionCurrentStageTable() {
            return "(SELECT rev.id id, gh.taxUriL " + VIRTUAL_CURR_STAGE_URI + ", gh.nameL " + VIRTUAL_CURR_STAGE_NAME + ", gh.valL " + VIRTUAL_CURR_STAGE_VAL + ", gh.processUuid "
                  + VIRTUAL_GOV_PROCESS_UUID + " FROM ry_resource_Rev rev\n" +
                  "LEFT OUTER JOIN rylf_governanceHistory gh ON rev.uuid = gh.artifactUuid AND rev.m_revision_timestampTo >= gh.validFrom AND gh.validTo >= rev.m_revision_timestampTo\n" +
                  "   AND gh.discriminator='state')";
         }

         // isApproved for a past revision is '1' if a non-rolled-back APPROVED history row covers
         // the revision's timestampTo. Otherwise it is '0' if any 'state' row covers it. If
         // neither exists, the CASE has no ELSE branch and SQL yields null; the -- line is an SQL
         // comment that ends at the newline after it.
         private String getRevisionIsApprovedTable() {
            return "(SELECT rev.id id, \n" +
                  "  CASE\n" +
                  "    WHEN EXISTS (\n" +
                  "      SELECT id\n" +
                  "      FROM rylf_governanceHistory ar\n" +
                  "      WHERE ar.artifactUuid = rev.uuid AND rev.m_revision_timestampTo >= ar.validFrom and ar.validTo >= rev.m_revision_timestampTo AND ar.status='APPROVED' AND ar.rolledback = '0'\n" +
                  "    ) THEN '1'\n" +
                  "    WHEN EXISTS (\n" +
                  "      SELECT id \n" +
                  "      FROM rylf_governanceHistory gh \n" +
                  "      WHERE rev.uuid = gh.artifactUuid AND rev.m_revision_timestampTo >= gh.validFrom and gh.validTo >= rev.m_revision_timestampTo AND gh.discriminator='state'\n"  +
                  "    ) THEN '0'\n" +
                  "    --ELSE null\n" +
                  "  END " + VIRTUAL_IS_APPROVED_COLUMN + "\n" +
                  "FROM ry_resource_Rev rev)";
         }

         // Revision view for the last approved stage, revision and date. Only 'approval' history
         // rows with status APPROVED whose window covers the revision count. validFrom serves as
         // the approval timestamp and approvedRevision as the revision number.
         private String getRevisionLastApprovedStageTable() {
            return "(SELECT gh.approvedRevision "+VIRTUAL_LAST_APP_REVISION+", gh.validFrom "+VIRTUAL_LAST_APP_TIMESTAMP+", rev.id id, gh.taxUriL "+VIRTUAL_LAST_STAGE_URI+", gh.nameL "+VIRTUAL_LAST_STAGE_NAME+", gh.valL "+VIRTUAL_LAST_STAGE_VAL+"\n" +
                  "FROM ry_resource_Rev rev\n" +
                  "LEFT OUTER JOIN rylf_governanceHistory gh ON rev.uuid = gh.artifactUuid AND rev.m_revision_timestampTo >= gh.validFrom AND gh.validTo >= rev.m_revision_timestampTo\n" +
                  "   AND gh.discriminator='approval' AND gh.status='APPROVED')";
         }

         // Revision view for the governance process. The 'process' history row covering the
         // revision supplies processUuid, which is matched to rylf_process.baseUuid to get the id
         // and name. Unlike the head view, id here comes from rylf_process, so it is null when the
         // uuid has no matching process.
         private String getRevisionGovProcessTable() {
            return "(SELECT rev.id "+VIRTUAL_ID_COLUMN+", gh.processUuid "+VIRTUAL_GOV_PROCESS_UUID+", p.id "+VIRTUAL_GOV_PROCESS_ID+", p.name "+VIRTUAL_GOV_PROCESS_NAME+"\n" +
                  "FROM ry_resource_Rev rev\n" +
                  "LEFT OUTER JOIN rylf_governanceHistory gh ON rev.uuid = gh.artifactUuid AND rev.m_revision_timestampTo >= gh.validFrom AND gh.validTo >= rev.m_revision_timestampTo\n" +
                  "   AND gh.discriminator='process' LEFT OUTER JOIN rylf_process p ON gh.processUuid = p.baseUuid)";
         }

         // Revision lifecycle status comes from 'approval' history rows covering the revision.
         // Unlike the last-approved view, this one applies no status filter.
         private String getRevisionLifecycleStatusTable() {
            return "(SELECT rev.id id, gh.lifecycleStatus " + VIRTUAL_CURR_STAGE_STATUS + " \n"
                  + "FROM ry_resource_Rev rev\n" +
                  "LEFT OUTER JOIN rylf_governanceHistory gh ON rev.uuid = gh.artifactUuid AND rev.m_revision_timestampTo >= gh.validFrom AND gh.validTo >= rev.m_revision_timestampTo\n" +
                  "   AND gh.discriminator='approval')";
         }

         // Wraps a derived table's SQL in an anonymous table node keyed by column id. The node
         // hangs under the resource node for the artifact type, which is prepared for either the
         // head or the revision tables according to lastRevision.
         private TableResolveResult prepareTableResolveResult(String artifactSdmName, boolean lastRevision, String tableName) {
            AnonymousTableMappingNode node = new AnonymousTableMappingNode(new TableMappingInfo(tableName, ID, ID),
                  DbMediatorDelegateUtils.prepareResourceNode(LFPropertiesLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision));
            return new TableResolveResult(node);
         }

         // Returns the raw SQL table text and column alias for the four primitive properties.
         // resolveArtifactPrimitiveProperty makes the same choices, so any change here must be
         // mirrored there. artifactMeta is read only on the head path, where it decides whether
         // the process join is included.
         @Override
         public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            if (IS_APPROVED.equals(propertyName)) {
               if (lastRevision) {
                  return new Pair(getHeadTableName(artifactMeta), VIRTUAL_IS_APPROVED_COLUMN);
               } else {
                  return new Pair(getRevisionIsApprovedTable(), VIRTUAL_IS_APPROVED_COLUMN);
               }
            } else if (LAST_APPROVED_REVISION.equals(propertyName)) {
               if (lastRevision) {
                  return new Pair(getHeadTableName(artifactMeta), VIRTUAL_LAST_APP_REVISION);
               } else {
                  return new Pair(getRevisionLastApprovedStageTable(), VIRTUAL_LAST_APP_REVISION);
               }

            } else if (LAST_APPROVAL_TIMESTAMP.equals(propertyName)) {
               if (lastRevision) {
                  return new Pair(getHeadTableName(artifactMeta), VIRTUAL_LAST_APP_TIMESTAMP);
               } else {
                  return new Pair(getRevisionLastApprovedStageTable(), VIRTUAL_LAST_APP_TIMESTAMP);
               }

            } else if (LIFECYCLE_STATUS.equals(propertyName)) {
               if (lastRevision) {
                  return new Pair(getHeadTableName(artifactMeta), VIRTUAL_CURR_STAGE_STATUS);
               } else {
                  return new Pair(getRevisionLifecycleStatusTable(), VIRTUAL_CURR_STAGE_STATUS);
               }
            }

            // Any other name, including the stage and process properties, goes to the delegate
            // base.
            return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
         }

         // Resolves the three complex properties to a field tree whose leaves map each sub-field
         // to a column of one anonymous table node; the result carries both the tree and that
         // node. Category's canonical name is given as the field class for all three properties,
         // the governance process included.
         @Override
         public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            if (CURRENT_STAGE.equals(propertyName)) {
               // On the head path all stage parts come from the shared head view; for older
               // revisions the three columns come from the state-history view.
               String tableName = lastRevision ? getHeadTableName(artifactMeta) : getRevisionCurrentStageTable();

               NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree<FieldMappingInfo>();
               AnonymousTableMappingNode anTableMappingNode = new AnonymousTableMappingNode(new TableMappingInfo(tableName, ID, ID),
                     DbMediatorDelegateUtils.prepareResourceNode(LFPropertiesLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision));

               // The left-hand names are what queries address; the right-hand aliases must exist
               // in whichever table was chosen above.
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(TAXONOMY_URI, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_CURR_STAGE_URI, false)));
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(NAME, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_CURR_STAGE_NAME, false)));
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(VAL, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_CURR_STAGE_VAL, false)));

               return new PropertyResolveResult(fieldMappingTree, anTableMappingNode);

            } else if (LAST_APPROVED_STAGE.equals(propertyName)) {
               // Same shape as the current stage, but it reads the last-approved columns. For
               // older revisions it reuses the view that also feeds the last approved revision and
               // date.
               String tableName = lastRevision ? getHeadTableName(artifactMeta) : getRevisionLastApprovedStageTable();

               NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree<FieldMappingInfo>();
               AnonymousTableMappingNode anTableMappingNode = new AnonymousTableMappingNode(new TableMappingInfo(tableName, ID, ID),
                     DbMediatorDelegateUtils.prepareResourceNode(LFPropertiesLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision));

               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(TAXONOMY_URI, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_LAST_STAGE_URI, false)));
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(NAME, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_LAST_STAGE_NAME, false)));
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(VAL, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_LAST_STAGE_VAL, false)));

               return new PropertyResolveResult(fieldMappingTree, anTableMappingNode);

            } else if (GOVERNANCE_PROCESS.equals(propertyName)) {
               // In the plain head view the process name and uuid columns do not exist. They are
               // available only when getHeadTableName(artifactMeta) picks the joined variant,
               // which it does exactly when the whole process or one of those subfields is selected.
               String tableName = lastRevision ? getHeadTableName(artifactMeta) : getRevisionGovProcessTable();

               NamedSubTree<FieldMappingInfo> fieldMappingTree = new NamedSubTree<FieldMappingInfo>();
               AnonymousTableMappingNode anTableMappingNode = new AnonymousTableMappingNode(new TableMappingInfo(tableName, ID, ID),
                     DbMediatorDelegateUtils.prepareResourceNode(LFPropertiesLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision));

               // Sub-field id maps to govProcessId. The head views take it from
               // rylf_record.process, while the revision view takes it from rylf_process.id.
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(ID, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_GOV_PROCESS_ID, false)));
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(NAME, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_GOV_PROCESS_NAME, false)));
               fieldMappingTree.addSubNode(new NamedFieldMappingNode(new FieldMapping2Column(UUID, Category.class.getCanonicalName(), anTableMappingNode, VIRTUAL_GOV_PROCESS_UUID, false)));

               return new PropertyResolveResult(fieldMappingTree, anTableMappingNode);

            } else {
               // Anything other than these three names is handled by the delegate base.
               return super.resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }
         }

         // Both head queries share their key and lifecycle columns, so every property except the
         // process name and uuid reads correctly from either one. artifactMeta must not be null
         // here, because its select set is read.
         private String getHeadTableName(ArtifactSelectMetadata artifactMeta) {
            return isGovernanceProcessTableRequested(artifactMeta) ? getHeadTableNameWithProcess() : getHeadTableName();
         }

         // The process table is only joined when the whole process, its name or its uuid is selected.
         private boolean isGovernanceProcessTableRequested(ArtifactSelectMetadata artifactMeta) {
            Set<String> subpropertiesUsedInSelect = artifactMeta.getPropsAndSubpropertiesUsedInSelect();
            // The set holds dotted paths such as "_governanceProcess.name". Selecting only the
            // process id does not trigger the join.
            return subpropertiesUsedInSelect.contains(GOVERNANCE_PROCESS) || subpropertiesUsedInSelect.contains(GOVERNANCE_PROCESS + ".name") || subpropertiesUsedInSelect.contains(GOVERNANCE_PROCESS + ".uuid");
         }

         // Makes the same property-to-table choice as getTableNameColumnNameForPrimitiveProperty.
         // Each table is wrapped by prepareTableResolveResult, so the caller gets a mapping node
         // tied to the artifact's resource node together with the column alias.
         @Override
         public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            if (IS_APPROVED.equals(propertyName)) {
               if (lastRevision) {
                  return new Pair(prepareTableResolveResult(artifactSdmName, lastRevision, getHeadTableName(artifactMeta)), VIRTUAL_IS_APPROVED_COLUMN);
               } else {
                  return new Pair(prepareTableResolveResult(artifactSdmName, lastRevision, getRevisionIsApprovedTable()), VIRTUAL_IS_APPROVED_COLUMN);
               }
            } else if (LAST_APPROVED_REVISION.equals(propertyName)) {
               // The last approved revision and date share one table choice on each path; for
               // older revisions both come from the approval-history view.
               return new Pair(prepareTableResolveResult(artifactSdmName, lastRevision, lastRevision ? getHeadTableName(artifactMeta) : getRevisionLastApprovedStageTable()), VIRTUAL_LAST_APP_REVISION);
            } else if (LAST_APPROVAL_TIMESTAMP.equals(propertyName)) {
               return new Pair(prepareTableResolveResult(artifactSdmName, lastRevision, lastRevision ? getHeadTableName(artifactMeta) : getRevisionLastApprovedStageTable()), VIRTUAL_LAST_APP_TIMESTAMP);
            } else if (LIFECYCLE_STATUS.equals(propertyName)) {
               return new Pair(prepareTableResolveResult(artifactSdmName, lastRevision, lastRevision ? getHeadTableName(artifactMeta) : getRevisionLifecycleStatusTable()), VIRTUAL_CURR_STAGE_STATUS);
            }
            // Names not handled above, including the stage and process properties, pass to the
            // delegate base.
            return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);

         }

      };

   }

}
