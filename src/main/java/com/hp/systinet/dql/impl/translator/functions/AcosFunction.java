package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function acos: one numeric argument, returning Double.
 */
public class AcosFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
