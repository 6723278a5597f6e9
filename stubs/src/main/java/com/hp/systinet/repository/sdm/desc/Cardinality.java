// Stand-in for the host's data model: how many values a property holds and whether it must hold one.
package com.hp.systinet.repository.sdm.desc;

/**
 * Cardinality of a property on an artifact or in a group.
 */
public enum Cardinality {
    SINGLE_OPTIONAL(false, false),
    SINGLE_REQUIRED(false, true),
    MULTIPLE_OPTIONAL(true, false);

    /**
     * True when the property holds a list of values.
     */
    private final boolean multiple;

    /**
     * True when the property must hold a value.
     */
    private final boolean required;

    Cardinality(boolean multiple, boolean required) {
        this.multiple = multiple;
        this.required = required;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isRequired() {
        return required;
    }
}
