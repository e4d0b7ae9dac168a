/*
 * Builds JAX-RPC client stubs for the CCAuthenticate endpoint as dynamic proxies.
 * getCCAuthenticate obtains a proxy from getPort and then configures it through the Stub interface
 * with operation bindings, the endpoint address, the application descriptor URL and the
 * application name. The port list and WSDL URL are created lazily on first request and cached in
 * fields without synchronization. The createCall variants, getCalls and both registry getters
 * throw instead of returning a value.
 */
package com.jalmedex.capeconnect.helper.ccauthenticate;

import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;

import java.net.URL;

public class CCAuthenticateService implements javax.xml.rpc.Service
{
	public CCAuthenticate getCCAuthenticate() throws javax.xml.rpc.ServiceException
	{
		// Every call builds a new proxy with its own property set.
		CCAuthenticate proxy = (CCAuthenticate) getPort(CCAuthenticate.class);
		// Maps each of the four operation names to a QName in the capeconnect namespace; the map
		// is attached to the stub as BINDING_DATA.
		java.util.Map binding = new java.util.HashMap();
		binding.put("login", new javax.xml.namespace.QName("capeconnect:cc-authenticate:CCAuthenticate", "login"));
		binding.put("logout", new javax.xml.namespace.QName("capeconnect:cc-authenticate:CCAuthenticate", "logout"));
		binding.put("sessionIsValid", new javax.xml.namespace.QName("capeconnect:cc-authenticate:CCAuthenticate", "sessionIsValid"));
		binding.put("callerInAdminRole", new javax.xml.namespace.QName("capeconnect:cc-authenticate:CCAuthenticate", "callerInAdminRole"));
		((javax.xml.rpc.Stub) proxy)._setProperty("BINDING_DATA", binding);
		((javax.xml.rpc.Stub) proxy)._setProperty("javax.xml.rpc.service.endpoint.address", "http://localhost:8000/ccx/cc-authenticate");
		
		// Class.getResource resolves this relative name against this class's package directory, so
		// the descriptor is looked for next to the class first.
		URL appdescURL = this.getClass().getResource("META-INF/cc-authenticate/ws-application-client.xml");
		if (appdescURL == null) {
			// The class loader resolves the same name from the classpath root, which covers a
			// descriptor packaged at the top level of the archive.
			appdescURL = this.getClass().getClassLoader().getResource("META-INF/cc-authenticate/ws-application-client.xml");
		}

		if (appdescURL == null) {
			// The partly configured proxy is dropped, so a caller gets either a fully configured
			// stub or this exception.
			throw new javax.xml.rpc.ServiceException("Could not load Application Descriptor");
		}
		((javax.xml.rpc.Stub) proxy)._setProperty("application.descriptor.url", appdescURL);
		
		((javax.xml.rpc.Stub) proxy)._setProperty("application.name", "cc-authenticate");
		
		return proxy;
	}

	public javax.xml.rpc.Call createCall() throws javax.xml.rpc.ServiceException
	{
		throw new javax.xml.rpc.ServiceException("createCall is currently not supported");
	}

	public javax.xml.rpc.Call createCall(javax.xml.namespace.QName portName) throws javax.xml.rpc.ServiceException
	{
		throw new javax.xml.rpc.ServiceException("createCall is currently not supported");
	}

	public javax.xml.rpc.Call createCall(javax.xml.namespace.QName portName, javax.xml.namespace.QName operationName)
		throws javax.xml.rpc.ServiceException
	{
		throw new javax.xml.rpc.ServiceException("createCall is currently not supported");
	}

	public javax.xml.rpc.Call createCall(javax.xml.namespace.QName portName, String operationName)
		throws javax.xml.rpc.ServiceException
	{
		throw new javax.xml.rpc.ServiceException("createCall is currently not supported");
	}

	public javax.xml.rpc.Call[] getCalls(javax.xml.namespace.QName portName) throws javax.xml.rpc.ServiceException
	{
		throw new javax.xml.rpc.ServiceException("getCalls is currently not supported");
	}

	public javax.xml.rpc.handler.HandlerRegistry getHandlerRegistry()
		throws java.lang.UnsupportedOperationException
	{
		throw new java.lang.UnsupportedOperationException("getHandlerRegistry is not currently supported");
	}

	public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException
	{
		// Because the proxy implements Stub and DynSoapProxy as well as the endpoint interface,
		// the Stub casts in getCCAuthenticate succeed; the endpoint interface's class loader must
		// be able to see all three, or newProxyInstance throws IllegalArgumentException.
		Class[] proxyInterface = { serviceEndpointInterface, com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy.class, javax.xml.rpc.Stub.class };
		return (java.rmi.Remote)java.lang.reflect.Proxy.newProxyInstance(serviceEndpointInterface.getClassLoader(),
			proxyInterface,
			new com.jalmedex.capeconnect.soap.proxy.dynamic.ServiceInvocationHandler());
	}

	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface)
		throws javax.xml.rpc.ServiceException
	{
		return null;
	}

	public java.util.Iterator getPorts() throws javax.xml.rpc.ServiceException
	{
		if (ports == null) {
			// Created on the first call with a single port name and reused by later calls.
			ports = new java.util.ArrayList();
			ports.add(new javax.xml.namespace.QName("http://www.soapvendor.example/cc-authenticate.wsdl", "CCAuthenticate"));
		}
		if (ports.size() == 0) {
			throw new javax.xml.rpc.ServiceException("no ports available");
		}
		return ports.iterator();
	}

	public javax.xml.namespace.QName getServiceName()
	{
		return new javax.xml.namespace.QName("http://www.soapvendor.example/cc-authenticate.wsdl", "cc-authenticate");
	}

	public javax.xml.rpc.encoding.TypeMappingRegistry getTypeMappingRegistry()
		throws java.lang.UnsupportedOperationException
	{
		throw new java.lang.UnsupportedOperationException("getTypeMappingRegistry is not currently supported");
	}

	public java.net.URL getWSDLDocumentLocation() 
	{
		if (wsdlURL == null) {
			// A MalformedURLException returns null and leaves the field null, so the next call
			// tries again; after a success the same URL object is returned every time.
			try { wsdlURL = new java.net.URL("http://localhost:8000/ccx/cc-authenticate?wsdl"); }
			catch (java.net.MalformedURLException exp) { return null; }
		}
		return wsdlURL;
	}
	/**
	 * Lazily created by getPorts.
	 */
	private java.util.ArrayList ports;
	/**
	 * Lazily created by getWSDLDocumentLocation.
	 */
	private java.net.URL wsdlURL;
}
