package com.jalmedex.capeconnect.soap.dynproxy.proto;

import java.lang.reflect.Proxy;

/**
 * Create a dynamic proxy for a WebService interface.
 */
public final class WebServiceFactory {
	/**
	 * Create the client side stub proxy from a Service interface.
	 *
	 * @param intf
	 * @param baseUri
	 * @param serverUrl
	 * @param useMethodBasedUri
	 * @return WebService
	 */
	public static WebService getWebService(Class intf, String baseUri, String serverUrl, boolean useMethodBasedUri) {
		// The proxy implements both interfaces, so callers can cast it to WebService to reach the
		// $_ setters. intf's class loader must also see WebService.
		return (WebService)Proxy.newProxyInstance(intf.getClassLoader(), new Class[] {
			WebService.class,
			intf
		}, new WebServiceInvocationHandler(baseUri, serverUrl, useMethodBasedUri));
	}
}
