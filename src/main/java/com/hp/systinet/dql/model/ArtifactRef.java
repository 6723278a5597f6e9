package com.hp.systinet.dql.model;

import java.util.EnumSet;

/**
 * An artifact in FROM: name [alias] [modifier, ...].
 */
public class ArtifactRef extends AbstractDqlNode implements AliasedRef {
    /**
     * Artifact reference modifiers, printed by their names
     */
    public enum Modifier {
        /**
         * toString prints modifiers in this declaration order, whatever order they were added in,
         * because EnumSet iterates in ordinal order; reordering these constants changes the
         * printed DQL.
         */
        all_rev, last_approved_revision, my, no_acl, writable, include_deleted
    }

    /**
     * Artifact name as written
     */
    private String name;

    /**
     * Alias as written, or null; the artifact id then defaults to the name
     */
    @OptionalField
    private String alias;

    /**
     * Modifiers, never null
     */
    @OptionalField
    private EnumSet<Modifier> modifiers = EnumSet.noneOf(Modifier.class);

    /**
     * Creates new ArtifactRef object
     */
    public ArtifactRef() {
    }

    /**
     * Creates new ArtifactRef object
     *
     * @param name artifact name
     * @param alias alias or null
     */
    public ArtifactRef(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /**
     * Returns the artifact name.
     *
     * @return artifact name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the artifact name.
     *
     * @param name artifact name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the alias.
     *
     * @return alias or null
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     *
     * @param alias alias or null
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns the modifiers.
     *
     * @return set of modifiers, never null
     */
    public EnumSet<Modifier> getModifiers() {
        // Returns the live set, so changes made through it change this node.
        return modifiers;
    }

    /**
     * Adds a modifier.
     *
     * @param modifier modifier to add
     */
    public void addModifier(Modifier modifier) {
        // Adding a modifier that is already present leaves the set unchanged.
        modifiers.add(modifier);
    }

    /**
     * Tells whether the modifiers need all revisions of the artifact, not only the last one.
     *
     * @return true for all_rev or last_approved_revision
     */
    public boolean modifiersImplyAllRevisions() {
        // last_approved_revision also counts, since choosing the last approved revision needs the
        // older revisions as well as the latest.
        return modifiers.contains(Modifier.all_rev) || modifiers.contains(Modifier.last_approved_revision);
    }

    public String toString() {
        // Name and alias both go through identifier(); modifiers are printed bare by their enum
        // names.
        StringBuilder result = new StringBuilder(identifier(name));
        if (alias != null) {
            result.append(" ").append(identifier(alias));
        }
        // Guards against null even though the field starts as an empty set. An empty set prints no
        // brackets, so "a [ ]" never appears.
        if (modifiers != null && !modifiers.isEmpty()) {
            result.append(" [");
            boolean first = true;
            for (Modifier modifier : modifiers) {
                if (!first) {
                    result.append(", ");
                }
                first = false;
                result.append(modifier.name());
            }
            result.append("]");
        }
        return result.toString();
    }
}
