package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlValidateException;

/**
 * Takes any number of String arguments (an unknown (null) type passes) and always returns String.
 */
public class AbstractStringArgStringFunction extends AbstractFunction implements DqlFunction {

    public void validate(Class... types) {
        for (Class type : types) {
            if (type != null && !String.class.isAssignableFrom(type)) {
                throw new DqlValidateException(new DqlImplL10n("dqlFunction.stringArgs").arg(getDqlName()));
            }
        }
    }

    public Class getReturnType(Class... types) {
        return String.class;
    }

}
