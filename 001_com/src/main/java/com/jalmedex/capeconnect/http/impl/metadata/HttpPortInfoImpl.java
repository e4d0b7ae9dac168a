package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.impl.PortInfoImpl;

import javax.xml.namespace.QName;

/**
 * Port created by HttpExtensionHandler.handlePortExtension, whose endpoint comes from the
 * http:address location.
 */
public class HttpPortInfoImpl extends PortInfoImpl {

    public HttpPortInfoImpl(String name) {
        super(name, "http://schemas.xmlsoap.org/wsdl/http/");
    }

    /**
     * HTTP ports do not look up operations by QName.
     * @param aMethodQName the method QName
     * @return always null
     */
    public OperationInfo findOperation(QName aMethodQName) {
        return null;
    }


    /**
     * HTTP ports do not look up operation QNames by local name.
     *
     * @param aLocalName the operation name
     * @return always null
     */
    public QName findOperationQName(String aLocalName) {
        return null;
    }

    /**
     * Returns the binding type for this port.
     *
     * @return the WSDL HTTP binding namespace URI.
     */
    public String getBindingType() {
        // Same namespace string as passed to the constructor, so keep the two in step.
        return "http://schemas.xmlsoap.org/wsdl/http/";
    }
}
