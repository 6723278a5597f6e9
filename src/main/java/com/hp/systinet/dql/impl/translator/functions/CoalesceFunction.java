package com.hp.systinet.dql.impl.translator.functions;

/**
 * DQL and SQL function coalesce, typed as its first non-null argument type.
 */
public class CoalesceFunction extends AbstractCopyTypeFunction implements DqlFunction {
}
