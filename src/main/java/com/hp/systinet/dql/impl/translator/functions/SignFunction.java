package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function sign: one numeric argument, always typed Integer.
 */
public class SignFunction extends AbstractOneNumberFunction implements DqlFunction {
    public Class getReturnType(Class... types)  {
        return Integer.class;
    }
}
