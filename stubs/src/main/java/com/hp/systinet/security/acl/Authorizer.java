// Stand-in for the host's security: SQL conditions restricting resources to what the current user may access.
package com.hp.systinet.security.acl;

import com.hp.systinet.security.auth.SecurityContext;

/**
 * Builds SQL conditions over the columns given. The user is not written into the SQL: the conditions
 * read the session variable {@value #USER_VARIABLE}, which QueryHandler binds to the current user on
 * each run, so one SQL text serves every user.
 * <p>
 * Data (sample database): ry_principal(userName, principal) lists each user's principals (the user
 * name, groups '_sstntgrp:name', roles '_sstntrl:id', 'system#everyone'); ry_acl(fk_ry_resource,
 * principal, action) grants READ or WRITE on a resource (head row id) to a principal. A user may access
 * a resource owned by one of his principals, one granted to one of his principals (WRITE implies READ),
 * and, as member of {@value #ADMINISTRATORS}, every resource.
 */
public class Authorizer {

    /**
     * Session variable holding the current user name.
     */
    public static final String USER_VARIABLE = "@dql_user";

    /**
     * Principal allowed everything.
     */
    static final String ADMINISTRATORS = "_sstntgrp:administrators";

    /**
     * Condition true for the rows the current user may access with the action. The context is not read:
     * the user comes from {@value #USER_VARIABLE} when the SQL runs.
     */
    public String createResourceAccessFilter(SecurityContext context, String ownerColumn, String ownerLowerCaseColumn,
            String idColumn, Action action) {
        String actions = action == Action.WRITE ? "'WRITE'" : "'READ','WRITE'";
        return "EXISTS (SELECT 1 FROM ry_principal acl_p WHERE acl_p.userName = " + USER_VARIABLE
                + " AND (acl_p.principal = '" + ADMINISTRATORS + "' OR LOWER(acl_p.principal) = " + ownerLowerCaseColumn
                + " OR EXISTS (SELECT 1 FROM ry_acl acl_a WHERE acl_a.fk_ry_resource = " + idColumn
                + " AND acl_a.principal = acl_p.principal AND acl_a.action IN (" + actions + "))))";
    }

    /**
     * Condition true for the rows the current user owns himself. The two flags are passed as false by the
     * library; their meaning is not known and the stand-in ignores them.
     */
    public String createResourceAccessByOwnerFilter(SecurityContext context, String ownerColumn,
            String ownerLowerCaseColumn, String idColumn, boolean flag1, boolean flag2) {
        return ownerLowerCaseColumn + " = LOWER(" + USER_VARIABLE + ")";
    }

    /**
     * Condition true for the resources granted to anybody, whoever the current user is.
     */
    public String createResourceShareFilter(String idColumn) {
        return "EXISTS (SELECT 1 FROM ry_acl acl_s WHERE acl_s.fk_ry_resource = " + idColumn + ")";
    }
}
