package com.hp.systinet.dql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hp.systinet.dql.model.DqlStatement;

/**
 * A query to run: the DQL as text, as a parsed statement or as a compiled query, plus its
 * positional and named arguments and optional pagination.
 */
public class DqlRequest {

    /**
     * DQL text.
     */
    private String dql;

    /**
     * Parsed DQL statement.
     */
    private DqlStatement dqlStatement;

    /**
     * Query compiled by RepositoryQueryService.compileQuery.
     */
    private CompiledDql compiledDql;

    /**
     * Requested page; null means no paging.
     */
    private Pagination pagination;

    /**
     * Positional arguments, in order; empty by default.
     */
    private List<Object> argList = new ArrayList<Object>();

    /**
     * Named arguments by name; empty by default.
     */
    private Map<String, Object> namedArgs = new HashMap<String, Object>();

    /**
     * Fields start unset, except the two argument containers, which start empty and mutable.
     */
    public DqlRequest() {
    }

    public String getDql() {
        return dql;
    }

    public void setDql(String dql) {
        this.dql = dql;
    }

    public DqlStatement getDqlStatement() {
        return dqlStatement;
    }

    public void setDqlStatement(DqlStatement dqlStatement) {
        this.dqlStatement = dqlStatement;
    }

    public CompiledDql getCompiledDql() {
        return compiledDql;
    }

    public void setCompiledDql(CompiledDql compiledDql) {
        this.compiledDql = compiledDql;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public List<Object> getArgList() {
        return argList;
    }

    public void setArgList(List<Object> argList) {
        // This replaces the list, and addArg then appends to it, so it must be mutable and not
        // null.
        this.argList = argList;
    }

    /**
     * Appends each value as the next positional argument.
     */
    public void addArg(Object... args) {
        // A bare addArg(null) passes a null array and throws; pass (Object) null to add one null
        // argument.
        for (Object arg : args) {
            argList.add(arg);
        }
    }

    public Map<String, Object> getNamedArgs() {
        return namedArgs;
    }

    public void setNamedArgs(Map<String, Object> namedArgs) {
        // This replaces the map, and addNamedArg then writes into the caller's map, so it must not
        // be null.
        this.namedArgs = namedArgs;
    }

    public void addNamedArg(String name, Object value) {
        // A repeated name replaces the earlier value.
        namedArgs.put(name, value);
    }
}
