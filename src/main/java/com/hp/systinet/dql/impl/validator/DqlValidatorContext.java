/*
 * Holds the per-run state for DqlValidator: the caller's security mode, the DqlStatus that
 * collects items, and the set of visited nodes.
 */
package com.hp.systinet.dql.impl.validator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.impl.DqlStatus;
import com.hp.systinet.dql.impl.DqlStatusItem;
import com.hp.systinet.dql.impl.translator.DqlSecurityModeHolder;

import java.util.HashSet;
import java.util.Set;

class DqlValidatorContext {
    /**
     * Membership follows the nodes' equals and hashCode, as HashSet defines it.
     */
    private Set<Object> structures = new HashSet<Object>();
    private DqlStatus dqlStatus = new DqlStatus();
    private DqlSecurityModeHolder dqlSecurityModeHolder;

    DqlValidatorContext(DqlSecurityModeHolder dqlSecurityModeHolder) {
        this.dqlSecurityModeHolder = dqlSecurityModeHolder;
    }

    public void registerStructure(Object structure) {
        // A second registration of the same node throws DqlInternalException; validate catches it
        // and ends the walk.
        if (!structures.add(structure)) throw new DqlInternalException(new DqlImplL10n("dqlValidator.cyclic").arg(structure.getClass().getName()));
    }

    public DqlStatus getValidationResult() {
        return dqlStatus;
    }

    public void addValidationResultItem(DqlStatusItem item) {
        dqlStatus.addValidationResultItem(item);
    }
    
    public DqlSecurityModeHolder getDqlSecurityModeHolder(){
        return this.dqlSecurityModeHolder;
    }
}
