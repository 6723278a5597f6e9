/*
 * Exposes a virtual string property holding a readable owner name for each resource, derived in
 * SQL from the raw owner value. A group prefix is stripped, a role reference is looked up in
 * shared_roles, and any other value is taken as a login and resolved to a contact name.
 * setDbTypeHolder picks the SQL dialect pieces once and edit registers the property. The mediator
 * from getDbMediatorVECacheable serves only this property and delegates all others to the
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
import com.hp.systinet.persistence.DbType;
import com.hp.systinet.persistence.DbTypeHolder;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.AnonymousTableMappingNode;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableMappingInfo;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Provides access to owner name of resource.
 *
 */
public class OwnerNamePropertyLayer extends AbstractEditableLayer {

    public static final String ADD_TO_GROUP = "systemProperties";
    public static final String PROPERTY_NAME = "_ownerName";

    /**
     * These defaults apply to every database type except SQL Server. For SQL Server,
     * setDbTypeHolder switches to SUBSTRING and + for concatenation.
     */
    private String substringFunction = "substr";
    private String concatenationOperator = "||";
    /**
     * Stays null until setDbTypeHolder runs. Until then the default functions are used and neither
     * the mssql nor the oracle extras are added.
     */
    private DbType dbType;

    private static final String OWNER_NAME_COL = "ownerName";

    public void setDbTypeHolder(DbTypeHolder dbTypeHolder) {
        dbType = dbTypeHolder.getDbType();
        if (DbType.mssql.equals(dbType)) {
            substringFunction = "substring";
            concatenationOperator = "+";
        }
    }

    @Override
    public void edit(CustomizableModel model) {
        model.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(PROPERTY_NAME, StringProperty.class));
        for (CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : model.propertyGroups) {
            if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
                // Registered as required and single-valued in every group named systemProperties.
                propertyGroup.myProperties.add(new Pair<String, Cardinality>(PROPERTY_NAME, Cardinality.SINGLE_REQUIRED));
            }
        }
    }

    protected String getTableName(boolean lastRevision) {
        // The two prefix lengths are 10 and 9. The group name starts at position 11 because SQL
        // substring positions are 1-based.
        final int prefixLength = "_sstntgrp:".length();
        final int roleSchemeLength = "_sstntrl:".length();

        // Builds the group-name expression. By default it is substr(R.m_owner, 11); on SQL Server
        // it is substring(R.m_owner, 11, 255), because SUBSTRING there needs a length; on Oracle
        // it is CAST(substr(R.m_owner, 11) AS NVARCHAR2(255)). E.g. an owner of _sstntgrp:admins
        // yields admins.
        String finalGroup = substringFunction + "(R.m_owner, " + (prefixLength + 1);
        if (DbType.mssql.equals(dbType)) {
            finalGroup = finalGroup + ", 255";
        }
        finalGroup = finalGroup + ")";
        if (DbType.oracle.equals(dbType)) {
            finalGroup = "CAST (" + finalGroup + " AS NVARCHAR2(255))";
        }

        // The case picks the group name for group owners, the shared role name for role owners,
        // and otherwise the contact whose login equals the owner. Both joins are LEFT, so
        // resources without a match still appear with a null name. The role join rebuilds the
        // prefixed owner value from '_sstntrl:' plus roleId.
        return "(SELECT R.id, \n" +
                "  case \n" +
                "    when " + substringFunction + "(R.m_owner, 1, " + prefixLength + ")='" + "_sstntgrp:" + "' then "
                + finalGroup + "\n" +
                "    when " + substringFunction + "(R.m_owner, 1, " + roleSchemeLength + ")='" + "_sstntrl:" + "' then SH.name\n" +
                "    else person.name_val    \n" +
                "  end as " + OWNER_NAME_COL + "\n" +
                "FROM " + (lastRevision ? "ry_resource" : "ry_resource_Rev") + " R \n" +
                "  LEFT JOIN ryga_contact person ON R.m_owner = person.loginName_val\n" +
                "  LEFT JOIN shared_roles SH ON R.m_owner = '" + "_sstntrl:" + "' " + concatenationOperator + " SH.roleId)";
    }

    @Override
    public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
        return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

            @Override
            public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (PROPERTY_NAME.equals(propertyName)) {
                    return new Pair<String, String>(
                            OwnerNamePropertyLayer.this.getTableName(lastRevision),
                            OWNER_NAME_COL
                    );
                }
                return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
            }

            /**
             * Joins the resource table to the table with the owner name.
             */
            @Override
            public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
                if (PROPERTY_NAME.equals(propertyName)) {

                    AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(
                            OwnerNamePropertyLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);

                    // The derived table exposes R.id as id, so the mapping uses id for both join
                    // columns. It is attached to the resource node for the artifact and revision.
                    AnonymousTableMappingNode node = new AnonymousTableMappingNode(
                            new TableMappingInfo(
                                    OwnerNamePropertyLayer.this.getTableName(lastRevision),
                                    "id",
                                    "id"
                            ),
                            resourceNode
                    );

                    TableResolveResult tableResolveResult = new TableResolveResult(node);
                    return new Pair<TableResolveResult, String>(tableResolveResult, OWNER_NAME_COL);
                } else {
                    return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
                }
            }
        };
    }

}
