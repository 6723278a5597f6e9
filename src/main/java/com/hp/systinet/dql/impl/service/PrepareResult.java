/*
 * Plain mutable holder for a SQL string, the class of each result column, and a map from an
 * integer key to a list of integers holding variable mapping information; the setters store the
 * references they are given.
 */
package com.hp.systinet.dql.impl.service;

import java.util.List;
import java.util.Map;

public class PrepareResult {

	private String sql;
	private Class[] columnClasses;
	private Map<Integer, List<Integer>> variableMappingInfo;

	public void setColumnClasses(Class[] columnClasses) {
		this.columnClasses = columnClasses;
	}

	public Class[] getColumnClasses() {
		return columnClasses;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Map<Integer, List<Integer>> getVariableMappingInfo() {
		return variableMappingInfo;
	}

	public void setVariableMappingInfo(Map<Integer, List<Integer>> variableMappingInfo) {
		this.variableMappingInfo = variableMappingInfo;
	}
}
