// Stand-in for the host's query runtime: binds the values of a query's parameters.
package com.systinet.platform.rdbms.runtime.query;

import com.systinet.platform.RepositoryException;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds the parameter values of a prepared query.
 */
public interface ParameterSetter {

    void setParameters(PreparedStatement pstmt) throws SQLException, IOException, RepositoryException;
}
