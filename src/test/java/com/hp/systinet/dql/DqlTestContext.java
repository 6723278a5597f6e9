package com.hp.systinet.dql;

import java.util.ArrayList;
import java.util.List;

import com.hp.systinet.security.auth.SecurityContext;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The host's and the library's contexts, loaded once for all tests as the example loads them.
 */
public final class DqlTestContext {

    /**
     * Built on the first getBean and never closed, so all test classes share its beans and their
     * state.
     */
    private static ClassPathXmlApplicationContext context;

    private DqlTestContext() {
    }

    /**
     * Returns a bean of the shared context, loading the context on first use.
     */
    public static synchronized <T> T getBean(String name, Class<T> type) {
        // The method is synchronized, so concurrent first calls still build only one context.
        if (context == null) {
            context = new ClassPathXmlApplicationContext("host-context.xml", "pl-dql-context.xml");
        }
        return context.getBean(name, type);
    }

    /**
     * Runs a DQL query as the given user, with positional arguments, and returns its result.
     */
    public static DqlResult query(String user, String dql, Object... args) {
        // The user is not reset afterwards, so it stays current for what runs next.
        SecurityContext.setCurrentUser(user);
        DqlRequest request = new DqlRequest();
        request.setDql(dql);
        request.addArg(args);
        return getBean("repositoryQueryService", RepositoryQueryService.class).query(request);
    }

    /**
     * Runs the request as admin and returns the message of the DqlException it must throw.
     */
    public static String failure(DqlRequest request) {
        SecurityContext.setCurrentUser("admin");
        try {
            getBean("repositoryQueryService", RepositoryQueryService.class).query(request);
        } catch (DqlException e) {
            return e.getMessage();
        }
        // Reached only when the query returned normally, which the caller treats as a failure.
        throw new AssertionError("no DqlException for " + request.getDql());
    }

    /**
     * Runs a DQL query as admin and returns its rows, each row's values joined with "|".
     */
    public static List<String> rows(String dql, Object... args) {
        return rows(query("admin", dql, args));
    }

    /**
     * Returns the rows of a result, each row's values joined with "|".
     */
    public static List<String> rows(DqlResult result) {
        List<String> rows = new ArrayList<String>();
        for (DqlResultRow row : result.getData()) {
            StringBuilder text = new StringBuilder();
            for (Object value : row.getAllValues()) {
                // Separator goes before every value but the first; a null value appends as "null".
                text.append(text.length() == 0 ? "" : "|").append(value);
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
