package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function cos: one numeric argument, returning Double.
 */
public class CosFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
