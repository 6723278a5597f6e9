package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function sqrt: one numeric argument, returning Double.
 */
public class SqrtFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
