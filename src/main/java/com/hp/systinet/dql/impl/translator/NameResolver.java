/*
 * Maps user artifact and property names to internal names; both methods currently return their
 * input unchanged, null included.
 */
package com.hp.systinet.dql.impl.translator;

public class NameResolver {

    /**
     * No name mapping yet.
     *
     * @param userArtifactName
     */
    public static String artifactName(String userArtifactName) {
        return (userArtifactName);
    }

    public static String propertyName(String userPropertyName) {
        return (userPropertyName);
    }
}
