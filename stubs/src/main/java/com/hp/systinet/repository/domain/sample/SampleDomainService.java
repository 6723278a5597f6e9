// Stand-in for the host's data model: the domain tree of the sample model,
// DEFAULT -> EMEA, AMER; EMEA -> CZ.
package com.hp.systinet.repository.domain.sample;

import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the fixed sample domain tree.
 */
public class SampleDomainService implements DomainService {

    /**
     * Domain id to the id of its parent; the root maps to null.
     */
    private final Map<String, String> parents = new LinkedHashMap<String, String>();

    public SampleDomainService() {
        parents.put("DEFAULT", null);
        parents.put("EMEA", "DEFAULT");
        parents.put("AMER", "DEFAULT");
        parents.put("CZ", "EMEA");
    }

    public List<Domain> getChildDomainsDeep(String domainId) {
        List<Domain> result = new ArrayList<Domain>();
        for (String id : parents.keySet()) {
            if (getParentIds(id).contains(domainId)) {
                result.add(new Domain(id));
            }
        }
        return result;
    }

    public List<Domain> getParentDomains(String domainId) {
        List<Domain> result = new ArrayList<Domain>();
        for (String id : getParentIds(domainId)) {
            result.add(new Domain(id));
        }
        return result;
    }

    /**
     * Ids of all ancestors, nearest first; empty for the root or an unknown id.
     */
    private List<String> getParentIds(String domainId) {
        List<String> result = new ArrayList<String>();
        for (String id = parents.get(domainId); id != null; id = parents.get(id)) {
            result.add(id);
        }
        return result;
    }
}
