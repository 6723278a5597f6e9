package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.persistence.DbType;

/**
 * substr takes String arguments of any count, returns String, and is emitted as substring on MS
 * SQL.
 */
public class SubstrFunction extends AbstractStringArgStringFunction implements DqlFunction {
    @Override
    public String getSqlName(DbType dbType) {
        if (dbType.equals(DbType.mssql)) {
            return "substring";
        } else {
            return super.getSqlName(dbType);
        }
    }
}
