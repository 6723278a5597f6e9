/*
 * Accepts any arguments unchecked and returns the first non-null argument type, or String when all
 * are null or none are given.
 */
package com.hp.systinet.dql.impl.translator.functions;

public class AbstractCopyTypeFunction extends AbstractFunction implements DqlFunction {

    public void validate(Class... types) {
    }

    public Class getReturnType(Class... types) {
        for (Class type : types) {
            if (type != null) {
                return type;
            }
        }
        return String.class;
    }
}
