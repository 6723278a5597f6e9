package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function exp: one numeric argument, returning Double.
 */
public class ExpFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
