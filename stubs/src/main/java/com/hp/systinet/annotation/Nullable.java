// Stand-in for the host's common library: the nullability marker annotation.
package com.hp.systinet.annotation;

import java.lang.annotation.Documented;

/**
 * Marks a parameter or return value that may be null.
 */
@Documented
public @interface Nullable {
}
