/*
 * Supplies the metadata objects by constructing this package's implementation classes directly,
 * passing every argument through unchanged. An argument built here starts in ParameterMode.IN with
 * input and output indexes of -1, and a method info computes its own signature from its arguments.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;

import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.namespace.QName;

public class DefaultMetaDataFactory extends MetaDataFactory {

    public ArgumentInfo createArgumentInfo(QName anXmlName,
            QName anElementName, QName anXmlType, String aPartName) {
        return new ArgumentInfoImpl(anXmlName, anElementName, anXmlType,
                aPartName);
    }

    public MethodInfo createMethodInfo(String aMethodName, MethodArg[] anArguments) {
        return new MethodInfoImpl(aMethodName, anArguments);
    }

    public MethodSignature createMethodSignature(String aMethodName,
            MethodArg[] aArguments) {
        return new MethodSignatureImpl(aMethodName, aArguments);
    }

    /**
     * With the flag set, primitive parameter types are passed through TypeUtils.primitiveToWrapper
     * before their names enter the signature string.
     */
    public MethodSignature createMethodSignature(Method aMethod,
            boolean aConvertPrimitiveToWrappers) {
        return new MethodSignatureImpl(aMethod, aConvertPrimitiveToWrappers);
    }

    public ServiceInfo createServiceInfo(URL wsdl, QName name) {
        return new ServiceInfoImpl(wsdl, name);
    }
}
