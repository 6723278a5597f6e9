/*
 * ln takes one numeric argument and returns Double; on MS SQL it is emitted as log, elsewhere as
 * ln.
 */
package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.persistence.DbType;

public class LnFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {

    @Override
    public String getSqlName(DbType dbType) {
        if (dbType.equals(DbType.mssql)) {
            return "log";
        } else {
            return super.getSqlName(dbType);

        }
    }
}
