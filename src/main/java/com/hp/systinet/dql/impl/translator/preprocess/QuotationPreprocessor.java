/*
 * Rewrites every property path part in a DQL statement into the form returned by
 * TranslationHelper.normalizeIdentifier, walking the statement with the inherited DqlHandler
 * traversal and changing it in place.
 */
package com.hp.systinet.dql.impl.translator.preprocess;

import com.hp.systinet.dql.impl.translator.TranslationHelper;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.util.DqlHandler;

import java.util.List;

/**
 * This preprocessor walks through DQL AST and normalize identifiers of property parts.
 */
public class QuotationPreprocessor extends DqlHandler<Object> implements DqlPreprocessor {

    public DqlStatement process(DqlStatement dql) {
        handleDql(dql, null);

        return dql;
    }

    protected void handlePropertyRef(PropertyRef ref, Object parameter) {
        if (ref != null) {
            List<String> propertyParts = ref.getPropertyParts();

            if (propertyParts != null) {
                for (int i = 0; i < propertyParts.size(); i++) {
                    String propertyPart = propertyParts.get(i);
                    propertyPart = TranslationHelper.normalizeIdentifier(propertyPart);
                    // Parts are replaced with List.set, so the parts list must be mutable; null
                    // refs and null part lists are skipped.
                    propertyParts.set(i, propertyPart);
                }
            }
        }
    }
}
