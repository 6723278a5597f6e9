// Stand-in for the host's persistence layer: the supported database kinds.
package com.hp.systinet.persistence;

/**
 * Kind of the repository database.
 */
public enum DbType {
    oracle, mssql, db2
}
