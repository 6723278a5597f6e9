/*
 * Requires one numeric argument and always reports Double as the result type.
 */
package com.hp.systinet.dql.impl.translator.functions;

public class AbstractOneNumberDoubleFunction extends AbstractOneNumberFunction implements DqlFunction {
    public Class getReturnType(Class... types)  {
        return Double.class;
    }
}
