package com.hp.systinet.dql.impl.translator.functions;

/**
 * replace accepts any count of String arguments and returns String.
 */
public class ReplaceFunction extends AbstractStringArgStringFunction implements DqlFunction {
}
