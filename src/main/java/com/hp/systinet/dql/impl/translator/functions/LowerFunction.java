package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function lower: one String argument, returning String.
 */
public class LowerFunction extends AbstractOneStringStringFunction implements DqlFunction {
}
