/*
 * Single step that transforms a DQL statement and returns the result.
 */
package com.hp.systinet.dql.impl.translator.preprocess;

import com.hp.systinet.dql.model.DqlStatement;

public interface DqlPreprocessor {
    public DqlStatement process(DqlStatement dql);
}
