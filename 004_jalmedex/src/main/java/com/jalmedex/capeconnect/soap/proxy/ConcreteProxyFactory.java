package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.soap.proxy.dynamic.ServiceInvocationHandler;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;

import java.lang.reflect.Proxy;
import java.net.URL;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.Stub;

/**
 * A factory for creating concrete proxy instances that implement the operations of a
 * service described by a WSDL document. The proxies are built with java dynamic proxies
 * from a given proxy interface class.
 **/
public class ConcreteProxyFactory
{
    /**
     * Creates a concrete proxy instance that implements the same set of operations as the
     * defined Service port in the WSDL. The service name is built from the target namespace
     * of the WSDL and the given application name.
     *
     * @param proxyInterface the java interface that this factory is expected to implement which
     * should correspond to the portType methods and complexTypes defined with the WSDL.
     * @param appName the application name, used as the local part of the service name.
     * @param wsdl the URL a WSDL document describing the application
     * @param appDesc the URL to the Application Descriptor containing the mapping to the endpoint and wsdl document
     * @param endpoint the endpoint string of the remote service to connect to.
     * @return a new proxy instance whose methods correspond to the given proxyInterface.
     **/
    public static Object createProxy
    (
        Class proxyInterface,
        String appName,
        URL wsdl,
        URL appDesc,
        String endpoint
    )
        throws Exception
    {
        // The WSDL is parsed only to read its target namespace, which becomes the namespace of the
        // service QName.
        Definition def = WSDLUtils.parseWSDL (wsdl);
        String targetNamespace = def.getTargetNamespace ();

        return createProxy (proxyInterface, new QName (targetNamespace, appName), wsdl, appDesc, endpoint);
    }

    /**
     * Creates a concrete proxy instance that implements the same set of operations as the
     * defined Service port in the WSDL.
     *
     * @param proxyInterface the java interface that this factory is expected to implement which
     * should correspond to the portType methods and complexTypes defined with the WSDL.
     * @param serviceName the QName of the wsdl:service to connect to. This defines the application name and
     * the target namespace.
     * @param wsdl the URL a WSDL document describing the application
     * @param appDesc the URL to the Application Descriptor containing the mapping to the endpoint and wsdl document
     * @param endpoint the endpoint of the remote service to connect to
     * @return a new proxy instance whose methods correspond to the given proxyInterface.
     **/
    public static Object createProxy
    (
        Class proxyInterface,
        QName serviceName,
        URL wsdl,
        URL appDesc,
        String endpoint
    )
        throws Exception
    {
        // This sets a JVM-wide system property, so every later ServiceFactory.newInstance in the
        // process returns this factory too.
        System.setProperty ("javax.xml.rpc.ServiceFactory", "com.jalmedex.capeconnect.rpc.CCServiceFactory");
        ServiceFactory factory = ServiceFactory.newInstance ();
        Service service = factory.createService (wsdl, serviceName);

        // this object implements the interfaces of:
        // - an dynamic SOAP proxy
        // - a JAX-RPC stub
        // - the service interface that represents our proxy interface
        Class[] proxyInterfaces =
        {
            proxyInterface,
            dynSoapProxyClass == null ? (dynSoapProxyClass = classForName ("com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy")) : dynSoapProxyClass,
            stubClass == null ? (stubClass = classForName ("javax.xml.rpc.Stub")) : stubClass
        };
        // The proxy interface's class loader must also see DynSoapProxy and Stub, otherwise
        // Proxy.newProxyInstance throws IllegalArgumentException.
        Object _result =
            Proxy.newProxyInstance
            (
                proxyInterface.getClassLoader(),
                proxyInterfaces,
                new ServiceInvocationHandler ()
            );

        // The cast always succeeds because Stub is one of the interfaces the proxy implements.
        Stub _stub = (Stub) _result;

        // setup the service object
        _stub._setProperty (WSProxy.PROPERTY_JAX_RPC_SERVICE, service);
        // Only the local part is used as the application name. The namespace is carried by the
        // service created above.
        _stub._setProperty (WSProxy.PROPERTY_APPLICATION_NAME, serviceName.getLocalPart ());
        _stub._setProperty (WSProxy.PROPERTY_APPLICATION_DESCRIPTOR_URL, appDesc);
        _stub._setProperty (WSProxy.PROPERTY_ALTERNATIVE_WSDL_URL, wsdl);
        _stub._setProperty (Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);

        return _result;
    }

    static Class dynSoapProxyClass;
    static Class stubClass;

    /**
     * Turns a missing class into NoClassDefFoundError so it can be thrown without a checked
     * exception. Each class is looked up once and then cached in the static fields.
     */
    static Class classForName (String className)
    {
        try
        {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }
}
