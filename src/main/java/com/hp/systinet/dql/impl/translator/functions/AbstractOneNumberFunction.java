package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlValidateException;

/**
 * One argument whose type must be Number or a subclass; an unknown (null) type passes.
 */
public abstract class AbstractOneNumberFunction extends AbstractOneArgumentFunction implements DqlFunction {


    @Override
    public void validate(Class... types) {
        // Must run first so that types[0] exists below.
        super.validate(types);
        if (types[0] != null && !Number.class.isAssignableFrom(types[0])) {
            throw new DqlValidateException(new DqlImplL10n("dqlFunction.oneArgNumber").arg(getDqlName()));
        }
    }
}
