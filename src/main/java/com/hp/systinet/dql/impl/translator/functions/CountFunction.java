package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function count: one numeric argument, always typed Integer.
 */
public class CountFunction extends AbstractOneNumberFunction implements DqlFunction {
    public Class getReturnType(Class... types)  {
        return Integer.class;
    }
}
