package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function upper: one String argument, returning String.
 */
public class UpperFunction extends AbstractOneStringStringFunction implements DqlFunction {
}
