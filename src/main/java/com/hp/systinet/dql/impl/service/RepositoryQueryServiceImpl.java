/*
 * Public query service that delegates parsing, translation and execution to
 * InternalRepositoryQueryService, then runs every registered RawDataDecorator over the result
 * rows. compileQuery stores a translation in the request, so a later query on that request can
 * reuse it instead of translating again.
 */
package com.hp.systinet.dql.impl.service;

import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlResult;
import com.hp.systinet.dql.RepositoryQueryService;
import com.hp.systinet.dql.model.DqlStatement;

import java.util.List;

public class RepositoryQueryServiceImpl implements RepositoryQueryService {

    InternalRepositoryQueryService internalRepositoryQueryService;

    RawDataDecoratorRegistry rawDataDecoratorRegistry;

    public void setInternalRepositoryQueryService(InternalRepositoryQueryService internalRepositoryQueryService) {
        this.internalRepositoryQueryService = internalRepositoryQueryService;
    }

    public void setRawDataDecoratorRegistry(RawDataDecoratorRegistry rawDataDecoratorRegistry) {
        this.rawDataDecoratorRegistry = rawDataDecoratorRegistry;
    }

    public DqlStatement parse(String dql) throws DqlException {
        return internalRepositoryQueryService.parse(dql);
    }

    public DqlResult query(DqlRequest dqlRequest) throws DqlException {
        // The cast assumes the internal service returns a DqlResultImpl, which decorate needs for
        // translateRawData.
        DqlResultImpl internalResult = (DqlResultImpl) internalRepositoryQueryService.query(dqlRequest);
        return decorate(internalResult);
    }

    public DqlRequest compileQuery(DqlRequest dqlRequest) throws DqlException {
        TranslationHolder translationHolder = internalRepositoryQueryService.getTranslation(dqlRequest);
        // The request is changed and returned. A later query on it reuses this translation unless
        // the request also carries a parsed statement.
        dqlRequest.setCompiledDql(new CompiledDqlImpl(translationHolder));
        return dqlRequest;
    }

    private DqlResult decorate(DqlResultImpl internalResult) {
        List<RawDataDecorator> decorators = rawDataDecoratorRegistry.getDecorators();
        // Decorators run in registry order, each seeing the output of the one before it; the
        // registry must have a list set.
        for (
                RawDataDecorator decorator : decorators
                ) {
            internalResult.translateRawData(decorator);
        }
        return internalResult;
    }
}
