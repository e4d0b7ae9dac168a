/*
 * Provides the SOAP-level constants for this version on top of a core AddressingConstants200408
 * object, using its target namespace as both the addressing URI and the SOAP binding URI.
 */
package com.jalmedex.ws.addressing.v200408.soap;

import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.soap.impl.SOAPAddressingConstantsImpl;
import com.jalmedex.ws.addressing.v200408.AddressingConstants200408;

import javax.xml.namespace.QName;

public class SOAPAddressingConstants200408 extends SOAPAddressingConstantsImpl {
    public SOAPAddressingConstants200408() {
        super(new AddressingConstants200408());
    }
    protected SOAPAddressingConstants200408(AddressingConstants coreConstants) {
        super(coreConstants);
    }

    
    public String getAddressingURI() {
        return getCoreConstants().getTargetNamespace();
    }

    public String getSOAPBindingURI() {
        return getCoreConstants().getTargetNamespace();
    }

    /**
     * This version has no IsReferenceParameter marker name.
     */
    public QName getIsReferenceParameterQName() {
        return null;
    }
}
