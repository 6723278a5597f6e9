package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function atan: one numeric argument, returning Double.
 */
public class AtanFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
