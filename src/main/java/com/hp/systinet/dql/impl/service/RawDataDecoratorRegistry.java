/*
 * Holds the ordered list of decorators that RepositoryQueryServiceImpl applies, in list order, to
 * each query result.
 */
package com.hp.systinet.dql.impl.service;

import java.util.List;

public class RawDataDecoratorRegistry {
    
    List<RawDataDecorator> decorators;

    public List<RawDataDecorator> getDecorators() {
        return decorators;
    }

    public void setDecorators(List<RawDataDecorator> decorators) {
        this.decorators = decorators;
    }
}
