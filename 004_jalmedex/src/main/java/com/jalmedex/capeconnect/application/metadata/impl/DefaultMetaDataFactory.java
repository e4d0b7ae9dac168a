/*
 * Supplies the concrete metadata classes of this package. Each create method builds a new instance
 * of the matching implementation, passes its arguments straight to that constructor and returns
 * it. The factory keeps no state of its own, so every call yields a distinct object.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;

import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Default implementation of the MetaData factory
 *
 * @see com.jalmedex.capeconnect.application.metadata.MetaDataFactory
 */
public class DefaultMetaDataFactory extends MetaDataFactory {

    public DefaultMetaDataFactory() {}

    public ArgumentInfo createArgumentInfo(QName anXmlName, QName anElementName,
            QName anXmlType, String aPartName)
    {
        // The new argument starts in IN mode with input and output indices of -1.
        return new ArgumentInfoImpl(anXmlName, anElementName, anXmlType, aPartName);
    }

    public BindingInfo createBindingInfo(String name, String interfaceName) {
        // The binding starts with the SOAP HTTP transport URI and reports DOCUMENT as its default
        // style until a style is set.
        return new BindingInfoImpl(name, interfaceName);
    }

    public FaultInfo createFaultInfo() {
        return new FaultInfoImpl();
    }

    public Faults createFaults() {
        return new FaultsImpl();
    }

    public InputOutputInfo createInputOutputInfo(ArgumentInfo[] args, boolean isInput) {
        // A null args array is stored as the shared empty array.
        return new InputOutputInfoImpl(args, isInput);
    }

    public MethodInfo createMethodInfo(String aMethodName, MethodArg[] anArguments) {
        // Counts the non-IN arguments and builds the signature right away, so each argument's
        // signature type must already be non-null here.
        return new MethodInfoImpl(aMethodName, anArguments);
    }

    public MethodSignature createMethodSignature(String aMethodName, MethodArg[] aArguments) {
        return new MethodSignatureImpl(aMethodName, aArguments);
    }

    public MethodSignature createMethodSignature(Method aMethod, boolean aConvertPrimitiveToWrappers) {
        // With the flag set, each parameter type passes through TypeUtils.primitiveToWrapper
        // before its name goes into the signature string.
        return new MethodSignatureImpl(aMethod, aConvertPrimitiveToWrappers);
    }

    public OperationInfo createOperationInfo() {
        return new OperationInfoImpl();
    }

    public PortInfo createPortInfo(String name) {
        return new PortInfoImpl(name);
    }

    public ServiceInfo createServiceInfo(URL wsdl, QName name) {
        return new ServiceInfoImpl(wsdl, name);
    }
}
