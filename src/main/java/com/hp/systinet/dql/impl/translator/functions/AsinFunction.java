package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function asin: one numeric argument, returning Double.
 */
public class AsinFunction extends AbstractOneNumberDoubleFunction implements DqlFunction {
}
