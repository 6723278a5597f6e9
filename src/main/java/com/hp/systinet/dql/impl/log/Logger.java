/*
 * Writes debug traces of DQL requests and logical transactions to six commons-logging categories
 * named after this class with a suffix, and does nothing unless at least one of them is enabled.
 * Each logged request gets a running number. It can be written as serialized XML, as DQL text, or
 * as DQL together with its translated SQL. The "unique" categories skip requests whose normalized
 * DQL has already been seen. begin and end number transactions per label across all threads and
 * keep a per-thread begin/end balance, which assertTransactionsClosed checks.
 */
package com.hp.systinet.dql.impl.log;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.impl.service.CompiledDqlImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Logger {

    private static final Log allRequestLog = LogFactory.getLog(Logger.class.getName() + ".allRequests");
    private static final Log uniqueRequestLog = LogFactory.getLog(Logger.class.getName() + ".uniqueRequests");
    private static final Log allDqlLog = LogFactory.getLog(Logger.class.getName() + ".allStatements");
    private static final Log uniqueDqlLog = LogFactory.getLog(Logger.class.getName() + ".uniqueStatements");
    private static final Log uniqueDqlSqlLog = LogFactory.getLog(Logger.class.getName() + ".translations");
    private static final Log allRequestTxLog = LogFactory.getLog(Logger.class.getName() + ".allTx");

    /**
     * Normalized DQL texts already seen by a unique category. The set grows for the life of this
     * instance and is only accessed under the instance lock.
     */
    private HashSet<String> reportedDqls = new HashSet<String>();

    /**
     * Running request count. The value after increment is the n shown in DQL(n) and SQL(n).
     */
    private int statements = 0;

    /**
     * Per-label counts of begin calls and of end calls across all threads. Each map is locked on
     * itself while it is updated.
     */
    private Map<String, Long> txBeginNumbers = new HashMap<String, Long>();
    private Map<String, Long> txEndNumbers = new HashMap<String, Long>();

    /**
     * Per-thread map from label to begins minus ends, created lazily by getTxBalanceMap.
     */
    private ThreadLocal<Map<String, Long>> txBalanceHolder = new ThreadLocal<Map<String, Long>>();

    public void log(DqlRequest dqlRequest, String translatedSql) {
        if (dqlRequest == null) return;
        boolean allRequestLogEnabled = allRequestLog.isDebugEnabled();
        boolean uniqueRequestLogEnabled = uniqueRequestLog.isDebugEnabled();
        boolean allDqlLogEnabled = allDqlLog.isDebugEnabled();
        boolean uniqueDqlLogEnabled = uniqueDqlLog.isDebugEnabled();
        boolean uniqueDqlSqlLogEnabled = uniqueDqlSqlLog.isDebugEnabled();
        boolean allRequestTxLogEnabled = allRequestTxLog.isDebugEnabled();
        if (allRequestLogEnabled || uniqueRequestLogEnabled || allDqlLogEnabled || uniqueDqlLogEnabled || uniqueDqlSqlLogEnabled || allRequestTxLogEnabled) {
            // For example, the third request logged while any category is enabled is written as
            // DQL(3)=...;
            final int statementNumber = ++statements;
            boolean uniqueDql = false;
            // Uniqueness is checked only when a unique category needs it, because the check itself
            // records the DQL as seen.
            if (uniqueRequestLogEnabled || uniqueDqlLogEnabled || uniqueDqlSqlLogEnabled)
                uniqueDql = !alreadyReported(dqlRequest);

            if (allRequestLogEnabled || uniqueRequestLogEnabled || allRequestTxLogEnabled) {
                // The request is serialized once and the same XML is reused for all three request
                // categories.
                Serializer serializer = new Serializer();
                String result = serializer.serializeDqlRequest(dqlRequest);
                if (allRequestLogEnabled)
                    allRequestLog.debug(result);
                if (uniqueRequestLogEnabled && uniqueDql)
                    uniqueRequestLog.debug(result);
                if (allRequestTxLogEnabled)
                    allRequestTxLog.debug(result);
            }

            if (allDqlLogEnabled || uniqueDqlLogEnabled || uniqueDqlSqlLogEnabled) {
                String dql = getDql(dqlRequest);
                if (allDqlLogEnabled)
                    allDqlLog.debug("DQL(" + statementNumber + ")=" + dql + ";");
                if (uniqueDqlLogEnabled && uniqueDql)
                    uniqueDqlLog.debug("DQL(" + statementNumber + ")=" + dql + ";");
                // The translations category writes each new DQL and the SQL passed in, both tagged
                // with the same number.
                if (uniqueDqlSqlLogEnabled && uniqueDql) {
                    uniqueDqlSqlLog.debug("DQL(" + statementNumber + ")=" + dql + ";");
                    uniqueDqlSqlLog.debug("SQL(" + statementNumber + ")=" + translatedSql + ";");
                }

            }
        }
    }

    /**
     * Adds one to this thread's balance for the label and logs the label's global begin count
     * after increment.
     */
    public void begin(String label, int level) {
        if (allRequestTxLog.isDebugEnabled()) {
            long txNumber = getTransactionNumber(label, true);
            allRequestTxLog.debug("<BEGIN_TRANSACTION level=\"" + level + "\" label=\"" + label + "\" number=\"" + txNumber + "\"/>");
        }
    }

    /**
     * Subtracts one from this thread's balance for the label and logs the label's global end count
     * after increment.
     */
    public void end(String label, int level) {
        if (allRequestTxLog.isDebugEnabled()) {
            long txNumber = getTransactionNumber(label, false);
            allRequestTxLog.debug("<END_TRANSACTION level=\"" + level + "\" label=\"" + label + "\" number=\"" + txNumber + "\"/>");
        }
    }

    /**
     * Checks only the calling thread's balances. A positive balance means begins without ends, and
     * a negative one means ends without begins. For example, two begins and one end for "x" leave
     * 1, which is reported as pending. Any nonzero balance logs a framed list and then throws.
     * Balances are not reset afterwards.
     */
    public void assertTransactionsClosed() {
        if (allRequestTxLog.isDebugEnabled()) {
            boolean errorFound = false;
            Map<String, Long> txBalance = getTxBalanceMap();
            for (String label : txBalance.keySet()) {
                Long balance = txBalance.get(label);
                if (balance != 0) {
                    if (!errorFound) {
                        allRequestTxLog.debug("************************************************************************");
                        allRequestTxLog.debug("* ERROR - ASSERTION FAILURES:");
                    }
                    errorFound = true;
                    // For a negative balance the count is negated so the message shows a positive
                    // number.
                    if (balance > 0)
                        allRequestTxLog.debug("* " + new DqlImplL10n("dqlLogger.pendingTransaction").arg(balance).arg(label));
                    else
                        allRequestTxLog.debug("* " + new DqlImplL10n("dqlLogger.notStartedTransaction").arg(Long.valueOf(-balance)).arg(label));
                }
            }
            if (errorFound) {
                allRequestTxLog.debug("************************************************************************");
                throw new DqlLogException(new DqlImplL10n("dqlLogger.logicalTransactionAssert"));
            }
        }
    }

    /**
     * Synchronized because reportedDqls is shared by every thread using this Logger. add returns
     * false for a duplicate, so only the first caller for a given DQL gets false.
     */
    private synchronized boolean alreadyReported(DqlRequest dqlRequest) {
        String dql = getDql(dqlRequest);
        dql = normalizeDql(dql);
        return !reportedDqls.add(dql);
    }

    /**
     * Uses the parsed statement first, then the compiled form (read by casting it to
     * CompiledDqlImpl), then the raw DQL string.
     */
    private String getDql(DqlRequest dqlRequest) {
        String dql;
        if (dqlRequest.getDqlStatement() != null)
            dql = dqlRequest.getDqlStatement().toString();
        else if (dqlRequest.getCompiledDql() != null)
            dql = ((CompiledDqlImpl) dqlRequest.getCompiledDql()).getDql();
        else
            dql = dqlRequest.getDql();
        return dql;
    }

    /**
     * Statements that differ only in whitespace or letter case count as the same. For example,
     * "SELECT a FROM b" and "select a\nfrom b" both become "selectafromb".
     */
    private String normalizeDql(String dql) {
        dql = removeWhiteSpaces(dql);
        dql = dql.toLowerCase();
        return dql;
    }

    private String removeWhiteSpaces(String dql) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dql.length(); i++) {
            char c = dql.charAt(i);
            if (!whitespace(c))
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Only space, tab, newline and carriage return are removed. Other whitespace characters are
     * kept.
     */
    private boolean whitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    private long getTransactionNumber(String label, boolean begin) {
        Map<String, Long> txNumbers;
        if (begin) {
            txNumbers = txBeginNumbers;
        } else {
            txNumbers = txEndNumbers;
        }

        // The thread balance goes up on begin and down on end, and the value returned here is not
        // used.
        Map<String, Long> txBalance = getTxBalanceMap();
        getTransactionNumber(label, txBalance, begin);
        long result;
        // The global counter is always increased, whether the call is a begin or an end.
        synchronized (txNumbers) {
            result = getTransactionNumber(label, txNumbers, true);
        }
        return result;
    }

    /**
     * A missing label starts at zero, so the first increase returns 1 and the first decrease
     * returns -1.
     */
    private long getTransactionNumber(String label, Map<String, Long> txNumbers, boolean increase) {
        Long result = txNumbers.get(label);
        if (result == null) result = 0L;
        if (increase)
            result++;
        else
            result--;
        txNumbers.put(label, result);
        return result;

    }

    private Map<String, Long> getTxBalanceMap() {
        Map<String, Long> txBalanceMap = txBalanceHolder.get();
        if (txBalanceMap == null) {
            txBalanceMap = new HashMap<String, Long>();
            txBalanceHolder.set(txBalanceMap);
        }
        return txBalanceMap;
    }

}
