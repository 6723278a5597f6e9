// Stand-in for the host's data model: the unchecked error of the data model.
package com.hp.systinet.repository.sdm.exceptions;

import org.hp.systinet.localization.L10n;

/**
 * Thrown when a data model request cannot be served.
 */
public class SdmException extends RuntimeException {

    public SdmException(L10n message) {
        super(message.toString());
    }
}
