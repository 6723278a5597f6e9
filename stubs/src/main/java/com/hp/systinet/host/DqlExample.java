// Stand-in for the host program that loads the library: parses a DQL statement through the
// library's parser service and prints it back.
package com.hp.systinet.host;

import com.hp.systinet.dql.DqlParseException;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.util.DqlParserService;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Usage: DqlExample select ... (the arguments, joined with spaces, are the statement).
 */
public class DqlExample {

    public static void main(String[] args) {
        String dql = String.join(" ", args);
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("pl-dql-context.xml")) {
            DqlParserService parserService = context.getBean("dqlParserService", DqlParserService.class);
            try {
                DqlStatement statement = parserService.parse(dql);
                System.out.println(statement);
            } catch (DqlParseException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
