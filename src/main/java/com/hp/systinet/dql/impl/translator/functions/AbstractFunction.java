/*
 * Supplies default names: the DQL name comes from the class name, and the SQL name equals it on
 * every database.
 */
package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.persistence.DbType;

public abstract class AbstractFunction implements DqlFunction {

    public String getDqlName() {
        String name = getClass().getSimpleName();
        // For example, LTrimFunction gives "ltrim"; the class name must contain "Function" for
        // substring to succeed.
        return name.substring(0,name.indexOf("Function")).toLowerCase();
    }

    public String getSqlName(DbType dbType) {
        return getDqlName();
    }

}
