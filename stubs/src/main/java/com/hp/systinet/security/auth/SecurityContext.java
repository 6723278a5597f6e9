// Stand-in for the host's security: the user on whose behalf the current thread works.
package com.hp.systinet.security.auth;

/**
 * The current thread's user; the host (the example, the tests) sets it with setCurrentUser. Without
 * one the thread works for no user, who may read nothing.
 */
public class SecurityContext {

    /**
     * Context of each thread.
     */
    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<SecurityContext>();

    /**
     * Login name of the user, null for no user.
     */
    private final String userName;

    public SecurityContext(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return the context set for this thread, or a context without user
     */
    public static SecurityContext current() {
        SecurityContext context = CURRENT.get();
        return context == null ? new SecurityContext(null) : context;
    }

    public static void setCurrentUser(String userName) {
        CURRENT.set(new SecurityContext(userName));
    }
}
