/*
 * Function contract: call validate before getReturnType, which may index argument types unchecked;
 * names map DQL to per-database SQL.
 */
package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.persistence.DbType;

public interface DqlFunction {

    void validate(Class... paramTypes);

    Class getReturnType(Class... paramTypes);

    String getDqlName();

    String getSqlName(DbType dbType);

}
