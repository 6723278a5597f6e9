package com.hp.systinet.dql.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of every concrete DQL model node. It keeps the per-node scratch map of the translator and the
 * helpers the nodes share to print themselves as DQL. The validator reflects only over the fields
 * declared by the concrete class, so the fields here are never validated.
 */
public abstract class AbstractDqlNode implements DqlNode {
    /**
     * Words that the grammar reserves; an identifier equal to one of them prints quoted.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
            "select", "distinct", "as", "from", "where", "group", "by", "having", "order", "asc", "desc",
            "union", "all", "intersect", "except", "join", "inner", "left", "on", "using", "and", "or",
            "not", "is", "null", "like", "escape", "in", "exists", "case", "when", "then", "else", "end",
            "native", "fixed", "bind", "assert"));

    /**
     * Scratch space of the translator, keyed by name; not part of the DQL text
     */
    private final Map<String, Object> nodeContext = new HashMap<String, Object>();

    /**
     * Returns the per-node scratch map, never null.
     *
     * @return node context
     */
    public Map<String, Object> getNodeContext() {
        // The same mutable map is returned on every call, and its entries stay with this node.
        return nodeContext;
    }

    /**
     * Prints an identifier so that the grammar reads it back: a plain identifier that is not a
     * reserved word or an already quoted one prints as stored, anything else in double quotes.
     *
     * @param id identifier as stored
     * @return printable identifier
     */
    protected static String identifier(String id) {
        if (id == null) {
            return null;
        }
        // A value already quoted, with its quotes, is kept as is; a lone quote character does not
        // count as quoted.
        if (id.length() > 1 && id.charAt(0) == '"' && id.charAt(id.length() - 1) == '"') {
            return id;
        }
        // Compared lowercased, so ORDER and Order are quoted like order. Examples: name prints as
        // name, order as "order", and my-col as "my-col".
        if (id.matches("[a-zA-Z_][a-zA-Z0-9_]*") && !KEYWORDS.contains(id.toLowerCase())) {
            return id;
        }
        return "\"" + id + "\"";
    }

    /**
     * Prints a value as a DQL string literal, with every quote doubled.
     *
     * @param value unquoted value
     * @return quoted literal
     */
    protected static String literal(String value) {
        // Example: O'Brien prints as 'O''Brien'; null prints as the empty literal ''.
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Prints the items separated by a comma and a space; a null list prints nothing.
     *
     * @param items items to print
     * @return printed list
     */
    protected static String list(List<?> items) {
        StringBuilder result = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i != 0) {
                    result.append(", ");
                }
                // Each item prints by its toString(); an empty list gives an empty text, like a
                // null one.
                result.append(items.get(i));
            }
        }
        return result.toString();
    }

    /**
     * Binding strength of a node: 1 for + - || and or, 2 for * / and and, 3 for unary and not, 4 for the rest.
     */
    private static int precedence(DqlNode node) {
        if (node instanceof BinaryExpression) {
            return precedence(((BinaryExpression) node).getOperator());
        } else if (node instanceof LogicalCondition) {
            // OR binds weakest (1) and AND at 2, so an OR under an AND prints in parentheses.
            return (((LogicalCondition) node).getOperator() == LogicalCondition.Operator.AND) ? 2 : 1;
        } else if (node instanceof UnaryExpression || node instanceof NotCondition) {
            return 3;
        }
        // Anything else, including a null node, binds tightest and never gets parentheses.
        return 4;
    }

    /**
     * Prints an operand, in parentheses when it binds weaker than the given strength. Parsed trees
     * never need them: there the parentheses are WrappedExpression and WrappedCondition nodes.
     *
     * @param node operand expression or condition
     * @param minimum lowest strength printed without parentheses
     * @return printed operand
     */
    protected static String operand(DqlNode node, int minimum) {
        // Example: a + b as an operand of * with minimum 2 has strength 1 and prints as (a + b); a
        // * b under + prints bare.
        if (precedence(node) < minimum) {
            return "(" + node + ")";
        }
        // String.valueOf prints a null node as null instead of throwing.
        return String.valueOf(node);
    }

    /**
     * Returns the strength of the binary operator: 1 for + - ||, 2 for * /.
     */
    protected static int precedence(BinaryExpression.Operator operator) {
        return (operator == BinaryExpression.Operator.MULTIPLY || operator == BinaryExpression.Operator.DIVIDE) ? 2 : 1;
    }
}
