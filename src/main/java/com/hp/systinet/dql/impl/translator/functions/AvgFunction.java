package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function avg: one numeric argument, returning Double.
 */
public class AvgFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
