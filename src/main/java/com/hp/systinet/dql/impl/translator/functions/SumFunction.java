package com.hp.systinet.dql.impl.translator.functions;

/**
 * sum: exactly one numeric argument; result type copies that argument's type, null if unknown.
 */
public class SumFunction extends AbstractOneNumberFunction implements DqlFunction {
    public Class getReturnType(Class... types) {
        return types[0];
    }
}
