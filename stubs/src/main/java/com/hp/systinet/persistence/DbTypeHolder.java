// Stand-in for the host's persistence layer: the bean that tells which database the repository runs on.
package com.hp.systinet.persistence;

/**
 * Holds the kind of the repository database; set in the host's wiring, never null.
 */
public class DbTypeHolder {

    /**
     * Kind of the repository database.
     */
    private DbType dbType = DbType.oracle;

    public DbType getDbType() {
        return dbType;
    }

    public void setDbType(DbType dbType) {
        this.dbType = dbType;
    }
}
