// Stand-in for the host's query runtime: runs a query on the repository database and returns a page of rows.
package com.systinet.platform.rdbms.runtime.query;

import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.auth.SecurityContext;
import com.systinet.platform.RepositoryException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * Runs queries on the data source that the host's wiring sets. Before each query the session variable
 * read by the Authorizer's conditions is bound to the current user.
 */
public class QueryHandler {

    /**
     * Repository database, set by the host's wiring.
     */
    private static DataSource dataSource;

    /**
     * Binds the user variable of the session to a parameter.
     */
    private static final String BIND_USER_SQL = "SELECT SET(" + Authorizer.USER_VARIABLE + ", ?) FROM DUAL";

    public static void setDataSource(DataSource repositoryDataSource) {
        dataSource = repositoryDataSource;
    }

    /**
     * Runs the query and reads the rows of its page (all rows without paging), each as a List of column
     * values; the total row count is always counted.
     */
    public static Result<Object> executeQueryStatic(SingleQuery query) throws SQLException, IOException, RepositoryException {
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement bindUser = connection.prepareStatement(BIND_USER_SQL)) {
                bindUser.setString(1, SecurityContext.current().getUserName());
                bindUser.executeQuery().close();
            }
            try (PreparedStatement statement = connection.prepareStatement(query.getSql())) {
                if (query.getParameterSetter() != null) {
                    query.getParameterSetter().setParameters(statement);
                }
                Paging paging = query.getPaging();
                int first = paging == null ? 0 : paging.getFirst();
                int count = paging == null ? Integer.MAX_VALUE : paging.getCount();
                List<Object> rows = new ArrayList<Object>();
                int total = 0;
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        if (total >= first && rows.size() < count) {
                            rows.add(query.getFetcher().fetchRow(rs));
                        }
                        total++;
                    }
                }
                return new Result<Object>(rows, new ListDescription(first, rows.size(), total));
            }
        }
    }
}
