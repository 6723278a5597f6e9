/*
 * Turns a DQL request into SQL, runs it through the platform query handler and packages the rows
 * into a DqlResult. getTranslation picks or builds a TranslationHolder, and executeQuery uses that
 * holder for the column fetch classes, bind values and metadata. query chains the two and then
 * logs the SQL. Column fetch classes come from defaultFetcherMapping, so Uuid columns arrive as
 * strings and blob-mapped string columns arrive as streams, which decorateData reads into strings
 * before the result is built. The translator and logger must be set before query is called.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.CompiledDql;
import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.DqlExecutionException;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlResult;
import com.hp.systinet.dql.Pagination;
import com.hp.systinet.dql.PaginationMetadata;
import com.hp.systinet.dql.impl.log.Logger;
import com.hp.systinet.dql.impl.parser.DqlParser;
import com.hp.systinet.dql.impl.translator.TranslationResult;
import com.hp.systinet.dql.impl.translator.Translator;
import com.hp.systinet.dql.impl.util.TypeMappingHelper;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.systinet.platform.rdbms.runtime.query.ListDescription;
import com.systinet.platform.rdbms.runtime.query.ListFetcher;
import com.systinet.platform.rdbms.runtime.query.Paging;
import com.systinet.platform.rdbms.runtime.query.QueryHandler;
import com.systinet.platform.rdbms.runtime.query.Result;
import com.systinet.platform.rdbms.runtime.query.SingleQuery;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InternalRepositoryQueryService {

    /**
     * Produces the SQL, variables and metadata from either a parsed statement or DQL text; it must
     * be injected before getTranslation runs.
     */
    Translator translator;

    /**
     * Receives each request together with its SQL once execution has returned.
     */
    Logger logger;

    public void setTranslator(Translator translator) {
        this.translator = translator;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public DqlStatement parse(String dql) {
        // A new parser is built for each call, so no parser state is shared between calls.
        DqlParser parser = new DqlParser();
        return parser.parse(dql);
    }
    
    /**
     * Chooses the class each result column is fetched as. For example, a Uuid column becomes
     * String, a String column whose descriptor is mapped to a blob becomes InputStream, a column
     * with no value class becomes String, and a Long column stays Long.
     */
    protected static FetcherMapping defaultFetcherMapping = new FetcherMapping() {
        public Class forClass(Class columnValueClass, PropertyDescriptor propertyDescriptor) {
            Class result = columnValueClass;
            if (columnValueClass == Uuid.class) {
                result = String.class;
            } else {
                if ( columnValueClass == String.class && TypeMappingHelper.isMappedToBlob(propertyDescriptor)) {
                    result = InputStream.class;
                }  else if ( columnValueClass == null ) {
                    //Only null values returned, fetch them as Strings
                    result = String.class;
                }
            }
            return result;
        }
    };

    public TranslationHolder getTranslation(DqlRequest dqlRequest) {
        String dql = dqlRequest.getDql();
        DqlStatement dqlStatement = dqlRequest.getDqlStatement();
        CompiledDql compiledDql = dqlRequest.getCompiledDql();
        TranslationResult translationResult = null;
        // A parsed statement takes priority: when one is present, any stored compiled form is
        // ignored and the statement is translated again.
        if ( dqlStatement != null ) {
            translationResult = translator.translate(dqlStatement);
        } else {
            // A compiled request reuses the holder built earlier by compileQuery and skips
            // translation; the cast assumes the compiled form is a CompiledDqlImpl.
            if ( compiledDql != null ) {
                return ((CompiledDqlImpl) compiledDql).translationHolder;
            }
            // The DQL text is translated only when neither a statement nor a compiled form is
            // present.
            translationResult = translator.translate(dql);
        }
        return new TranslationHolder(translationResult, defaultFetcherMapping, dqlRequest);
    }

    public DqlResult executeQuery(TranslationHolder translationHolder, Pagination pagination, List<Object> positionalArguments, Map<String, Object> namedArguments) {

        Class[] fetcherClasses = translationHolder.getFetcherClasses();
        // The ListFetcher receives the per-column fetch classes, and its rows are cast to lists of
        // column values further down.
        SingleQuery singleQuery = new SingleQuery(translationHolder.getTranslatedSqlString(), null, new ListFetcher(fetcherClasses));
        // Without pagination no paging is set, and the requested count reported in the result
        // metadata is -1.
        if ( pagination != null ) {
            singleQuery.setPaging(new Paging(pagination.getFirst(), pagination.getCount(), pagination.isTotalCountOptional()));
        }
        // Bind values are ordered by SQL variable position. Mismatched argument counts or unknown
        // names throw DqlException here, before any SQL runs.
        List<Object> argumentValues = TranslationHolder.applyArguments(translationHolder.computeArgumentMapping(), positionalArguments, namedArguments);
        // A parameter setter is installed only when the SQL has at least one bound variable.
        if ( argumentValues.size() > 0 ) {
            singleQuery.setParameterSetter(new DqlParameterSetter(argumentValues));
        }
        List<Object> fetchedRows = null;
        Result<Object> queryResult = null;
        try {
            
            queryResult = QueryHandler.executeQueryStatic(singleQuery);
            fetchedRows = queryResult.getData();
        } catch (Exception e) {
            // Any failure from the query handler is wrapped, so callers see a
            // DqlExecutionException.
            throw new DqlExecutionException(e);
        }
        List<List<Object>> rows = new ArrayList<List<Object>>();
        if ( fetchedRows != null ) {
            for ( Object row : fetchedRows ) {
                rows.add((List<Object>) row);
            }
        }
        // Stream columns are replaced by strings here, before the rows are placed in the result.
        rows = decorateData(rows, fetcherClasses);
        ListDescription listDescription = queryResult.getListDescription();
        int requestedCount = pagination == null ? -1 : pagination.getCount();
        // The pagination metadata combines the requested count with whether a total is included,
        // the actual count and the list head, as reported by the query handler.
        return new DqlResultImpl(rows, translationHolder.getQueryMetadata(), new PaginationMetadata(requestedCount, listDescription.getIncludeCount(), listDescription.getActualCount(), listDescription.getListHead()), translationHolder.getWarnings());
    }
    
    /**
     * Rewrites rows in place and returns the same list. Each column whose fetch class is
     * InputStream or a subtype is read into a string, and a null stream stays null. For example,
     * fetch classes [String, InputStream] turn a row ["a", stream of "xyz"] into ["a", "xyz"].
     */
    private List<List<Object>> decorateData( List<List<Object>> data, Class[] fetcherClasses) throws DqlException {
        try {
            for ( List<Object> row : data ) {
                for (int i =0; i<fetcherClasses.length; i++) {
                    if ( InputStream.class.isAssignableFrom(fetcherClasses[i]) ) {
                        //Read the stream and return a string object
                        String newValue = streamToString( (InputStream) row.get(i) );
                        row.set(i, newValue);
                    }
                }
            }
            return data;
        } catch (IOException e) {
            // A read error on any stream is reported as a DqlExecutionException.
            throw new DqlExecutionException(e);
        }
    }
    
    /**
     * The bytes are decoded as UTF-8. The stream is read to its end and is not closed here.
     */
    private String streamToString(InputStream inputStream) throws IOException {
        // A null column value yields null, not an empty string.
        if ( inputStream == null ) return null;
        return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }

    public DqlResult query(DqlRequest dqlRequest) {
        TranslationHolder translationHolder = getTranslation(dqlRequest);
        DqlResult result = executeQuery(translationHolder, dqlRequest.getPagination(), dqlRequest.getArgList(), dqlRequest.getNamedArgs());
        // Logging happens only after execution returns, so a query that throws is not logged.
        logger.log(dqlRequest, translationHolder.getTranslatedSqlString());
        return result;
    }

    /**
     * Strategy that maps a column's value class and property descriptor to the class the column is
     * fetched as.
     */
    interface FetcherMapping {
        Class forClass(Class columnValueClass, PropertyDescriptor propertyDescriptor);
    }
}
