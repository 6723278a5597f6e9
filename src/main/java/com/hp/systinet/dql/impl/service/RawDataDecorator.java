/*
 * Hook that receives a result's row lists and column metadata to adjust cell values.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlResultMetadata;

import java.util.List;

public interface RawDataDecorator {

    public void decorate(List<List<Object>> rawData, DqlResultMetadata dqlResultMetadata);
}
