/*
 * Loads the Castor mapping for DqlRequest XML once, from a classpath resource, when the class is
 * initialized. The same Mapping instance is then shared by Serializer and Deserializer.
 */
package com.hp.systinet.dql.impl.log;

import java.io.IOException;
import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;

/**
 * Utility class for safe loading of mapping file.
 */
public class MappingHolder {

    private static final String MAPPING_FILE_NAME = "com/hp/systinet/dql/log/DqlRequestMapping.xml";
    private static Mapping mapping ;

    static {
        mapping = new Mapping();
        try {
            URL mappingFileURL = MappingHolder.class.getClassLoader().getResource(MAPPING_FILE_NAME);
            // A load failure is thrown out of the static initializer, so class initialization
            // fails and the mapping is never available.
            mapping.loadMapping(mappingFileURL);
        } catch (IOException e) {
            throw new DqlLogException(e);
        } catch (MappingException e) {
            throw new DqlLogException(e);
        }
    }

    public static Mapping getMapping() {
        return mapping;
    }

    private MappingHolder() {
        //to prevent instances of this utility class
    }
}
