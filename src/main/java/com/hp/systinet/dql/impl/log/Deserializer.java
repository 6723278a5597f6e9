/*
 * Rebuilds a DqlRequest from an XML string with Castor, using the mapping shared through
 * MappingHolder, which Serializer also uses to write that XML.
 */
package com.hp.systinet.dql.impl.log;

import com.hp.systinet.dql.DqlRequest;

import java.io.StringReader;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class Deserializer {
    public DqlRequest deserializeDqlRequest(String dqlRequestString) {
        DqlRequest dqlRequest = null;
        // A null string returns null without creating or calling a Castor unmarshaller.
        if (dqlRequestString != null) {
            Unmarshaller unmarshaller = new Unmarshaller(DqlRequest.class);
            Mapping mapping = MappingHolder.getMapping();
            try {
                unmarshaller.setMapping(mapping);
                // Keeps whitespace in element text instead of letting Castor trim it, so DQL
                // statement text is read back with its original spacing.
                unmarshaller.setWhitespacePreserve(true);
                dqlRequest = (DqlRequest) unmarshaller.unmarshal(new StringReader(dqlRequestString));
            } catch (MappingException e) {
                throw new DqlLogException(e);
            } catch (MarshalException e) {
                throw new DqlLogException(e);
            } catch (ValidationException e) {
                throw new DqlLogException(e);
            }
        }
        return dqlRequest;
    }

}
