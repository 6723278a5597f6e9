// Stand-in for the host's platform: the checked failure of repository operations.
package com.systinet.platform;

/**
 * Failure of a repository operation.
 */
public class RepositoryException extends Exception {
}
