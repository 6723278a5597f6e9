// Stand-in for the host's data model: the value of a category property.
package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * A category: a value of a taxonomy, with its display name.
 */
public class Category implements SinglePropertyValue {

    /**
     * The category value (key) within the taxonomy.
     */
    private String val;

    /**
     * Display name of the category.
     */
    private String name;

    /**
     * URI of the taxonomy the category belongs to.
     */
    private String taxonomyURI;

    public Category() {
    }

    public Category(String val, String name, String taxonomyURI) {
        this.val = val;
        this.name = name;
        this.taxonomyURI = taxonomyURI;
    }

    /**
     * @return the category value, as {@link #getVal()}
     */
    public Object getValue() {
        return val;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public String getTaxonomyURI() {
        return taxonomyURI;
    }
}
