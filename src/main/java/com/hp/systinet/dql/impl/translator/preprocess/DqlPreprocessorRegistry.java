/*
 * Runs an ordered list of DqlPreprocessor steps over one DQL statement, passing each step's
 * returned statement to the next and returning the last result.
 */
package com.hp.systinet.dql.impl.translator.preprocess;

import com.hp.systinet.dql.model.DqlStatement;

import java.util.List;

public class DqlPreprocessorRegistry {

    private List<DqlPreprocessor> dqlPreprocessors;

    /**
     * Must be set before callPreprocessors runs; list order is run order, and an empty list
     * returns the input statement unchanged.
     */
    public void setDqlPreprocessors(List<DqlPreprocessor> dqlPreprocessors) {
        this.dqlPreprocessors = dqlPreprocessors;
    }

    public DqlStatement callPreprocessors(DqlStatement statement) {
        //apply preprocessors
        for (int i=0; i < dqlPreprocessors.size(); i++) {
            DqlPreprocessor dqlPreprocessor = dqlPreprocessors.get(i);
            statement = dqlPreprocessor.process(statement);
        }

        return statement;
    }
}
