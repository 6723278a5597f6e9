// Stand-in for the host's database setup: fills the in-memory repository database and hands it to the query runtime.
package com.hp.systinet.host;

import com.systinet.platform.rdbms.runtime.query.QueryHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.h2.tools.RunScript;

/**
 * Host bean (init-method init): runs the SQL scripts (class path resources, in order) on the data source
 * and then sets the data source as the one QueryHandler uses.
 */
public class HostDatabase {

    /**
     * Repository database.
     */
    private DataSource dataSource;

    /**
     * Class path names of the scripts to run, e.g. "host-schema.sql".
     */
    private List<String> scripts;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setScripts(List<String> scripts) {
        this.scripts = scripts;
    }

    public void init() throws SQLException, IOException {
        try (Connection connection = dataSource.getConnection()) {
            for (String script : scripts) {
                try (Reader reader = new InputStreamReader(HostDatabase.class.getResourceAsStream("/" + script),
                        StandardCharsets.UTF_8)) {
                    RunScript.execute(connection, reader);
                }
            }
        }
        QueryHandler.setDataSource(dataSource);
    }
}
