package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function tan: one numeric argument, returning Double.
 */
public class TanFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
