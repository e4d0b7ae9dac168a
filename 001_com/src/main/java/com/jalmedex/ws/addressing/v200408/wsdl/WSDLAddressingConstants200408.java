/*
 * Supplies the WSDL extension names for this version. The superclass receives the 2004/08
 * addressing namespace for both of its namespace arguments. The endpoint attribute is an
 * unqualified PortName, and the interface name is PortType in the addressing namespace.
 */
package com.jalmedex.ws.addressing.v200408.wsdl;

import com.jalmedex.ws.addressing.v200408.AddressingConstants200408;
import com.jalmedex.ws.addressing.wsdl.impl.WSDLAddressingConstantsImpl;

import javax.xml.namespace.QName;

public class WSDLAddressingConstants200408 extends WSDLAddressingConstantsImpl {
    /**
     * QName turns a null namespace into the empty namespace, so this names the attribute PortName
     * with no namespace.
     */
    private final QName serviceNameEndpont = new QName(null, "PortName");
    /**
     * The interface name is qualified with the addressing namespace, unlike the unqualified
     * PortName above.
     */
    private final QName interfaceName = new QName(AddressingConstants200408.NSURI, "PortType");

    public WSDLAddressingConstants200408() {
        super(AddressingConstants200408.NSURI, AddressingConstants200408.NSURI);
    }
    
    /**
     * getUsingAddressingQName
     * Always return null
     */
    public QName getUsingAddressingQName() {
        return null;
    }
    
    /**
     * getServiceNameEndpoint
     * @return QName of \@PortName
     */
    public QName getServiceNameEndpoint() {
        return serviceNameEndpont;
    }
    
    /**
     *getInterfaceName
     * @return QName of \@PortType
     */
    public QName getInterfaceName() {
        return interfaceName;
    }
}
