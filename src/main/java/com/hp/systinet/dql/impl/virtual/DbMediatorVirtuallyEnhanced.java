package com.hp.systinet.dql.impl.virtual;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Enhanced db mediator by versioning features. 
 */
public interface DbMediatorVirtuallyEnhanced {

    /**
     * Returns table name for artifact by its SDM name.
     * @param artifactSdmName the fully qualified artifact SDM name
     * @param lastRevision if true the last revision flag is set (the query
     * returns last revision), otherwise historical revision flag is set.
     * @param artifactMeta the artifact selection metadata.
     * @return the table name string
     */
    public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision,
            ArtifactSelectMetadata artifactMeta);

    /**
     * Returns Pair<TableName,ColumnName> of the artifact primitive property. 
     * 
     * @param artifactSdmName the fully qualified artifact SDM name
     * @param propertyName the property name
     * @param lastRevision if true the last revision flag is set (the query
     * returns last revision), otherwise historical revision flag is set.
     * @param artifactMeta the artifact selection metadata.
     * @return the Pair of table and column names, e.g. ("PT_PropertyGroup",
     * "_PropertyName")
     */
    public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(
            String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta);

    /**
     * Returns artifact table (begin node) and selection AST tree (end tree).
     * 
     * If only artifact is selected (<code>description</code> field) the result
     * looks like
     * <pre>
     *    {PT_Artifact,ROOT_NODE}
     * </pre>
     * or for historical revision
     * <pre>
     *    {PT_Artifact_Rev,ROOT_NODE}
     * </pre>
     * or for inheritance mapping artifact (<code>description</code> field)
     * <pre>
     *    {PT_Artifact,subNode[PT_Specification]}
     * </pre>
     * for historical revision
     * <pre>
     *    {PT_Artifact_Rev,subNode[PT_Specification_Rev]}
     *        
     *    {PT_Artifact,subNode[PT_Specification,subNode[PT_Interface]]}
     *    </pre>
     * or for historical revision
     * <pre>    
     *    {PT_Artifact_Rev,subNode[PT_Specification_Rev,subNode[PT_Interface_Rev]
     * ]}
     * </pre>
     *  
     * @param artifactSdmName the fully qualified artifact SDM name
     * @param lastRevision if true the last revision flag is set (the query
     * returns last revision), otherwise historical revision flag is set.
     * @param artifactMeta the artifact selection metadata.
     * @return the artifact table resolving result
     */
    public TableResolveResult resolveArtifactTable(String artifactSdmName,
            boolean lastRevision, ArtifactSelectMetadata artifactMeta);

    /**
     * Returns table join tree for the artifact complex property. If lastRevision
     * flag is unset the historical property flag is set.
     * 
     *    lastRevision = true     property/for_property().name()
     *    
     *                 T_Parameter 
     *                /           
     *   T_RequestParameter       
     *  
     *  lastRevision = false     property/for_property().name() lastRevision(false)
     *    
     *                 T_Parameter_Rev 
     *                /           
     *   T_RequestParameter_Rev        
     *  
     *  
     * @param artifactSdmName the fully qualified artifact SDM name
     * @param propertyName the maximal property path
     * @param lastRevision if true the last revision flag is set (the query
     * returns last revision), otherwise historical revision flag is set.
     * @param artifactMeta the artifact selection metadata.
     * @return the property resolving result
     */
    public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName,
            String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta);

    /**
     * Returns table and column name of the artifact simple property value
     * <p> String's return string expects looks like e.g. <code>GeneralPT.name</code>.
     * If the property can be within an inheritance <code>DiscriminatorClause[DC]</code>
     * within the <code>GeneralPT.name[DC]</code>. The <code>DiscriminatorClause.toString()</code>
     * returns pure string for filling DQL WHERE clause. 
     * @param artifactSdmName the fully qualified artifact SDM name
     * @param propertyName the maximal property path
     * @param lastRevision if true the last revision flag is set (the query
     * returns last revision), otherwise historical revision flag is set.
     * @param artifactMeta the artifact selection metadata.
     * @return the table resolving result and discriminants string
     */
    public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(
            String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta);
}
