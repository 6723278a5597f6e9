/*
 * Static helpers used while translating DQL to SQL: removing one pair of wrapping double quotes
 * from an identifier, null-aware comparison of names, aliases and name lists, AND-merging a where
 * condition with a join condition, and joining a prefix path with property parts. The methods keep
 * no state and can be called in any order.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.TableAlias;

import java.util.LinkedList;
import java.util.List;

public class TranslationHelper {
    /**
     * Removes wrapping double quotes from identifier names.
     *
     * @param id
     * @return
     */
    public static String normalizeIdentifier(String id) {
        // Null and empty ids are returned unchanged.
        if ((id != null) && (id.length() != 0)) {
            // Quotes are stripped only when the id is longer than one character, starts and ends
            // with a double quote, and has no other quote inside. For example "\"name\"" becomes
            // name, "\"a\"b\"" is kept whole, and a lone "\"" is kept.
            if ((id.length() > 1) && ('"' == id.charAt(0)) && ('"' == id.charAt(id.length() - 1)) && (!id.substring(1, id.length() - 1).contains("\""))) {
                id = id.substring(1, id.length() - 1);
            }
        }
        return id;
    }

    /**
     * Compares two identifiers; a null first identifier never matches.
     */
    public static boolean matchIdentifiers(String propertyName1, String propertyName2) {
        // Uses String.equals, so the match is case-sensitive and a null second name never matches
        // a non-null first.
        return (propertyName1 != null) && propertyName1.equals(propertyName2);
    }

    /**
     * Compares two DQL aliases; a null first alias never matches.
     */
    public static boolean matchIdentifiers(TableAlias alias1, TableAlias alias2) {
        return (alias1 != null) && alias1.equals(alias2);
    }

    /**
     * Lists match when they have the same length and each pair matches by position. A null list
     * matches a null or empty list. Elements go through the String overload, so two null elements
     * at the same position do not match.
     */
    public static boolean matchIdentifiers(List<String> subPropertyNames1, List<String> subPropertyNames2) {
        if (subPropertyNames1 == null) return (subPropertyNames2 == null || subPropertyNames2.size() == 0);
        if (subPropertyNames2 == null) return (subPropertyNames1.size() == 0);
        int size1 = subPropertyNames1.size();
        int size2 = subPropertyNames2.size();
        if (size1 != size2) return false;
        for (int i = 0; i < size1; i++) {
            if (!matchIdentifiers(subPropertyNames1.get(i), subPropertyNames2.get(i))) return false;
        }
        return true;
    }

    /**
     * Merges into one AND condition. An existing AND where condition is reused and changed in
     * place; any other where condition is wrapped in a new AND. An AND join condition is flattened
     * into its children. For example, where (A AND B) and join (C AND D) return the where object
     * itself, now holding A, B, C and D.
     */
    public static Condition mergeConditions(Condition whereCondition, Condition joinCondition) {
        if ((whereCondition == null) && (joinCondition == null)) {
            return null;
        } else {
            LogicalCondition result;
            if ((whereCondition != null) && whereCondition instanceof LogicalCondition &&
                    ((LogicalCondition) whereCondition).getOperator() == LogicalCondition.Operator.AND)
            {
                result = (LogicalCondition) whereCondition;
            } else {
                result = new LogicalCondition(LogicalCondition.Operator.AND);
                if (whereCondition != null) {
                    result.addCondition(whereCondition);
                }
            }
            if ((joinCondition != null) && joinCondition instanceof LogicalCondition &&
                    ((LogicalCondition) joinCondition).getOperator() == LogicalCondition.Operator.AND)
            {
                result.addConditions(((LogicalCondition) joinCondition).getConditions());
            } else if (joinCondition != null) {
                result.addCondition(joinCondition);
            }

            // An AND with no children, such as an empty AND where condition with a null join,
            // gives null rather than an empty condition.
            if ((result.getConditions() == null) || (result.getConditions().size() == 0)) {
                result = null;
            }
            return result;
        }
    }

    /**
     * Prefix names come first, then the property parts. A null prefix is skipped, but
     * propertyParts must not be null because LinkedList.addAll throws NullPointerException on
     * null.
     */
    public static LinkedList<String> getRealSubpropertyName(List<String> prefixNames, List<String> propertyParts) {
        LinkedList<String> result = new LinkedList<String>();
        if (prefixNames != null){
            result.addAll(prefixNames);
        }
        result.addAll(propertyParts);
        return result;
    }
}
