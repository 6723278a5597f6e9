// Stand-in for the host's data model: the service answering the domain tree.
package com.hp.systinet.repository.domain.service;

import com.hp.systinet.repository.domain.Domain;

import java.util.List;

/**
 * Reads the tree of domains.
 */
public interface DomainService {

    /**
     * @return all descendants of the domain, not the domain itself
     */
    List<Domain> getChildDomainsDeep(String domainId);

    /**
     * @return all ancestors of the domain, not the domain itself
     */
    List<Domain> getParentDomains(String domainId);
}
