/*
 * Builds the single WSDL service element for a definition, with one port per port type. Each port
 * refers to a binding named after its port type and carries a soap:address built from the server
 * URI, an optional SOAP endpoint and the definition name. toXml returns null when the definition
 * has no port types, so callers must handle a null result.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Writes the service for the given definition.
 */
public class ServicesWriter
    implements WsdlGenConfig
{

  private static String MODULE = "ServicesWriter";
  private static final Logger logger = LogControl.getLogger( MODULE );

    /**
     * <p>Converts a {@link Definition} object into an xml service element.</p>
     */

  public static Element toXml( Document xmlDoc, Definition definition ) {

     // A definition without port types produces no service element at all, and nothing is logged.
     if( definition.getPortTypesCount() == 0 )
       return null;
     else
       logger.info( "Generating service elements..." );

     logger.info("Generating " + definition.getName() + " service element...");

     Element  service = xmlDoc.createElement( "service" );
     service.setAttribute( "name", definition.getName() );

     Iterator  portIterator = definition.getPortTypes();
     while( portIterator.hasNext() )
     {
       PortType port = (PortType)portIterator.next();
       logger.info("Generating " + port.getName() + " port element...");

       Element portElement = xmlDoc.createElement( "port" );
       // the binding name is the port type name with "Binding" appended
       portElement.setAttribute( "name", port.getName() );
       // For a port type Quote, the binding attribute becomes "tns:QuoteBinding".
       portElement.setAttribute( "binding", "tns:" + port.getName() + "Binding" );

       // For server URI srv, endpoint soap and definition Quotes, the location becomes
       // "srv/soap/Quotes". With no endpoint it becomes "srv/Quotes".
       StringBuffer location = new StringBuffer();
       location.append( definition.getProperties().getServerUri() ).append( "/" );
       String soapEndpoint = definition.getProperties().getSoapEndpoint();
       // When the endpoint is null or empty, both the endpoint segment and its slash are left out.
       if( !StringUtils.isNullOrEmpty( soapEndpoint , true ) )
                 location.append( soapEndpoint ).append( "/" );
       location.append( definition.getName() );

       Element soap_addr = xmlDoc.createElement( "soap:address" );
       soap_addr.setAttribute( "location", location.toString() );
       portElement.appendChild( soap_addr );
       service.appendChild( portElement );
     }

     return service;
  }

}
