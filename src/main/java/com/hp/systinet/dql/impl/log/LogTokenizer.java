/*
 * Splits a character stream into chunks that each end with the closing dqlRequest tag, which gives
 * one serialized request per chunk. It reads one chunk ahead: the constructor and every
 * nextElement call fetch the following chunk. hasMoreElements only checks whether that look-ahead
 * chunk is null. Any text before a tag, such as newlines, stays at the front of the chunk.
 */
package com.hp.systinet.dql.impl.log;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogTokenizer {

    private static final Log log = LogFactory.getLog(LogTokenizer.class);
    private Reader reader;
    private boolean endReached;
    private String nextElement;
    private String endTag = "</dqlRequest>";


    public LogTokenizer(Reader in) {
        reader = in;
        nextElement = readNext();
    }

    public boolean hasMoreElements() {
        return nextElement != null;
    }

    public String nextElement() {
        String ret = nextElement;
        nextElement = readNext();
        return ret;
    }

    /**
     * After endReached is set, every call returns null, so the reader is never read again once the
     * stream is exhausted or fails.
     */
    private String readNext() {
        if (endReached) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            try {
                int c = reader.read();
                while (c != -1) {
                    sb.append((char) c);
                    // The buffer tail is checked after every appended character, so a chunk ends
                    // exactly at the last character of its end tag.
                    if (sb.length() >= endTag.length() && matchEnds(sb, endTag)) {
                        return sb.toString();
                    }
                    c = reader.read();
                }
            } catch (IOException ex) {
                //just end reading.
                log.debug(ex.getMessage(), ex);
            }
            endReached = true;
            // Trailing text without an end tag is returned as a final chunk unless it is blank, so
            // trailing newlines do not produce an empty element.
            if (sb.toString().trim().length() == 0) {
                return null;
            } else {
                return sb.toString();
            }
        }
    }

    /**
     * Compares the last endTag.length() characters of sb with endTag, starting from the end. For
     * example, with the 13-character tag and a 20-character buffer, buffer positions 7 to 19 are
     * compared.
     */
    private boolean matchEnds(StringBuilder sb, String endTag) {
        int lengthDifference = sb.length() - endTag.length();
        for (int i = endTag.length() - 1; i >= 0; i--) {
            if (sb.charAt(i + lengthDifference) != endTag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

}
