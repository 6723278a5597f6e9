package com.hp.systinet.dql.model;

import com.hp.systinet.lang.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Native SQL written into DQL: native('sql text', column type, ...). It can stand as a select part,
 * an expression or a condition; the text goes to SQL unchanged.
 */
public class SqlFragment extends AbstractDqlNode implements SelectPart, Expression, Condition {
    /**
     * The raw SQL text
     */
    private String value;

    /**
     * Declared columns: (column name, property type name or null for text)
     */
    @OptionalField
    private List<Pair<String, String>> idList = new ArrayList<Pair<String, String>>();

    /**
     * Creates new SqlFragment object
     */
    public SqlFragment() {
    }

    /**
     * Returns the raw SQL text.
     *
     * @return the raw SQL text
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the raw SQL text.
     *
     * @param value the raw SQL text
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the declared columns, never null unless set so.
     *
     * @return List of (column name, property type name or null)
     */
    public List<Pair<String, String>> getIdList() {
        // The stored list itself; changes through it change this fragment.
        return idList;
    }

    /**
     * Adds a declared column.
     *
     * @param id (column name, property type name or null)
     */
    public void addId(Pair<String, String> id) {
        if (idList == null) {
            idList = new ArrayList<Pair<String, String>>();
        }
        idList.add(id);
    }

    public String toString() {
        StringBuilder result = new StringBuilder("native(");
        // The SQL text is printed through literal, matching the quoted first argument of
        // native(...).
        result.append(literal(value));
        // A null list prints just the text, as native('...').
        if (idList != null) {
            for (Pair<String, String> id : idList) {
                // Each column adds ", name", and a typed column adds ", name type"; the pairs (a,
                // null) and (b, t) print as "native('...', a, b t)".
                result.append(", ").append(identifier(id.getFirst()));
                // A null type means text, so nothing is printed after the name.
                if (id.getSecond() != null) {
                    result.append(" ").append(identifier(id.getSecond()));
                }
            }
        }
        return result.append(")").toString();
    }
}
