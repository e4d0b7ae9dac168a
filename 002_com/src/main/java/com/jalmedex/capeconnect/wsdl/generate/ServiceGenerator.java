package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for generating service element definitions.
 * 
 */
public class ServiceGenerator {

    /**
     * Constructor
     */
    public ServiceGenerator(Document document) {

        // All elements are created by this document, so the returned service element belongs to it
        // and must be inserted there.
        this._document = document;

    }

    /**
     * Generate service element <br>
     * <br>
     * Example format is as follows:<br>
     * <br>
     * 
     * <pre>
     *             &lt;service name=&quot;StockTrade&quot;&gt;
     *             &lt;documentation /&gt;
     *             &lt;port name=&quot;capeconnect:AppName:SessionBean&quot; binding=&quot;tns:SessionBeanBinding&quot;&gt;
     *                &lt;soap:address location=&quot;ccx/StockTrade/Stock&quot;/&gt;
     *             &lt;/port&gt;
     *             &lt;port name=&quot;capeconnect:AppName:SessionBeanHome&quot; binding=&quot;tns:SessionBeanHomeBinding&quot;&gt;
     *                &lt;soap:address location=&quot;ccx/StockTrade/StockHome&quot;/&gt;
     *             &lt;/port&gt;
     *             &lt;/service&gt;
     * </pre>
     * 
     */
    public Element generate(String name, String documentation, String[] portName, String[] bindingName, String serviceUri, String soapLocation) {

        // portName and bindingName are parallel arrays. bindingName must be at least as long as
        // portName, or the loop throws ArrayIndexOutOfBoundsException.
        Element service = _document.createElement("service");

        service.setAttribute("name", name);

        // Only null falls back to the service name; an empty string is kept as it is.
        if (documentation == null)
            documentation = name; // set documentation to service name if
        // null

        // Create documentation element and append to WSDL doc
        Element docs = _document.createElement("documentation");
        docs.appendChild(_document.createTextNode(documentation));

        service.appendChild(docs);

        for (int i = 0; i < portName.length; i++) {

            // Create new port element and set name
            Element port = _document.createElement("port");
            // Binding names are prefixed with "tns:" here, so callers pass unprefixed local names.
            port.setAttribute("name", portName[i]);

            // Set binding reference
            port.setAttribute("binding", "tns:" + bindingName[i]);

            // Create new address element and set location
            Element soap_addr = _document.createElement("soap:address");
            soap_addr.setAttribute("location", serviceUri + "/" + soapLocation);

            port.appendChild(soap_addr);
            service.appendChild(port);
        }

        // The element is returned, not appended; the caller places it in the document.
        return service;

    }

    private static String MODULE = "capeconnect.wsdl.generate.ServiceGenerator";

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

    protected static Logger logger = LogControl.getLogger(MODULE);

    // member variables
    private Document _document;

}
