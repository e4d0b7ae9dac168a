/*
 * Writes the single WSDL service element for a Definition, with one port per port type. Each port
 * points at a binding named after its port type and carries a soap:address built from the
 * definition's properties.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServicesWriter implements WsdlGenConfig {

    private static String MODULE = "ServicesWriter";

    private static final Logger logger = LogControl.getLogger(MODULE);

    public static Element toXml(Document doc, Definition definition) {
        // Returns null when the definition has no port types, and DefinitionWriter then appends no
        // service.
        if (definition.getPortTypesCount() == 0)
            return null;

        logger.info("Generating service elements...");
        logger.info(new StringBuffer().append("Generating ").append(definition.getName()).append(
                " service element...").toString());
        Element service = doc.createElement("service");
        service.setAttribute("name", definition.getName());
        Iterator porttypes = definition.getPortTypes();
        while (porttypes.hasNext()) {
            PortType porttype = (PortType) porttypes.next();
            logger.info(new StringBuffer().append("Generating ").append(porttype.getName()).append(
                    " port element...").toString());
            Element port = doc.createElement("port");
            port.setAttribute("name", porttype.getName());
            // The binding is "tns:" plus the port type name plus "Binding"; for example, port type
            // Calc refers to tns:CalcBinding.
            port.setAttribute("binding", new StringBuffer()
                    .append("tns:")
                    .append(porttype.getName())
                    .append("Binding").toString());
            // The location joins server URI, SOAP endpoint and definition name with slashes; for
            // example, S, E and Calc give "S/E/Calc". It depends only on the definition, so every
            // port gets the same address.
            String location =
                new StringBuffer().append(definition.getProperties().getServerUri()).append('/').append(
                        definition.getProperties().getSoapEndpoint()).append('/').append(definition.getName()).toString();
            Element soap_addr = doc.createElement("soap:address");
            soap_addr.setAttribute("location", location);
            port.appendChild(soap_addr);
            service.appendChild(port);
        }

        return service;
    }
}
