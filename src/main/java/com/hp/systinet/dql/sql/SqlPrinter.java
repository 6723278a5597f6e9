/*
 * Renders an SQL model tree to text through a SqlStringBuilder that is given the root node before
 * the tree writes itself into it.
 */
package com.hp.systinet.dql.sql;

import com.hp.systinet.dql.sql.model.AbstractSqlNode;

public class SqlPrinter {

    public static String print(AbstractSqlNode abstractSqlNode){
        SqlStringBuilder builder = new SqlStringBuilder();        
        builder.setRoot(abstractSqlNode);
        abstractSqlNode.toString(builder);
        return builder.toString();
    }  
    /**
     * Same as print, except that the builder is switched to debug-friendly mode before rendering.
     */
    public static String print_debug(AbstractSqlNode abstractSqlNode){
        SqlStringBuilder builder = new SqlStringBuilder();
        builder.setRoot(abstractSqlNode);
        builder.setDebugFriendly(true);
        abstractSqlNode.toString(builder);
        return builder.toString();
    }
}
