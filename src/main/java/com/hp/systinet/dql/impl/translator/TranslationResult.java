/*
 * Holds the output of one translation: the SQL text, the result metadata, the DQL and SQL variable
 * lists, a map from each SQL variable to its DQL variable, and a list of warnings. An instance
 * also serves as a per-thread context. enterContext pushes it onto a thread-local stack and
 * leaveContext pops it, so the static warn method reaches the innermost active result without
 * being passed it. Enter and leave calls must be balanced and nested in last-in, first-out order
 * on the same thread.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.dql.model.VariableExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.hp.systinet.localization.L10n;

public class TranslationResult {

    private String sql;

    private DqlResultMetadata dqlResultMetadata;

    private List<VariableExpression> dqlVariables;

    private List<com.hp.systinet.dql.sql.model.VariableExpression> sqlVariables;

    private Map<com.hp.systinet.dql.sql.model.VariableExpression, VariableExpression> sql2dqlVariable;

    public TranslationResult(){
    }

    public TranslationResult(String sql, DqlResultMetadata dqlResultMetadata){
        this.sql = sql;
        this.dqlResultMetadata = dqlResultMetadata;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public DqlResultMetadata getDqlResultMetadata() {
        return dqlResultMetadata;
    }

    public void setDqlResultMetadata(DqlResultMetadata dqlResultMetadata) {
        this.dqlResultMetadata = dqlResultMetadata;
    }

    public List<VariableExpression> getDqlVariables() {
        return dqlVariables;
    }

    public void setDqlVariables(List<VariableExpression> dqlVariables) {
        this.dqlVariables = dqlVariables;
    }

    public List<com.hp.systinet.dql.sql.model.VariableExpression> getSqlVariables() {
        return sqlVariables;
    }

    public void setSqlVariables(List<com.hp.systinet.dql.sql.model.VariableExpression> sqlVariables) {
        this.sqlVariables = sqlVariables;
    }

    /**
     * The map is null until setSql2dqlVariable is called, so this lookup needs that setter first.
     * An unmapped variable returns null.
     */
    public VariableExpression getDqlVariableForSqlVariable(com.hp.systinet.dql.sql.model.VariableExpression sqlVariable) {
        return sql2dqlVariable.get(sqlVariable);
    }

    public void setSql2dqlVariable(Map<com.hp.systinet.dql.sql.model.VariableExpression, VariableExpression> sql2dqlVariable) {
        this.sql2dqlVariable = sql2dqlVariable;
    }

    /**
     * Created with the instance, so addWarn works whether or not the result has entered a context.
     */
    private List<L10n> warnings = new ArrayList<L10n>();

    /**
    * Per-thread stack of active translation results.
    */
    protected static ThreadLocal<Stack<TranslationResult>> threadLocal =
            new ThreadLocal<Stack<TranslationResult>>() {
                @Override
                protected Stack<TranslationResult> initialValue() {
                    return new Stack<TranslationResult>();
                }
            };

    /**
     * Must be paired with leaveContext on the same thread, normally in a finally block, or later
     * warn calls on this thread reach a stale result.
     */
    public void enterContext() {
        threadLocal.get().push(this);
    }

    public void leaveContext() {
        TranslationResult result = threadLocal.get().pop();
        // The top entry is popped before the check, so an out-of-order leave still removes it
        // before throwing. Leaving with an empty stack throws EmptyStackException.
        if (result != this) throw new DqlInternalException(new DqlImplL10n("translationResult.badStackDiscipline"));
    }

    /**
     * Stack.peek throws EmptyStackException when no result has entered a context on this thread.
     */
    public static TranslationResult getCurrentDqlResult() {
        return threadLocal.get().peek();
    }

    /**
     * Valid only between enterContext and leaveContext on the calling thread.
     */
    public static void warn(L10n message) {
        getCurrentDqlResult().addWarn(message);
    }

    public void addWarn(L10n message) {
        warnings.add(message);
    }

    public List<L10n> getWarnings() {
        return warnings;
    }


}
