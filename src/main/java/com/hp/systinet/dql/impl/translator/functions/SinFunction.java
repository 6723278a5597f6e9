package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function sin: one numeric argument, returning Double.
 */
public class SinFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
