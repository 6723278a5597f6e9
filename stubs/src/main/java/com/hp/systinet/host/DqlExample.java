// Stand-in for the host program that loads the library: loads the host's and the library's contexts,
// parses a DQL statement through the library's parser service and prints it back, then runs it through
// RepositoryQueryService on the stand-in database as a given user and prints the SQL, the columns and the rows.
package com.hp.systinet.host;

import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.LogManager;

import com.hp.systinet.dql.DqlException;
import com.hp.systinet.dql.DqlRequest;
import com.hp.systinet.dql.DqlResult;
import com.hp.systinet.dql.DqlResultRow;
import com.hp.systinet.dql.RepositoryQueryService;
import com.hp.systinet.dql.impl.service.InternalRepositoryQueryService;
import com.hp.systinet.dql.util.DqlParserService;
import com.hp.systinet.security.auth.SecurityContext;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Usage: DqlExample [--user=NAME] select ... (the other arguments, joined with spaces, are the statement;
 * the user is admin unless given). The request log categories are switched in logging.properties.
 */
public class DqlExample {

    public static void main(String[] args) throws Exception {
        try (InputStream logging = DqlExample.class.getResourceAsStream("/logging.properties")) {
            LogManager.getLogManager().readConfiguration(logging);
        }
        String user = "admin";
        if (args.length > 0 && args[0].startsWith("--user=")) {
            user = args[0].substring("--user=".length());
            args = Arrays.copyOfRange(args, 1, args.length);
        }
        String dql = String.join(" ", args);
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml", "pl-dql-context.xml")) {
            SecurityContext.setCurrentUser(user);
            try {
                System.out.println(context.getBean("dqlParserService", DqlParserService.class).parse(dql));
                DqlRequest request = new DqlRequest();
                request.setDql(dql);
                System.out.println(context.getBean("internalRepositoryQueryService", InternalRepositoryQueryService.class)
                        .getTranslation(request).getTranslatedSqlString());
                DqlResult result = context.getBean("repositoryQueryService", RepositoryQueryService.class).query(request);
                System.out.println(result.getDqlResultMetadata().enumerateColumnNames());
                for (DqlResultRow row : result.getData()) {
                    System.out.println(row.getAllValues());
                }
            } catch (DqlException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
