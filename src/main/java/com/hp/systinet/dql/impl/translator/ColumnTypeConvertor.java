package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.persistence.DbType;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.math.BigInteger;
import java.util.Date;

/**
 * Utility class to convert java class to sql type
 */
public class ColumnTypeConvertor {

    /**
     * Convert java class to sql type
     *
     *
     * @param dbType database type
     * @param javaType java class
     * @return sql type
     */
    public String getSqlType(DbType dbType, Class javaType) {
        // Null is returned for every database other than DB2.
        String result = null;

        if (dbType == DbType.db2) {
            if (javaType == String.class) {
                // VARCHAR(1) is also the fallback for unlisted types.
                result = "VARCHAR(1)";
            } else if (javaType == Uuid.class) {
                result = "CHAR(36)";
            } else if (javaType == BigInteger.class) {
                result = "BIGINT";
            } else if (javaType == Integer.class) {
                result = "INT";
            } else if (javaType == Boolean.class) {
                result = "CHAR(1)";
            } else if (javaType == Date.class) {
                // Dates are mapped to BIGINT, the same as BigInteger.
                result = "BIGINT";
            } else if (javaType == Double.class) {
                result = "FLOAT";
            } else {
                result = "VARCHAR(1)";
            }
        }

        return result;
    }
}
