/*
 * Requires exactly one argument whose type is String or unknown (null), and always reports String
 * as the result type.
 */
package com.hp.systinet.dql.impl.translator.functions;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlValidateException;

public class AbstractOneStringStringFunction extends AbstractOneArgumentFunction implements DqlFunction {

    @Override
    public void validate(Class... types) {
        super.validate(types);
        // The length check in super runs first, so types[0] exists here; an unknown type passes.
        if (types[0] != null && !String.class.equals(types[0])) {
            throw new DqlValidateException(new DqlImplL10n("dqlFunction.oneArgString").arg(getDqlName()));
        }
    }

    public Class getReturnType(Class... types) {
        return String.class;
    }

}
