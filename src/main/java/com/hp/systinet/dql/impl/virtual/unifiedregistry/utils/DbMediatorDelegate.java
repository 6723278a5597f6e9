/*
 * Forwards each table and column resolution request for artifacts and their properties to another
 * DbMediatorVirtuallyEnhanced, with the same arguments, and returns its answer unchanged. A
 * subclass can override single methods to change how particular artifacts or properties map to
 * tables, while all other requests still go to the wrapped mediator.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.utils;

import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

public class DbMediatorDelegate implements DbMediatorVirtuallyEnhanced {
    /**
     * Mediator that does the actual resolution. It is assigned in the constructor without a null
     * check, so a null target only shows up as a NullPointerException on the first forwarded call.
     */
    protected DbMediatorVirtuallyEnhanced target;

    public DbMediatorDelegate(DbMediatorVirtuallyEnhanced target) {
        this.target = target;
    }

    public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        return target.getTableNameForArtifact(artifactSdmName, lastRevision, artifactMeta);
    }

    public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        return target.getTableNameColumnNameForPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
    }

    public TableResolveResult resolveArtifactTable(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        return target.resolveArtifactTable(artifactSdmName, lastRevision, artifactMeta);
    }

    public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        return target.resolveArtifactComplexProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
    }

    public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
        return target.resolveArtifactPrimitiveProperty(artifactSdmName, propertyName, lastRevision, artifactMeta);
    }

}
