// Stand-in for the host's data model: a domain, the unit artifacts are owned by.
package com.hp.systinet.repository.domain;

/**
 * A domain, known by its id.
 */
public class Domain {

    /**
     * The domain id, e.g. "DEFAULT".
     */
    private final String domainId;

    public Domain(String domainId) {
        this.domainId = domainId;
    }

    public String getDomainId() {
        return domainId;
    }
}
