package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function ltrim: one String argument, returning String.
 */
public class LTrimFunction extends AbstractOneStringStringFunction implements DqlFunction {
}
