package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function floor: one numeric argument, always typed Integer.
 */
public class FloorFunction extends AbstractOneNumberFunction implements DqlFunction {

    public Class getReturnType(Class... types)  {
        return Integer.class;
    }
}
