/*
 * Turns DQL text or a parsed statement into a TranslationResult. The statement is validated:
 * errors are thrown and warnings are copied. Then the preprocessors run, types are collected into
 * a traverse context, and property expressions are resolved to SQL in three passes. After that the
 * select is translated, metadata is collected, and the SQL is printed with its variables in print
 * order. A per-thread recursion counter kept in requestCache lets translate be called again on the
 * same thread while a translation is running. The whole per-thread cache is cleared when the
 * outermost call ends. Collaborators are injected through setters. setUnifiedRegistry also fills
 * artifactRegistry and dbMediator.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlImplL10nList;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.DqlValidateException;
import com.hp.systinet.dql.impl.DqlStatus;
import com.hp.systinet.dql.impl.DqlStatusItem;
import com.hp.systinet.dql.impl.parser.DqlParser;
import com.hp.systinet.dql.impl.translator.functions.DqlFunctionRegistry;
import com.hp.systinet.dql.impl.translator.preprocess.DqlPreprocessorRegistry;
import com.hp.systinet.dql.impl.validator.DqlValidator;
import com.hp.systinet.dql.impl.virtual.DbMediatorVirtuallyEnhanced;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.UnifiedRegistryLayer;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.sql.SqlStringBuilder;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.persistence.DbType;
import com.hp.systinet.persistence.DbTypeHolder;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.security.acl.Authorizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.systinet.localization.L10n;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class Translator implements BeanFactoryAware {
    private static final Log log = LogFactory.getLog(Translator.class);


    /**
     * Used in each translation to look up the metadata collector bean by name.
     */
    BeanFactory beanFactory;
    DbMediatorVirtuallyEnhanced dbMediator;
    ArtifactRegistry artifactRegistry;
    DqlFunctionRegistry dqlFunctionRegistry;
    Authorizer authorizer;
    TypeCollector typeCollector;
    DqlValidator dqlValidator;
    DbTypeHolder dbTypeHolder;
    DqlSecurityModeHolder dqlSecurityModeHolder;
    UnifiedRegistryLayer unifiedRegistry;
    ConcatHelper concatHelper;
    private DqlPreprocessorRegistry dqlPreprocessorRegistry;


    /**
     * Per-thread flag that starts as false. Nothing in this class reads or writes it.
     */
    public static ThreadLocal<Boolean> skipAclAndDeletedCheckInRecursiveCall = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Per-thread cache keyed by class. This class stores its recursion counter under its own key.
     * When the outermost translate ends, the whole map for the thread is cleared, so entries put
     * in by any class last only for one top-level translation.
     */
    public static ThreadLocal<Map<Class, Map>> requestCache = new ThreadLocal<Map<Class, Map>>() {
        @Override
        protected Map<Class, Map> initialValue() {
            return Collections.synchronizedMap(new HashMap<Class,Map>());
        }
    };

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }
    
    /**
     * Set the unified registry layer. Initializes artifact registry and db mediator.
     *
     * @param unifiedRegistry
     */
    public void setUnifiedRegistry(UnifiedRegistryLayer unifiedRegistry) {
        // artifactRegistry and dbMediator are taken from this layer, so it must be set before
        // translate runs.
        this.unifiedRegistry = unifiedRegistry;
        this.artifactRegistry = unifiedRegistry.getArtifactRegistry();
        this.dbMediator = unifiedRegistry.getDbMediatorVE();
    }

    public void setDqlFunctionRegistry(DqlFunctionRegistry dqlFunctionRegistry) {
        this.dqlFunctionRegistry = dqlFunctionRegistry;
    }

    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }


    public void setTypeCollector(TypeCollector typeCollector) {
        this.typeCollector = typeCollector;
    }


    public void setDqlValidator(DqlValidator dqlValidator) {
        this.dqlValidator = dqlValidator;
    }


    public void setDbTypeHolder(DbTypeHolder dbTypeHolder) {
        this.dbTypeHolder = dbTypeHolder;
    }

    public void setDqlSecurityModeHolder(DqlSecurityModeHolder dqlSecurityModeHolder) {
        this.dqlSecurityModeHolder = dqlSecurityModeHolder;
    }

    public DqlSecurityModeHolder getDqlSecurityModeHolder() {
        return dqlSecurityModeHolder;
    }
    
    public void setConcatHelper(ConcatHelper concatHelper) {
        this.concatHelper = concatHelper;
    }
    
    public void setDqlPreprocessorRegistry(DqlPreprocessorRegistry dqlPreprocessorRegistry) {
        this.dqlPreprocessorRegistry = dqlPreprocessorRegistry;
    }
    
    
    /**
     * Creates a new parser for each call, then does the full statement translation.
     */
    public TranslationResult translate(String dql) {
        DqlParser parser = new DqlParser();
        DqlStatement dqlStatement = parser.parse(dql);

        return translate(dqlStatement);
    }


    public TranslationResult translate(DqlStatement dqlStatement) {

        // Entering the context first lets warn calls from nested code land in this result. The
        // finally block leaves the context again.
        TranslationResult translationResult = new TranslationResult();
        translationResult.enterContext();

        Map<Class, Map> rcmap = requestCache.get();
        // Lazily creates this class's map within the per-thread cache.
        Map cache = rcmap.get(getClass());
        if (cache == null) {
            cache = new HashMap();
            rcmap.put(getClass(), cache);
        }

        // Nesting depth on this thread. The first call stores 1, and a translate called while it
        // runs stores 2.
        String KEY = "recursionCounter";

        int level;
        if (cache.containsKey(KEY)) {
            level = (Integer) cache.get(KEY);
            level++;
            cache.put(KEY, level);
        } else {
            level = 1;
            cache.put(KEY, level);
        }

        // The counter is raised before the try block, so the decrement in finally keeps it
        // balanced even when translation throws.
        try {
            // Create new alias manager
            AliasManager aliasManager = new AliasManager();

            // A null statement is an internal error. Any non-select statement is a translation
            // error.
            if (dqlStatement == null) {
                throw new DqlInternalException(new DqlImplL10n("dqlTranslator.nullStatement"));
            } else if (!(dqlStatement instanceof SelectStatement)) {
                throw new DqlTranslateException(new DqlImplL10n("dqlTranslator.onlySelect"));
            }
            SelectStatement selectStatement = (SelectStatement) dqlStatement;

            DqlStatus dqlStatus = this.dqlValidator.validate(selectStatement, this.dqlSecurityModeHolder);
            // All ERROR items are joined into one DqlValidateException. When there are no errors,
            // only WARNING items are copied into the result.
            if (dqlStatus.containsError()) {
                List<L10n> errors = new ArrayList<L10n>();
                for (DqlStatusItem dqlStatusItem : dqlStatus.getValidationResultItems()) {
                    if (DqlStatusItem.Severity.ERROR.equals(dqlStatusItem.getSeverity())) {
                        errors.add(dqlStatusItem.getMessage());
                    }
                }

                DqlImplL10n l10n = new DqlImplL10nList("dqlTranslator.validationFailed", " ", errors);
                throw new DqlValidateException(l10n);
            } else {
                for (DqlStatusItem dqlStatusItem : dqlStatus.getValidationResultItems()) {
                    if (DqlStatusItem.Severity.WARNING.equals(dqlStatusItem.getSeverity())) {
                        translationResult.addWarn(dqlStatusItem.getMessage());
                    }
                }
                
            }

            // Run preprocessor
            dqlStatement = dqlPreprocessorRegistry.callPreprocessors(dqlStatement);
            // Preprocessors are expected to return a SelectStatement. Any other type causes a
            // ClassCastException here.
            selectStatement = (SelectStatement) dqlStatement;
            
            // Create and initialize traverse tree context
            TraverseTreeContext treeContext = this.typeCollector.processTypeCollection(selectStatement, aliasManager);

            // Translate from DQL to SQL

            // Get database type
            DbType dbType = this.dbTypeHolder.getDbType();

            // Create SQL builder and translate statement
            SqlBuilder sqlBuilder = new SqlBuilder(treeContext, this.dqlFunctionRegistry, dbType != null ? dbType: DbType.oracle, aliasManager);

            // Resolve SQL context for PropertyExpressions
            resolveContext(treeContext, aliasManager, sqlBuilder, dbType);

             // Translate database specific statement
            com.hp.systinet.dql.sql.model.SelectStatement sqlStatement = sqlBuilder.translateSelect(selectStatement);

            // Create metadata
            MetadataCollector metadataCollector = (MetadataCollector) beanFactory.getBean("pl-dql.metadataCollector");
            // The first element of the pair holds the column metadata and the second holds the
            // column names. Both become the result metadata.
            Pair<List<ColumnMetadata>, List<String>> pair = metadataCollector.processMetadataCollection(selectStatement, treeContext);
            List<ColumnMetadata> columnMetadatas = pair.getFirst();
            List<String> columnNames = pair.getSecond();
            DqlResultMetadata dqlMetadata = new DqlResultMetadataImpl(columnNames, columnMetadatas);

            // Print a string representation of SQL; its variables are bound in the order they are printed
            SqlStringBuilder sqlStringBuilder = new SqlStringBuilder();
            // Variables are collected while the statement prints. setSqlVariables later stores
            // them in that printed order, which is the binding order.
            sqlStringBuilder.setRoot(sqlStatement);
            sqlStatement.toString(sqlStringBuilder);
            String sql = sqlStringBuilder.toString();
            if (log.isDebugEnabled()) {
                String logMessage = "DQL: '" + dqlStatement + "' was translated into SQL: '" + sql + "'.";
                log.debug(logMessage);
            }


            // With debug logging on, the returned SQL gets a leading SQL comment quoting the DQL.
            // Braces in the DQL become dots, and any case of "order by" becomes ORDER_BY. The SQL
            // text returned therefore depends on the log level.
            if (log.isDebugEnabled()) {
                log.debug("dql=" + dqlStatement.toString() + ", sql=" + sql);
                String dqlStatement4Debug = replaceIgnorecase(dqlStatement.toString().replace("}",".").replace("{","."),"order by","ORDER_BY");
                sql = "/* This SQL was generated from DQL (" + dqlStatement4Debug + ") */ \n " + sql;
            }

            translationResult.setSql(sql);
            translationResult.setDqlResultMetadata(dqlMetadata);
            translationResult.setDqlVariables(treeContext.getDqlVariables());
            translationResult.setSqlVariables(sqlStringBuilder.getVariables());
            translationResult.setSql2dqlVariable(treeContext.getSql2dqlVariable());

        } catch (RuntimeException e) {
            if (log.isDebugEnabled()) {
                String logMessage = "failed translation for DQL: '" + dqlStatement + "'";
                log.debug(logMessage);
            }
            throw e;
        } finally {
            // On nested calls the lowered depth is saved. When the outermost call finishes, the
            // whole per-thread request cache is cleared, including entries from other classes.
            --level;
            if (level > 0)
                cache.put(KEY, level);
            else {
                rcmap.clear();
            }
            // Runs last, after the cache cleanup. It throws if another result was left on top of
            // the stack.
            translationResult.leaveContext();
        }


        return translationResult;
    }

    /**
     * Case-insensitive replace: matches are found in a lowercased copy, and text is copied from
     * the original. For example, ("a Order By b", "order by", "ORDER_BY") gives "a ORDER_BY b".
     * Found positions line up with the original only while lowercasing keeps the string length.
     */
    private String replaceIgnorecase(String source, String oldValue, String newValue) {
        StringBuilder result = new StringBuilder();
        String sourceLower = source.toLowerCase();
        String oldValueLower = oldValue.toLowerCase();

        int fromIndex = 0;
        int index;
        while ((index = sourceLower.indexOf(oldValueLower, fromIndex)) != -1) {
            result.append(source.substring(fromIndex, index));
            result.append(newValue);
            fromIndex = index + oldValueLower.length();
        }
        result.append(source.substring(fromIndex));

        return result.toString();
    }

    /**
     * Resolves the SQL element names of PropertyExpressions. Method uses the alias manager.
     * This method assumes that type collection was executed.
     */
    private void resolveContext(TraverseTreeContext treeContext, AliasManager aliasManager,
                                SqlBuilder sqlBuilder, DbType dbType) {

        // 1. Collect select contexts.
        List<SelectContext> selectContextList = treeContext.getSelectContexts();

        // 2. Process property recognition.
        PropertyRecognizer propertyRecognizer = new PropertyRecognizer(selectContextList, this.artifactRegistry, aliasManager, unifiedRegistry.getPropertyTypeRegistry());
        // First pass: recognizes the properties in every select context, using the artifact
        // registry and the property type registry.
        propertyRecognizer.process();

        // 3. Process property - column  mapping.
        Property2ColumnMapper mapper = new Property2ColumnMapper(selectContextList, this.dbMediator, aliasManager,
                this.authorizer);
        // Second pass: maps properties to columns through the db mediator, with the authorizer
        // passed in.
        mapper.process();


        // 4. Process select compose.
        SelectComposer selectComposer = new SelectComposer(selectContextList, sqlBuilder, aliasManager, dbType, concatHelper);
        // Last pass: composes the selects into the shared SqlBuilder, which translateSelect then
        // uses. All three passes work on the same select contexts and alias manager.
        selectComposer.process();
    }
}
