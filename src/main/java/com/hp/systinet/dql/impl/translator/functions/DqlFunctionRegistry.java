/*
 * Indexes configured functions by DQL name for lookup, keeping the original list for callers that
 * need all of them.
 */
package com.hp.systinet.dql.impl.translator.functions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DqlFunctionRegistry {

    private Map<String,DqlFunction> nameToFunctions = new HashMap<String,DqlFunction>();
    private List<DqlFunction> dqlFunctions;

    public void setDqlFunctions(List<DqlFunction> dqlFunctions) {
        this.dqlFunctions = dqlFunctions;
        for (DqlFunction function : dqlFunctions) {
            // On duplicate names the last function wins; the map is never cleared, so repeated
            // calls accumulate entries.
            nameToFunctions.put(function.getDqlName(),function);
        }
    }

    public List<DqlFunction> getDqlFunctions() {
        return dqlFunctions;
    }

    public DqlFunction getDqlFunction(String dqlFunctionName) {
        // Input is lowercased to match names that AbstractFunction lowercases; unknown names give
        // null.
        return nameToFunctions.get(dqlFunctionName.toLowerCase());
    }

}
