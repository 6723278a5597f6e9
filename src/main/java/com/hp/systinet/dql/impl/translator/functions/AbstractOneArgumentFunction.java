/*
 * Rejects any argument list whose length is not exactly one, throwing a localized validation error
 * that carries the function's DQL name.
 */
package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlValidateException;

public abstract class AbstractOneArgumentFunction extends AbstractFunction implements DqlFunction {

    public void validate(Class... types) {
        if (types.length != 1) {
            throw new DqlValidateException(new DqlImplL10n("dqlFunction.oneArgLength").arg(getDqlName()));
        }
    }
}
