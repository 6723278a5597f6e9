/*
 * Keeps the result of translating one DQL request and answers what executing it needs: the SQL
 * text, result metadata, warnings, the class each column is fetched as, and how caller arguments
 * become SQL bind values. computeArgumentMapping links each DQL variable to the SQL variable
 * positions it feeds. applyArguments uses that mapping to build a positional list of bind values.
 * Instances are built by InternalRepositoryQueryService.getTranslation and can be stored in a
 * compiled request and reused across executions.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.dql.impl.translator.TranslationResult;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hp.systinet.localization.L10n;

public class TranslationHolder {

    TranslationResult translationResult;
    /**
     * Decides the fetch class of each column from its value class and property descriptor.
     */
    InternalRepositoryQueryService.FetcherMapping fetcherMapping;

    private String dql;
    private DqlStatement dqlStatement;

	/**
	 * Only the DQL text and the parsed statement are copied from the request; the request itself
	 * is not kept.
	 */
	TranslationHolder(TranslationResult translationResult, InternalRepositoryQueryService.FetcherMapping fetcherMapping, DqlRequest dqlRequest) {
        this.translationResult = translationResult;
        this.fetcherMapping = fetcherMapping;
        this.dql = dqlRequest.getDql();
        this.dqlStatement = dqlRequest.getDqlStatement();
    }

    public String getTranslatedSqlString() {
        return translationResult.getSql();
    }

    public DqlResultMetadata getQueryMetadata() {
        return translationResult.getDqlResultMetadata();
    }

    /**
     * Compute mapping 1st DQL parameter -> 2nd, 7th, 18th SQL variable (indexed from SQL statement)
     *                 2nd DQL parameter -> 3rd SQL variable
     *                 ...
     * To what SQL variables the value of the i-th DQL parameter will be set.
     * FIRST: list of sets with mapping position -> SQL indices
     * SECOND: Map with mapping name -> SQL indices
     */
    public Pair<List<Set<Integer>>, Map<String, Set<Integer>>> computeArgumentMapping() {
        // Each SQL variable gets the next index in SQL order, whichever branch handles it, so
        // indices run from 0 to n-1 without gaps.
        ArrayList<Set<Integer>> positionalMappingList = new ArrayList<Set<Integer>>();
        HashMap<String, Set<Integer>> namedMapping = new HashMap<String, Set<Integer>>();
        Pair<List<Set<Integer>>, Map<String, Set<Integer>>> result = new Pair<List<Set<Integer>>, Map<String, Set<Integer>>>(positionalMappingList, namedMapping);

        //Compute DQL --inverted-> Index
        HashMap<VariableExpression, Integer> dqlPosVarsInvertedMap = new HashMap<VariableExpression, Integer>();
        // Positional DQL variables are numbered in DQL order, skipping named ones; this number is
        // the index into the caller's positional argument list.
        int posIndex = 0;
        for (VariableExpression dqlvar: translationResult.getDqlVariables()) {
            if ( dqlvar.isPositional() ) {
                dqlPosVarsInvertedMap.put(dqlvar, posIndex++);
            }
        }
        //Pairs: DQL --> SQL index
        int index = 0;
        for (com.hp.systinet.dql.sql.model.VariableExpression sqlvar: translationResult.getSqlVariables()) {
            VariableExpression dqlvar = translationResult.getDqlVariableForSqlVariable(sqlvar);
            if ( dqlvar.isNamed() ) {
                String name = dqlvar.getNamedName();
                Set<Integer> set = namedMapping.get(name);
                if (set == null) {
                    set = new HashSet<Integer>();
                    namedMapping.put(name, set);
                }
                set.add(index++);
            } else {
                // For example, SQL variables fed by positional #0, named a and positional #0 give
                // positional [{0, 2}] and named {a: {1}}.
                int pos=dqlPosVarsInvertedMap.get(dqlvar);
                // The list is padded with nulls so a later position can be set before earlier ones
                // are seen; a position whose variable feeds no SQL variable stays null.
                enlargeArrayList(positionalMappingList, pos+1);
                Set<Integer> set = positionalMappingList.get(pos);
                if ( set == null ) {
                    set = new HashSet<Integer>();
                    positionalMappingList.set(pos, set);
                }
                set.add(index++);
            }
        }
        return result;
    }

    /**
     * Pads with nulls until the list has at least the given size; a list that is already long
     * enough is left unchanged.
     */
    static void enlargeArrayList(ArrayList<?> arrayList, int size) {
        while ( arrayList.size() < size ) {
            arrayList.add(null);
        }
    }

    public Class[] getFetcherClasses() {
        DqlResultMetadata metadata = getQueryMetadata();
        List<String> columnNames = metadata.enumerateColumnNames();
        int columnCount = columnNames.size();
        Class[] fetcherClasses = new Class[columnCount];
        for (int i=0; i<columnCount; i++) {
            PropertyDescriptor propertyDescriptor = null;
            ColumnMetadata colMetadata = metadata.getColumnMetadata(i);
            // A property descriptor is read only from ColumnMetadataImpl; for other metadata
            // implementations null is passed to the fetcher mapping.
            if ( colMetadata instanceof ColumnMetadataImpl ) {
                propertyDescriptor = colMetadata.getPropertyDescriptor();
            }
            fetcherClasses[i] = fetcherMapping.forClass(colMetadata.getColumnValueClass(), propertyDescriptor);
        }
        return fetcherClasses;
    }

    public static List<Object> applyArguments(Pair<List<Set<Integer>>, Map<String, Set<Integer>>> mapping, List<Object> positionalArguments, Map<String, Object> namedArguments) {
        ArrayList<Object> bindValues = new ArrayList<Object>();
        // Positional arguments must match the number of positional DQL variables exactly, and the
        // error carries the expected and supplied counts.
        if ( positionalArguments.size() != mapping.getFirst().size() ) {
            throw new DqlException(new DqlImplL10n("wrongApplyPositionalArgs").arg(mapping.getFirst().size()).arg(positionalArguments.size()));
        }
        // Equal named counts are checked first; the loop below then catches a supplied name that
        // is missing from the mapping.
        if ( namedArguments.size() != mapping.getSecond().size() ) {
            return throwNamedMappingProblem(mapping.getSecond(), namedArguments);
        }
        int index = 0;
        for ( Object arg: positionalArguments ) {
            Set<Integer> posSet = mapping.getFirst().get(index++);
            // One argument can fill several bind positions when its DQL variable occurs more than
            // once in the SQL.
            for ( int pos : posSet ) {
                enlargeArrayList(bindValues, pos+1);
                bindValues.set(pos, arg);
            }
        }
        for ( Map.Entry<String, Object> nameAndArg : namedArguments.entrySet() ) {
            Set<Integer> posSet = mapping.getSecond().get(nameAndArg.getKey());
            if ( posSet == null ) {
                return throwNamedMappingProblem(mapping.getSecond(), namedArguments);
            }
            for ( int pos : posSet ) {
                enlargeArrayList(bindValues, pos+1);
                bindValues.set(pos, nameAndArg.getValue());
            }
        }
        // For example, mapping positional [{0, 2}] and named {a: {1}} with arguments ["x"] and {a:
        // 5} gives ["x", 5, "x"].
        return bindValues;
    }

    /**
     * Always throws; the List return type lets callers write return, so the compiler treats the
     * branch as ended. For example, supplied {a, b} against mapped {a, c} reports b as supplied
     * but unused and c as expected but missing.
     */
    protected static List<Object> throwNamedMappingProblem(Map<String, Set<Integer>> namedMapping, Map<String, Object> namedArguments) {
        Set<String> suppliedNames = namedArguments.keySet();
        Set<String> mappingNames = namedMapping.keySet();
        Set<String> suppliedUnused = new HashSet<String>(suppliedNames);
        Set<String> mappingUnused = new HashSet<String>(mappingNames);
        suppliedUnused.removeAll(mappingNames);
        mappingUnused.removeAll(suppliedNames);

        throw new DqlException(new DqlImplL10n("wrongApplyNamedArgMissing").arg(suppliedUnused).arg(mappingUnused));
    }

    public List<L10n> getWarnings() {
        return translationResult.getWarnings();
    }

    public String getDql() {
        return dql;
    }

    public DqlStatement getDqlStatement() {
        return dqlStatement;
    }
}
