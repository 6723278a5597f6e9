package com.hp.systinet.dql.impl.service;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.systinet.platform.RepositoryException;
import com.systinet.platform.rdbms.runtime.query.ParameterSetter;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter setter for DQL query parameters
 */
public class DqlParameterSetter implements ParameterSetter {

    /**
     * The list is replaced, not copied, when the list constructor is used. Additions then modify
     * the caller's list.
     */
    List<Object> parameterValues = new ArrayList<Object>();

    /**
     * Constructor
     */
    public DqlParameterSetter() {
    }

    /**
     * Constructor
     * @param values
     */
    public DqlParameterSetter(List<Object> values) {
        this.parameterValues = values;
    }

    /**
     * Add parameter value. Its position in the list will be incremented automatically.
     * @param value
     */
    public void addParameterValue(Object value) {
        parameterValues.add(value);
    }

    @Override
    public void setParameters(PreparedStatement pstmt) throws SQLException, IOException, RepositoryException {
        // JDBC parameters are 1-based, so list index i is bound at position i + 1. An empty list
        // binds nothing.
        for (int i = 0; i< parameterValues.size(); i++) {
            Object value = parameterValues.get(i);
            if (value instanceof Uuid) {
                // A Uuid is bound as its string form.
                pstmt.setObject(i + 1, value.toString());
            } else if (value instanceof BigInteger) {
                // DBs don't like BigInteger, let's wrap it to BigDecimal
                pstmt.setBigDecimal(i + 1, new BigDecimal((BigInteger)value));
            } else {
                pstmt.setObject(i + 1, value);
            }
        }

    }
}
