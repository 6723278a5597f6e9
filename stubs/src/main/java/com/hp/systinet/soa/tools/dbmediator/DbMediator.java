// Stand-in for the host's table mapping: tells where the last revision of artifacts and properties is stored.
package com.hp.systinet.soa.tools.dbmediator;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Table mapping of the repository model for the last revision of artifacts; every call returns new
 * objects, which the caller may change.
 */
public interface DbMediator {

    /**
     * @return the artifact's own table
     */
    String getTableNameForArtifact(String artifactSdmName);

    /**
     * @return (table, column) holding the primitive property
     */
    Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName);

    /**
     * @return the artifact's table chain; the chains of its properties start at the same root
     */
    TableResolveResult resolveArtifactTable(String artifactSdmName);

    /**
     * @return the field mapping tree of the complex property
     */
    PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName);

    /**
     * @return the table chain ending at the table that holds the primitive property, and its column
     */
    Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName);
}
