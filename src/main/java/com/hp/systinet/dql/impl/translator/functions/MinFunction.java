/*
 * min takes exactly one argument of any type and returns that argument's type, null if unknown.
 */
package com.hp.systinet.dql.impl.translator.functions;

public class MinFunction extends AbstractOneArgumentFunction implements DqlFunction {

    @Override
    public void validate(Class... types) {
        super.validate(types);
    }

    public Class getReturnType(Class... types) {
        return types[0];
    }

}
