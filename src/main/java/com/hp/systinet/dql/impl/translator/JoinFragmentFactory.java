/*
 * Creates only the plain JoinFragment, never JoinFragmentSql92, from the given parent and
 * metadata.
 */
package com.hp.systinet.dql.impl.translator;

public class JoinFragmentFactory {
    public static JoinFragment createJoinFragment(JoinFragment parent, ArtifactMetadata artifactMetadata) {
        return new JoinFragment(parent, artifactMetadata);
    }
}
