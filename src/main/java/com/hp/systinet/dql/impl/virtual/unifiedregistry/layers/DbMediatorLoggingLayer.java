/*
 * Wraps the previous layer's database mediator so each of its five lookup calls is printed to
 * standard error with its arguments and result. Registry getters and cache clearing pass straight
 * through. initialize stores the predecessor that every method reads, so it must be called first.
 * getDbMediatorVE hands out a new logging mediator on each call. That mediator asks the
 * predecessor for its mediator at the moment of each lookup and returns the predecessor's result
 * unchanged.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.layers;

import com.hp.systinet.dql.impl.util.UniversalStructurePrinter;
import com.hp.systinet.dql.impl.virtual.ArtifactSelectMetadata;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.UnifiedRegistryLayer;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyGroupRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.PropertyResolveResult;
import com.hp.systinet.soa.tools.sdm.hbmgenerator.struct.TableResolveResult;

/**
 * Top level layer (for debugging only) should be on the top of all the layers 
 * to debug. Logs every db mediator call and its result to standard error.
 */
public class DbMediatorLoggingLayer implements UnifiedRegistryLayer {

    /**
     * Set only by initialize. Before that it is null, and every delegating method would throw a
     * NullPointerException.
     */
    protected UnifiedRegistryLayer predecessor;

    public ArtifactRegistry getArtifactRegistry() {
        return predecessor.getArtifactRegistry();
    }

    public PropertyRegistry getPropertyRegistry() {
        return predecessor.getPropertyRegistry();
    }

    public PropertyGroupRegistry getPropertyGroupRegistry() {
        return predecessor.getPropertyGroupRegistry();
    }

    public PropertyTypeRegistry getPropertyTypeRegistry() {
        return predecessor.getPropertyTypeRegistry();
    }

    /**
     * Inner, non-static class, so each instance reads the enclosing layer's current predecessor.
     */
    class DBMediatorLogging implements DbMediatorVirtuallyEnhanced {

        public String getTableNameForArtifact(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            // The printed text holds the call name, then the comma-separated arguments indented,
            // then " = " and the result on a new line.
            UniversalStructurePrinter printer = new UniversalStructurePrinter();
            printer.append("getTableNameForArtifact(");
            printer.indent();
            printer.print(artifactSdmName);
            printer.append(", ");
            printer.print(lastRevision);
            printer.append(", ");
            printer.print(artifactMeta);
            printer.append(')');
            printer.unindent();
            printer.append(" = ");
            printer.newline();

            // The call text is built before delegating but printed only after the result comes
            // back, so a call that throws leaves no log line.
            String result = predecessor.getDbMediatorVE().getTableNameForArtifact(artifactSdmName,
                    lastRevision,
                    artifactMeta);

            printer.print(result);
            // One block per call, written with println to System.err.
            System.err.println(printer.toString());

            return result;

        }

        /**
         * Same pattern as getTableNameForArtifact, with propertyName printed after the artifact
         * name.
         */
        public Pair<String, String> getTableNameColumnNameForPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            UniversalStructurePrinter printer = new UniversalStructurePrinter();
            printer.append("getTableNameColumnNameForPrimitiveProperty(");
            printer.indent();
            printer.print(artifactSdmName);
            printer.append(", ");
            printer.print(propertyName);
            printer.append(", ");
            printer.print(lastRevision);
            printer.append(", ");
            printer.print(artifactMeta);
            printer.append(')');
            printer.unindent();
            printer.append(" = ");
            printer.newline();

            Pair<String, String> result = predecessor.getDbMediatorVE().getTableNameColumnNameForPrimitiveProperty(artifactSdmName,
                    propertyName,
                    lastRevision,
                    artifactMeta);

            // The pair result is printed as a single value by the printer.
            printer.print(result);
            System.err.println(printer.toString());

            return result;
        }

        /**
         * Same pattern, for table resolution; the printed result is the TableResolveResult
         * structure.
         */
        public TableResolveResult resolveArtifactTable(String artifactSdmName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            UniversalStructurePrinter printer = new UniversalStructurePrinter();
            printer.append("resolveArtifactTable(");
            printer.indent();
            printer.print(artifactSdmName);
            printer.append(", ");
            printer.print(lastRevision);
            printer.append(", ");
            printer.print(artifactMeta);
            printer.append(')');
            printer.unindent();
            printer.append(" = ");
            printer.newline();

            TableResolveResult result = predecessor.getDbMediatorVE().resolveArtifactTable(artifactSdmName,
                    lastRevision,
                    artifactMeta);

            printer.print(result);
            System.err.println(printer.toString());

            return result;
        }


        /**
         * Same pattern as the primitive-property lookup, but the result printed is a
         * PropertyResolveResult.
         */
        public PropertyResolveResult resolveArtifactComplexProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            UniversalStructurePrinter printer = new UniversalStructurePrinter();
            printer.append("resolveArtifactComplexProperty(");
            printer.indent();
            printer.print(artifactSdmName);
            printer.append(", ");
            printer.print(propertyName);
            printer.append(", ");
            printer.print(lastRevision);
            printer.append(", ");
            printer.print(artifactMeta);
            printer.append(')');
            printer.unindent();
            printer.append(" = ");
            printer.newline();

            PropertyResolveResult result = predecessor.getDbMediatorVE().resolveArtifactComplexProperty(artifactSdmName,
                    propertyName,
                    lastRevision,
                    artifactMeta);

            printer.print(result);
            System.err.println(printer.toString());

            return result;
        }

        /**
         * Same pattern; the printed result pairs the resolved table with the column name.
         */
        public Pair<TableResolveResult, String> resolveArtifactPrimitiveProperty(String artifactSdmName, String propertyName, boolean lastRevision, ArtifactSelectMetadata artifactMeta) {
            UniversalStructurePrinter printer = new UniversalStructurePrinter();
            printer.append("resolveArtifactPrimitiveProperty(");
            printer.indent();
            printer.print(artifactSdmName);
            printer.append(", ");
            printer.print(propertyName);
            printer.append(", ");
            printer.print(lastRevision);
            printer.append(", ");
            printer.print(artifactMeta);
            printer.append(')');
            printer.unindent();
            printer.append(" = ");
            printer.newline();

            Pair<TableResolveResult, String> result = predecessor.getDbMediatorVE().resolveArtifactPrimitiveProperty(artifactSdmName,
                    propertyName,
                    lastRevision,
                    artifactMeta);

            printer.print(result);
            System.err.println(printer.toString());

            return result;
        }
    }

    /**
     * A fresh instance per call; it has no state of its own, so instances are interchangeable.
     */
    public DbMediatorVirtuallyEnhanced getDbMediatorVE() {
        return new DBMediatorLogging();
    }

    public void initialize(UnifiedRegistryLayer predecessor) {
        this.predecessor = predecessor;
    }

    /**
     * Nothing is cached in this layer, so clearing only reaches the predecessor.
     */
    public void clearCaches() {
        predecessor.clearCaches();
    }

    // == layer id functionality ===============================================
    private String layerId;

    /**
     * The id is only stored and returned; no logging or delegation reads it.
     */
    public String getLayerId() {
        return layerId;
    }

    /** Sets layerId */
    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }
}
