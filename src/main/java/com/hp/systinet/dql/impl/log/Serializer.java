/*
 * Converts a DqlRequest into an XML string with Castor and the shared mapping from MappingHolder.
 * Logger writes this string to its request categories.
 */
package com.hp.systinet.dql.impl.log;

import com.hp.systinet.dql.DqlRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class Serializer {
    /**
     * The XML is built in memory, and any Castor or I/O failure is wrapped in DqlLogException, so
     * a failed call returns no partial output.
     */
    public String serializeDqlRequest(DqlRequest dqlRequest) {
        StringWriter result = new StringWriter();
        try {
            Marshaller marshaller = createMarshaller(result);
            marshaller.marshal(dqlRequest);
        } catch (IOException e) {
            throw new DqlLogException(e);
        } catch (MappingException e) {
            throw new DqlLogException(e);
        } catch (MarshalException e) {
            throw new DqlLogException(e);
        } catch (ValidationException e) {
            throw new DqlLogException(e);
        }
        return result.toString();
    }

    private Marshaller createMarshaller(StringWriter result) throws IOException, MappingException {
        Mapping mapping = MappingHolder.getMapping();
        Marshaller marshaller = new Marshaller(result);
        marshaller.setMapping(mapping);
        // The output starts directly with the root element, with no XML declaration header.
        marshaller.setSupressXMLDeclaration(true);
        return marshaller;
    }

}
