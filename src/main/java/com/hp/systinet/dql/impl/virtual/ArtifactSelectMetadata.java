package com.hp.systinet.dql.impl.virtual;

import java.util.Set;

/**
 * Properties and sub-properties (dotted paths) of one artifact that a query selects; equal to
 * another instance with the same set, as it is part of cache keys.
 */
public class ArtifactSelectMetadata {

    /**
     * Dotted property paths used in the select.
     */
    private final Set<String> propsAndSubpropertiesUsedInSelect;

    public ArtifactSelectMetadata(Set<String> propsAndSubpropertiesUsedInSelect) {
        // The set is kept as given, not copied. Changing it after this instance is used as a key
        // changes its hash code. It must not be null.
        this.propsAndSubpropertiesUsedInSelect = propsAndSubpropertiesUsedInSelect;
    }

    public Set<String> getPropsAndSubpropertiesUsedInSelect() {
        return propsAndSubpropertiesUsedInSelect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArtifactSelectMetadata)) {
            return false;
        }
        ArtifactSelectMetadata other = (ArtifactSelectMetadata) o;
        // Equality is by set contents, so the order in which the paths were collected does not
        // matter.
        return propsAndSubpropertiesUsedInSelect.equals(other.propsAndSubpropertiesUsedInSelect);
    }

    @Override
    public int hashCode() {
        return propsAndSubpropertiesUsedInSelect.hashCode();
    }
}
