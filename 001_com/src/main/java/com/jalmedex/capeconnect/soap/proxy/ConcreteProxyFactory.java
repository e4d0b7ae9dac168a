/*
 * Builds a java.lang.reflect.Proxy that implements the caller's interface plus DynSoapProxy and
 * Stub, and sends every call to a new ServiceInvocationHandler. Both public overloads feed one
 * package-level method. That method needs an application name or a service QName and derives
 * whichever is missing: the name from the QName's local part, or the QName from the WSDL's target
 * namespace plus the name. The stub properties set on the new proxy carry the name, descriptor
 * URL, WSDL URL and endpoint.
 */
package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.soap.proxy.dynamic.ServiceInvocationHandler;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;

import java.lang.reflect.Proxy;
import java.net.URL;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Stub;

/**
 * Create a dynamic stub proxy for calling a service.
 */
public class ConcreteProxyFactory {


    public static Object createProxy(Class proxyInterface,
                                     String appName,
                                     URL wsdl,
                                     URL appDesc,
                                     String endpoint) throws Exception {
        return createProxy(proxyInterface, appName, null, wsdl, appDesc, endpoint);
    }

    public static Object createProxy(Class proxyInterface,
                                     QName serviceName,
                                     URL wsdl,
                                     URL appDesc,
                                     String endpoint) throws Exception {
        return createProxy(proxyInterface, null, serviceName, wsdl, appDesc, endpoint);
    }

    static Object createProxy(Class proxyInterface,
                               String appName,
                               QName serviceName,
                               URL wsdl,
                               URL appDesc,
                               String endpoint) throws Exception {

        // Either identifier is enough to derive the other, but with both null there is nothing to
        // start from.
        if (appName == null && serviceName == null) {
            throw new JAXRPCException("must specify at least one of (appName,serviceName");
        }

        if (appName == null) {
            appName = serviceName.getLocalPart();
        }

        if (serviceName == null) {
            // The WSDL is parsed only on this branch, so it must be readable when no serviceName
            // is given. For example, target namespace urn:x and appName Foo give the QName
            // {urn:x}Foo.
            Definition def = WSDLUtils.parseWSDL(wsdl);
            String targetNamespace = def.getTargetNamespace();
            serviceName = new QName(targetNamespace, appName);
        }

        Class[] proxyInterfaces = new Class[] { proxyInterface, 
					        DynSoapProxy.class, 
					        Stub.class };



        Object _result = Proxy.newProxyInstance(
                proxyInterface.getClassLoader(),
                proxyInterfaces,
                new ServiceInvocationHandler()
        );

        // The cast holds because Stub is one of the proxied interfaces, and each _setProperty call
        // below goes through the invocation handler.
        Stub _stub = (Stub)_result;
        _stub._setProperty(WSProxy.PROPERTY_APPLICATION_NAME, appName);

        // The descriptor URL is optional and is left unset when null, while the WSDL URL and
        // endpoint are set even if they are null.
        if (appDesc != null) {
            _stub._setProperty(WSProxy.PROPERTY_APPLICATION_DESCRIPTOR_URL, appDesc);
        }

        _stub._setProperty(WSProxy.PROPERTY_ALTERNATIVE_WSDL_URL, wsdl);
        _stub._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);

        return _result;
    }

}
