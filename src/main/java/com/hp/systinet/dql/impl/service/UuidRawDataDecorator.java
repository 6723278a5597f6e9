/*
 * Turns string cells back into Uuid values for every column whose metadata declares Uuid as its
 * value class, which complements the default fetcher mapping that fetches such columns as strings.
 * Rows are changed in place, and null cells stay null.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.util.PropertiesUtil;

import java.util.List;

public class UuidRawDataDecorator implements RawDataDecorator {

    @Override
    public void decorate(List<List<Object>> rawData, DqlResultMetadata dqlResultMetadata) {
        // Column classes are read once, before the rows are scanned.
        Class[] columnClasses = new Class[dqlResultMetadata.getColumnCount()];
        for (int columnIndex = 0; columnIndex < dqlResultMetadata.getColumnCount(); columnIndex++) {

            columnClasses[columnIndex] = dqlResultMetadata.getColumnMetadata(columnIndex).getColumnValueClass();
        }
        for (
                List<Object> row: rawData
                ) {
            for (int columnIndex = 0; columnIndex < dqlResultMetadata.getColumnCount(); columnIndex++) {
                if (columnClasses[columnIndex] == Uuid.class){
                    String value = (String) row.get(columnIndex);
                    if(value != null) {
                        row.set(columnIndex, PropertiesUtil.toUuid(value));
                    }
                }
            }
        }
    }
}
