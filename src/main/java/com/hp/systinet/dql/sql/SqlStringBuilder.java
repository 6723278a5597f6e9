package com.hp.systinet.dql.sql;

import java.util.ArrayList;
import java.util.List;

import com.hp.systinet.dql.impl.util.AbstractIndentingStringBuilder;
import com.hp.systinet.dql.sql.model.AbstractSqlNode;
import com.hp.systinet.dql.sql.model.SqlNode;
import com.hp.systinet.dql.sql.model.VariableExpression;

/**
 * Indenting string builder the SQL model nodes print themselves into.
 */
public class SqlStringBuilder extends AbstractIndentingStringBuilder {
    /**
     * Node the printing started from
     */
    private AbstractSqlNode root;

    /**
     * Whether the output is meant for reading while debugging
     */
    private boolean debugFriendly;

    /**
     * Variables in the order they were printed, which is the order of their bind positions
     */
    private List<VariableExpression> variables = new ArrayList<VariableExpression>();

    /**
     * Creates new SqlStringBuilder object
     */
    public SqlStringBuilder() {
        // Base indent 0 lets getCurrentIndent work before any box is opened.
        indentStack.push(0);
    }

    /**
     * Sets the node the printing starts from.
     *
     * @param root root node
     */
    public void setRoot(AbstractSqlNode root) {
        // The builder only stores the root; setting it has no effect on text already printed.
        this.root = root;
    }

    /**
     * Sets whether the output is meant for reading while debugging.
     *
     * @param debugFriendly debug friendly flag
     */
    public void setDebugFriendly(boolean debugFriendly) {
        this.debugFriendly = debugFriendly;
    }

    /**
     * Returns the variables printed so far, in print order.
     *
     * @return printed variables
     */
    public List<VariableExpression> getVariables() {
        // Returns the list itself, not a copy, so its order stays the same as the bind positions
        // in the printed text.
        return variables;
    }

    /**
     * Appends the text as is, with no line break or indent; node printers supply every space they
     * need themselves.
     */
    public void append(String s) {
        stringBuilder.append(s);
    }

    /**
     * Prints the node in a box at the current column, so its lines continue at that column.
     *
     * @param node node to print
     */
    public void appendBox(SqlNode node) {
        // Each open is closed right after the node prints, so text that follows goes back to the
        // enclosing level.
        box();
        node.toString(this);
        unbox();
    }

    /**
     * Prints the node as a block one step deeper than the current indent, on its own lines.
     *
     * @param node node to print
     */
    public void appendIndent(SqlNode node) {
        // The same pairing as appendBox: unindent must follow the node so later siblings return to
        // the outer indent.
        indent();
        node.toString(this);
        unindent();
    }

    /**
     * Prints the node in parentheses.
     *
     * @param node node to print
     */
    public void appendParen(SqlNode node) {
        // Parentheses are opened and closed around the node, as in "EXISTS (SELECT ...)".
        paren();
        node.toString(this);
        unparen();
    }
}
