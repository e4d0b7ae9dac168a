/*
 * Factory that HttpExtensionHandler uses to build HTTP-specific metadata objects while reading
 * WSDL. Each object it creates is tagged with the WSDL HTTP namespace. The handler keeps one
 * shared instance and also uses it to build the port info for an http:address element.
 */
package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.BindingTypeProvider;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.impl.FaultInfoImpl;

import javax.xml.namespace.QName;

public class HttpBindingTypeProvider implements BindingTypeProvider {

    public BindingInfo createBindingInfo(QName name) {
        return new HttpBindingInfoImpl(name);
    }

    public FaultInfo createFaultInfo(String name) {
        return new FaultInfoImpl(name, "http://schemas.xmlsoap.org/wsdl/http/");
    }

    /**
     * Only inputs get HttpInputInfoImpl, which can collect content types; outputs get the plain
     * class with isInput false. HttpExtensionHandler therefore casts to HttpInputInfoImpl only
     * after isInput() is true.
     */
    public InputOutputInfo createInputOutputInfo(String name, boolean isInput) {
        return (isInput) ? (InputOutputInfo) new HttpInputInfoImpl(name) :
                (InputOutputInfo) new HttpInputOutputInfoImpl(name, false);
    }

    public OperationInfo createOperationInfo(String name) {
        return new HttpOperationInfoImpl(name);
    }

    public PortInfo createPortInfo(String name) {
        return new HttpPortInfoImpl(name);
    }
}
