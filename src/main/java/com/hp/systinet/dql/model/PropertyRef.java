package com.hp.systinet.dql.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A property path: part(.part)*. The first part may be an artifact alias or a fixed-property alias;
 * parts are stored as written, quotes included, until the quotation preprocessor unquotes them.
 */
public class PropertyRef extends AbstractDqlNode implements Expression {
    /**
     * Parts of the path, live and mutable
     */
    private List<String> propertyParts = new ArrayList<String>();

    /**
     * Creates new PropertyRef object
     */
    public PropertyRef() {
    }

    /**
     * Creates new PropertyRef object
     *
     * @param parts parts of the path
     */
    public PropertyRef(String[] parts) {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and addPropertyPart must
        // be able to append.
        this.propertyParts = new ArrayList<String>(Arrays.asList(parts));
    }

    /**
     * Splits a dotted name into a new PropertyRef.
     *
     * @param dotted name such as "name.x"
     * @return new property reference
     */
    public static PropertyRef parse(String dotted) {
        // split takes a regex, so the dot is escaped: "a.b" gives [a, b]. split drops trailing
        // empty parts, so "a." gives [a]. A null argument throws.
        return new PropertyRef(dotted.split("\\."));
    }

    /**
     * Returns the parts of the path; the stored list itself.
     *
     * @return List of parts
     */
    public List<String> getPropertyParts() {
        // Callers that change the returned list change this path.
        return propertyParts;
    }

    /**
     * Adds a part to the end of the path.
     *
     * @param propertyPart part to add
     */
    public void addPropertyPart(String propertyPart) {
        if (propertyParts == null) {
            propertyParts = new ArrayList<String>();
        }
        propertyParts.add(propertyPart);
    }

    /**
     * Prints the dotted path, quoting every part that is not a plain identifier.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (propertyParts != null) {
            for (int i = 0; i < propertyParts.size(); i++) {
                // The dot goes before every part but the first, so a single part prints without a
                // dot and an empty list prints as an empty string.
                if (i != 0) {
                    result.append(".");
                }
                result.append(identifier(propertyParts.get(i)));
            }
        }
        return result.toString();
    }
}
