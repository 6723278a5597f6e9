package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function rtrim: one String argument, returning String.
 */
public class RTrimFunction extends AbstractOneStringStringFunction implements DqlFunction {
}
