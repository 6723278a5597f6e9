package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function round: one numeric argument, always typed Integer.
 */
public class RoundFunction extends AbstractOneNumberFunction implements DqlFunction {

    public Class getReturnType(Class... types)  {
        return Integer.class;
    }
}
