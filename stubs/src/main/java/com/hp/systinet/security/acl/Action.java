// Stand-in for the host's security: what a user does with a resource.
package com.hp.systinet.security.acl;

/**
 * Access a permission grants.
 */
public enum Action {
    READ,
    WRITE
}
