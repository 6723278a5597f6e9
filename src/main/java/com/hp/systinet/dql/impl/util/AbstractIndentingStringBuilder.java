/*
 * Builds indented text while tracking the current line and column, using a stack of column
 * positions as nested indentation levels. box and unbox push and pop the current column, paren and
 * unparen wrap text in two such levels, and indent and unindent open and close a block indentStep
 * columns deeper. The stack starts empty, so a subclass must push a base level before any call
 * that reads the current indent. When a level closes on a line holding only spaces, those spaces
 * are trimmed back to the enclosing column.
 */
package com.hp.systinet.dql.impl.util;

import java.util.Stack;

public abstract class AbstractIndentingStringBuilder {

    protected PositionAwareStringBuilder stringBuilder = new PositionAwareStringBuilder();
    public int indentStep = 2;
    protected Stack<Integer> indentStack = new Stack<Integer>();
    public Integer minimalLineWidth = null;

    public int getCurrentIndent(){
        return indentStack.peek();
    }

    public void paren() {
        box();
        append('(');
        box();
    }

    public void unparen() {
        unbox(); unbox();
        append(')');
    }

    public void box(){
        indentStack.push(stringBuilder.column );
    }

    public void unbox() {
        indentStack.pop();
        if (stringBuilder.onlyWhitespaceOnThisLine) {
            unspacesTo(getCurrentIndent());
        }
    }

    /**
     * Targets the current indent plus indentStep, e.g. 4 + 2 = 6: a blank line is padded or
     * trimmed to column 6, a line with text gets a newline indented to 6, and box then records 6
     * as the new level.
     */
    public void indent() {
        boolean resolved = false;
        int n = getCurrentIndent() + indentStep;

        if (stringBuilder.onlyWhitespaceOnThisLine) {
            if (stringBuilder.column < n) {
                spacesTo(n);
                resolved = true;
            } else if (stringBuilder.column == n) {
                resolved = true;
            } else {
                unspacesTo(n);
                resolved = true;
            }
        }

        if (!resolved) newline(n);
        box();
    }

    /**
     * Pops the level, then returns to the enclosing column: a blank line is trimmed, a line with
     * text gets a newline, and a line at column 0 is left as is.
     */
    public void unindent() {
        unbox();
        if (stringBuilder.column != 0) {
            if (stringBuilder.onlyWhitespaceOnThisLine) {
                unspacesTo(getCurrentIndent());
            } else {
                newline();
            }
        }
    }

    public void newline() {
        newline(getCurrentIndent());
    }


    /**
     * Adds a space only when the last character written was not whitespace, so repeated calls
     * never produce double spaces.
     */
    public void whitespace() {
        if (!stringBuilder.whitespace) stringBuilder.append(' ');
    }

    protected void newline(int n) {
        stringBuilder.append('\n');
        spacesTo(n);
    }

    protected void breakablespace() {
        // When minimalLineWidth is set, a newline is emitted instead of the space once the column
        // passes it.
        if (minimalLineWidth != null) {
            if (stringBuilder.column > minimalLineWidth)
                newline();
            else append(' ');
        } else append(' ');

    }

    protected void spacesTo(int n){
        while (n > stringBuilder.column) stringBuilder.append(' ');
    }

    protected void unspacesTo(int n) {
        while (n < stringBuilder.column) stringBuilder.unspaceWhiteSpaceLine();
    }

    public abstract void append(String s);

    public void append(char c) {
        stringBuilder.append(c);
    }

    public String toString() {
        return stringBuilder.toString();
    }


    public static class PositionAwareStringBuilder {
        StringBuilder sb = new StringBuilder();
        int line = 0;
        int column = 0;
        boolean whitespace = true;
        boolean onlyWhitespaceOnThisLine = true;

        /**
         * Removes one trailing space; an empty buffer throws IndexOutOfBoundsException, and a
         * non-space last character or a line with text throws IllegalStateException, so callers
         * trim only blank lines.
         */
        public void unspaceWhiteSpaceLine() {
            //TODO: implement this more efficiently
            int lastIdx = sb.length()-1;
            if (lastIdx<0) throw new IndexOutOfBoundsException();
            if(sb.charAt(lastIdx) == ' ' && onlyWhitespaceOnThisLine) {
                sb.setLength(lastIdx);
                column--;
            } else {
                throw new IllegalStateException();
            }
        }

        public void append(char c) {
            if (c == '\n') {
                line++;
                column = 0;
                whitespace = true;
                onlyWhitespaceOnThisLine = true;
            } else {
                column++;
                if (c == ' ' || c == '\t' || c == '\r') {
                    whitespace = true;
                } else {
                    whitespace = false;
                    onlyWhitespaceOnThisLine = false;
                }
            }
            sb.append(c);
        }

        public void append(String s) {
            int len = s.length();
            for(int i = 0; i<len ; i++) append(s.charAt(i));
        }

        public String toString() {
            return sb.toString();
        }
    }
}
