package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is responsible for generating the wsdl:service element.
 */
public class ServiceGenerator {
    private Document _document;

    public ServiceGenerator(Document document) {
        _document = document;
    }

    /**
     * Builds one service element holding a documentation child and one port per portName entry.
     * bindingName is read at the same index, so it must be at least as long as portName.
     */
    public Element generate(String serviceName, String documentation, String[] portName,
            String[] bindingName, String serviceUri, String soapLocation) {

        // create the top level service element
        Element serv = _document.createElement("service");
        serv.setAttribute("name", serviceName);

        // if no documentation for the service was specified, use the service name
        if (documentation == null) {
            // Only null falls back to the service name; an empty string is kept and yields empty
            // documentation.
            documentation = serviceName;
        }

        // create the documentation element
        Element doc = _document.createElement("documentation");
        doc.appendChild(_document.createTextNode(documentation));
        serv.appendChild(doc);

        // generate a port element for each port name
        for (int i = 0; i < portName.length; ++i) {

            // create the port element
            Element port = _document.createElement("port");
            port.setAttribute("name", portName[i]);
            // The binding is referenced through the tns prefix, so the binding must sit in the
            // namespace that prefix is bound to.
            port.setAttribute("binding", "tns:" + bindingName[i]);

            // create the soap:address element
            Element soap_addr = _document.createElement("soap:address");
            soap_addr.setAttribute("location", serviceUri + "/" + soapLocation);
            port.appendChild(soap_addr);

            serv.appendChild(port);
        }
        return serv;
    }

    private static String MODULE = "ServiceGenerator";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    
    protected static Logger logger = LogControl.getLogger(MODULE);

}  // ServiceGenerator
