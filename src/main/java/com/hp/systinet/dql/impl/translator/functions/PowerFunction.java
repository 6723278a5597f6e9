package com.hp.systinet.dql.impl.translator.functions;

/**
 * power: exactly one numeric argument; result type copies that argument's type.
 */
public class PowerFunction extends AbstractOneNumberFunction implements DqlFunction {
    public Class getReturnType(Class... types) {
        return types[0];
    }
}
