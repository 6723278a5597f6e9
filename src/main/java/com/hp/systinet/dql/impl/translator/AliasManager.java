package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.sql.model.ColumnAlias;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.lang.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Alias manager, manages registration of table names to make sure no alias longer than 30 chars is generated
 */
public class AliasManager {


    /**
     * Mapping long -> short
     */
    protected Map<String, String> mapping = new HashMap<String, String>();

    /**
     * Mapping short -> long
     */
    protected Map<String, String> inverseMapping = new HashMap<String, String>();

    /**
     * Identifier limit; every generated alias is at most this long.
     */
    private static final int MAX_LENGTH = 30;
    /**
     * Room kept for the hash plus sequence number between prefix and suffix.
     */
    private static final int MIDDLE_LENGTH = 10;

    /**
     * Retrieve table alias
     *
     * @param possiblyLongName original name, may be longer then 30 chars
     * @return table alias
     */
    public TableAlias tableAlias(String possiblyLongName) {

        Pair<String, String> pair = alias(possiblyLongName);
        return new TableAlias(pair.getFirst(), pair.getSecond());
    }


    /**
     * Retrieve column alias
     *
     * @param possiblyLongName original name, may be longer then 30 chars
     * @return column alias
     */
    public ColumnAlias columnAlias(String possiblyLongName) {

        Pair<String, String> pair = alias(possiblyLongName);
        return new ColumnAlias(pair.getFirst(), pair.getSecond());
    }



    private Pair<String, String> alias(String possiblyLongName) {

        // A name seen before always gets the same alias, so repeated lookups stay consistent.
        if (mapping.containsKey(possiblyLongName)) {
            return new Pair<String, String>(possiblyLongName, mapping.get(possiblyLongName));
        }

        // Short names are used as-is unless some long name was already aliased to exactly this
        // text.
        if (possiblyLongName.length() <= MAX_LENGTH) {
            String longer = inverseMapping.get(possiblyLongName);
            if (longer == null) {
                register(possiblyLongName, possiblyLongName);
                return new Pair<String, String>(possiblyLongName, possiblyLongName);
            }

        }
        //name is longer or exists and should be aliased

        // if the original name is long enough use also some characters from the end of the name. If it's not long enough
        // take the name and put the hash between.
        int len = possiblyLongName.length();
        // Example: a 40-char name gives prefix 20 and suffix 20 before trimming; a 15-char name
        // keeps prefix 15 and no suffix.
        int suffixLen = len / 2;
        int prefixLen = len - suffixLen;
        if (len < 20) {
            prefixLen = len;
            suffixLen = 0;
        }

        String name = generateName(suffixLen, prefixLen, possiblyLongName);

        // Registering both directions lets later short names detect a clash with this alias.
        register(possiblyLongName, name);

        return new Pair<String, String>(possiblyLongName, name);
    }

    /**
     * Generate name based which use also a reminders of original name (prefix and suffix len) without exceeding max len
     *
     * @param suffixLen        length of suffix from the original name
     * @param prefixLen        length of prefix from the original name
     * @param possiblyLongName original name
     * @return generated name within the maximum name length limit
     */
    private String generateName(int suffixLen, int prefixLen, String possiblyLongName) {
        int step = 0;

        // Trims suffix and prefix alternately, each down to at least 1 char, until prefix + 10 +
        // suffix fits in 30. Example: 20 + 10 + 20 ends as 10 + 10 + 10.
        while (prefixLen + MIDDLE_LENGTH + suffixLen > MAX_LENGTH) {
            if (step % 2 == 0) {
                if (suffixLen > 1) {
                    suffixLen--;
                }
            } else {
                if (prefixLen > 1) {
                    prefixLen--;
                }
            }
            step++;
        }

        String prefix = possiblyLongName.substring(0, prefixLen);
        int len = possiblyLongName.length();
        String suffix = possiblyLongName.substring(len - suffixLen, len);
        String hash = hash(possiblyLongName);
        // Up to 100 sequence numbers are tried so that names with equal hash codes still get
        // distinct aliases.
        for (int seq = 0; seq < 100; seq++) {
            // The hex hash is up to 8 chars and seq up to 2, which together fill the 10-char
            // middle.
            String testName = prefix + hash + seq + suffix;
            if (!inverseMapping.containsKey(testName)) {
                return testName;
            }
        }
        throw new DqlTranslateException(new DqlImplL10n("aliasSpaceExhausted"));
    }


    /**
     * Register pair of (original name, generated name) in the manager
     *
     * @param original  original name
     * @param generated generated name
     */
    private void register(String original, String generated) {
        mapping.put(original, generated);
        inverseMapping.put(generated, original);
    }


    /**
     * Calculates the hash from the string and returns hex representation as string
     *
     * @param source string to be hashed
     * @return calculated hex hash as string
     */
    private String hash(String source) {
        // String.hashCode is stable across runs, so the same name always yields the same hash
        // text.
        return Integer.toHexString(source.hashCode());
    }

    public Map<String, String> getMapping() {
        // Read-only view; callers see later registrations but cannot change the mapping.
        return Collections.unmodifiableMap(mapping);
    }
}
