/*
 * Exposes a virtual string property whose value is the text of all non-null description segments
 * of a resource, joined in segment id order by a database-specific SQL derived table. edit
 * registers the property in the model. getDbMediatorVECacheable returns a mediator that wraps the
 * predecessor layer's mediator, answers only for this property and passes every other property on.
 * The SQL is chosen on each call from the database type in dbTypeHolder and from the revision
 * flag, so both setters must have run before queries are resolved.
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
 * Adds the virtual _longDescription property, assembled from the description segments of a resource.
 * 
 */
public class LongDescriptionLayer extends AbstractEditableLayer {


	public static final String VIRTUAL_PROPERTY_NAME = "_longDescription";

	public static final String ADD_TO_GROUP = "systemProperties";

	/**
	 * getTableName queries this on every call and dereferences it, so it must be set before the
	 * mediator resolves this property.
	 */
	private DbTypeHolder dbTypeHolder;
	/**
	 * Inlined as the VARCHAR length of the DB2 cast, so it caps the length of the DB2 result. The
	 * DB2 SQL is rebuilt on each call, so it always uses the current value.
	 */
	private int maxDescriptionLengthOnDB2;


	@Override
	public void edit(CustomizableModel model) {
		// The property is always added to the model's property list. It is added as optional and
		// single-valued only to groups named systemProperties, and to each one if several match.
		model.properties.add(VirtualPropertyTemplates.createSimpleSingleProperty(VIRTUAL_PROPERTY_NAME, StringProperty.class));
		for (CustomizableModel.CustomizablePropertyGroupDescriptor propertyGroup : model.propertyGroups) {
			if (propertyGroup.groupName.equals(ADD_TO_GROUP)) {
				propertyGroup.myProperties.add(new Pair<String, Cardinality>(VIRTUAL_PROPERTY_NAME, Cardinality.SINGLE_OPTIONAL));
			}
		}

	}

	public void setDbTypeHolder(DbTypeHolder dbTypeHolder) {
		this.dbTypeHolder = dbTypeHolder;
	}

	public void setMaxDescriptionLengthOnDB2(int maxDescriptionLengthOnDB2) {
		this.maxDescriptionLengthOnDB2 = maxDescriptionLengthOnDB2;
	}

	@Override
	public DbMediatorVirtuallyEnhanced getDbMediatorVECacheable() {
		// Each call wraps the predecessor's mediator obtained at that moment, so this layer's
		// handling stacks on top of earlier layers.
		return new DbMediatorDelegate(predecessor.getDbMediatorVE()) {

			// Oracle: DBMS_XMLGEN.getXML returns the segment rows as XML. The outer REGEXP_REPLACE
			// strips the declaration and the ROWSET wrapper, and the inner one unwraps each
			// ROW/val element, leaving the texts concatenated. The resource id is spliced into the
			// query text for each resource row.
			private static final String TABLE_NAME_ORA =
					" (select tseg_res.id AS fk_ry_resource,    REGEXP_REPLACE(        REGEXP_REPLACE(         DBMS_XMLGEN.getXML('SELECT tseg_.segm_text AS val FROM ry_resource_desc_segments tseg_ WHERE tseg_.segm_text IS NOT NULL AND tseg_.fk_ry_resource = ' || tseg_res.id || ' order by/*internal_order_by*/ tseg_.id'), '<\\?xml version=\"1.0\"\\?>\\s<ROWSET>\\s{2}(.*)</ROWSET>\\s',     ' \\1', 1, 0, 'ni'),  ' <ROW>\\s*<val>(.*?)</val>\\s*</ROW>\\s', '\\1', 1, 0, 'in') AS longDescription  from ry_resource tseg_res )";

			// Same as the Oracle query above, but it reads the revision tables of segments and
			// resources.
			private static final String TABLE_NAME_REV_ORA =
					" (select tseg_res.id AS fk_ry_resource,    REGEXP_REPLACE(        REGEXP_REPLACE(         DBMS_XMLGEN.getXML('SELECT tseg_.segm_text AS val FROM ry_resource_desc_segments_rev tseg_ WHERE tseg_.segm_text IS NOT NULL AND tseg_.fk_ry_resource = ' || tseg_res.id || ' order by/*internal_order_by*/ tseg_.id'), '<\\?xml version=\"1.0\"\\?>\\s<ROWSET>\\s{2}(.*)</ROWSET>\\s',     ' \\1', 1, 0, 'ni'),  ' <ROW>\\s*<val>(.*?)</val>\\s*</ROW>\\s', '\\1', 1, 0, 'in') AS longDescription  from ry_resource_Rev tseg_res )";

			// SQL Server: FOR XML RAW emits one row element with a val attribute per segment. The
			// three REPLACE calls remove the markup between, after and before the values. E.g.
			// segments ab and cd give <row val="ab"/><row val="cd"/>, which becomes abcd.
			private static final String TABLE_NAME_MSSQL =
					" (select tseg_res.id AS fk_ry_resource,  REPLACE( REPLACE( REPLACE( CONVERT (nvarchar(max),(    SELECT      tseg_.segm_text AS val    FROM      ry_resource_desc_segments tseg_    WHERE      tseg_.segm_text IS NOT NULL AND tseg_.fk_ry_resource = tseg_res.id order by/*internal_order_by*/ tseg_.id  FOR XML RAW, TYPE)), '\"/><row val=\"', ''), '\"/>', ''), '<row val=\"', '') AS longDescription  from ry_resource tseg_res )";

			private static final String TABLE_NAME_REV_MSSQL =
					" (select tseg_res.id AS fk_ry_resource,  REPLACE( REPLACE( REPLACE( CONVERT (nvarchar(max),(    SELECT      tseg_.segm_text AS val    FROM      ry_resource_desc_segments_Rev tseg_    WHERE      tseg_.segm_text IS NOT NULL AND tseg_.fk_ry_resource = tseg_res.id order by/*internal_order_by*/ tseg_.id  FOR XML RAW, TYPE)), '\"/><row val=\"', ''), '\"/>', ''), '<row val=\"', '') AS longDescription  from ry_resource_Rev tseg_res )";


			// Every variant exposes the joined text under this alias and the resource id under
			// JOIN_COLUMN.
			private static final String LONG_DESC_COLUMN = "longDescription";
			private static final String JOIN_COLUMN = "fk_ry_resource";

			// DB2: XMLAGG wraps each segment from an id-ordered subselect in a name element.
			// XMLSERIALIZE turns the aggregate into a CLOB, the REPLACE calls drop the tags, and
			// the result is cast to VARCHAR of maxDescriptionLengthOnDB2.
			private String getTableNameDB2() {
				return " (select tseg_res.id fk_ry_resource ,  (SELECT     /*NATIVE*/ CAST(SUBSTR( REPLACE( REPLACE( XMLSERIALIZE( CONTENT XMLAGG( XMLELEMENT( NAME \"name\", segm_text)) AS CLOB EXCLUDING XMLDECLARATION), '<name>', ''), '</name>', ''), 1) AS VARCHAR(" +
						maxDescriptionLengthOnDB2 +
						"))/*NATIVE_END*/ AS segm_text " +
						" FROM " +
						"    (select inner_tseg_.fk_ry_resource,inner_tseg_.id,inner_tseg_.segm_text from ry_resource_desc_segments inner_tseg_ order by" +
						"/*internal_order_by*/" +
						" inner_tseg_.id) tseg_ " +
						" WHERE " +
						"    tseg_.segm_text IS NOT NULL " +
						"  AND " +
						"    tseg_res.id = tseg_.fk_ry_resource " +
						" ) as longDescription " +
						" from ry_resource tseg_res )";
			}

			private String getTableNameRevDB2() {
				return " (select tseg_res.id fk_ry_resource ,  (SELECT     /*NATIVE*/ CAST(SUBSTR( REPLACE( REPLACE( XMLSERIALIZE( CONTENT XMLAGG( XMLELEMENT( NAME \"name\", segm_text)) AS CLOB EXCLUDING XMLDECLARATION), '<name>', ''), '</name>', ''), 1) AS VARCHAR(" +
						maxDescriptionLengthOnDB2 +
						"))/*NATIVE_END*/ AS segm_text " +
						" FROM " +
						"    (select inner_tseg_.fk_ry_resource,inner_tseg_.id,inner_tseg_.segm_text from ry_resource_desc_segments_Rev inner_tseg_ order by" +
						"/*internal_order_by*/" +
						" inner_tseg_.id) tseg_ " +
						" WHERE " +
						"    tseg_.segm_text IS NOT NULL " +
						"  AND " +
						"    tseg_res.id = tseg_.fk_ry_resource " +
						" ) as longDescription " +
						" from ry_resource_Rev tseg_res )";
			}

			// A true lastRevision selects the current tables ry_resource and
			// ry_resource_desc_segments, and false selects the _Rev tables. Any database type
			// other than mssql or db2 falls back to the Oracle SQL.
			private String getTableName(boolean lastRevision) {
				if (dbTypeHolder.getDbType().equals(DbType.mssql)) {
					return lastRevision ? TABLE_NAME_MSSQL : TABLE_NAME_REV_MSSQL;
				} else if (dbTypeHolder.getDbType().equals(DbType.db2)) {
					return lastRevision ? getTableNameDB2() : getTableNameRevDB2();
				} else {
					return lastRevision ? TABLE_NAME_ORA : TABLE_NAME_REV_ORA;
				}
			}

			@Override
			public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
				// Only this property is answered here, with the derived-table SQL as the table
				// name and longDescription as the column. Every other name goes to the wrapped
				// mediator.
				if (VIRTUAL_PROPERTY_NAME.equals(propertyName)) {
					return new Pair<String, String>(
							getTableName(lastRevision),
							LONG_DESC_COLUMN
					);
				}
				return super.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
			}

			/**
			 * Joins the resource table to the table with the long description.
			 */
			@Override
			public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
				if (VIRTUAL_PROPERTY_NAME.equals(propertyName)) {

					AnonymousTableMappingNode resourceNode = DbMediatorDelegateUtils.prepareResourceNode(
							LongDescriptionLayer.this.getArtifactRegistry().getArtifactDescriptor(artifactSdmName), lastRevision);

					// The derived table is joined on fk_ry_resource, given as both join columns of
					// the mapping. It hangs off the resource node built for the artifact's
					// descriptor and revision.
					AnonymousTableMappingNode node = new AnonymousTableMappingNode(
							new TableMappingInfo(
									getTableName(lastRevision),
									JOIN_COLUMN,
									JOIN_COLUMN
							),
							resourceNode
					);

					TableResolveResult tableResolveResult = new TableResolveResult(node);
					return new Pair<TableResolveResult, String>(tableResolveResult, LONG_DESC_COLUMN);
				} else {
					return super.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
				}
			}
		};
	}
}
