package com.jalmedex.capeconnect.soap.dynproxy.proto;

import com.jalmedex.soapdirect.SDFault;
import com.jalmedex.soapdirect.SDReply;
import com.jalmedex.soapdirect.SDRequest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler for service proxy classes; configuration methods set
 * the handler's state, all other methods are sent as SOAP requests.
 */
public class WebServiceInvocationHandler implements InvocationHandler {
	public static final String METHOD_SET_BASE_URI = "$_setBaseUri";
	public static final String METHOD_SET_METHOD_BASED_URI = "$_setUseMethodBasedUri";
	public static final String METHOD_SET_SERVER_URL = "$_setServerUrl";

	/**
	 * Base server url. The remote servlet endpoint for the soap calls.
	 */
	private String serverUrl;

	/**
	 * The Uri to the remote webService.
	 */
	private String baseUri;

	/**
	 * Flag to set if the Uri is simpled or method based.
	 */
	private boolean useMethodBasedUri = true;

	/**
	 * @param baseUri
	 * @param serverUrl
	 * @param useMethodBasedUri
	 */
	public WebServiceInvocationHandler(String baseUri, String serverUrl, boolean useMethodBasedUri) {
		this.baseUri = baseUri;
		this.serverUrl = serverUrl;
		this.useMethodBasedUri = useMethodBasedUri;
	}

	/* (non-Javadoc)
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		Object result = null;

		// intern() makes the == comparisons below work against the interned constant literals.
		String methodName = method.getName().intern();

		// Any method of intf with one of these names is treated as a setter and never sent
		// remotely.
		if (methodName == METHOD_SET_BASE_URI) {
			baseUri = (String)args[0];
		} else if (methodName == METHOD_SET_METHOD_BASED_URI) {
			useMethodBasedUri = ((Boolean)args[0]).booleanValue();
		} else if (methodName == METHOD_SET_SERVER_URL) {
			serverUrl = (String)args[0];
		} else {
			//
			// Perform the remote call
			//
			SDRequest request = new SDRequest(getTargetUri(methodName));

			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					// Arguments are named by position. foo(a, b) sends p0=a and p1=b. args is null
					// for methods without parameters.
					request.add("p" + i, args [i]);
				}
			}

			SDReply reply = request.invoke(serverUrl);

			if (reply.isFault()) {
				SDFault fault = reply.getFault();
				// A SOAP fault becomes an InvocationTargetException with no target, e.g.
				// "code='X', message='Y'".
				throw new InvocationTargetException(null, "code='" + fault.getFaultCode() + "', message='" + fault.getFaultString() + "'");
			} else {
				Class clazz = method.getReturnType();

				// Void methods, and the setters above, return null.
				if (clazz != null && clazz != Void.TYPE && clazz != Void.class) {
					result = reply.getValueAs(clazz);
				}
			}
		}

		return result;
	}

	/**
	 * Get the targeted Uri for the method being invoked. If <code>useMethodBasedUri</code> is true
	 * then we append '#' + methodName to the base uri.
	 *
	 * @param methodName
	 * @return String
	 */
	protected String getTargetUri(String methodName) {
		// With baseUri "urn:svc" and method "getQuote", the target is "urn:svc#getQuote".
		return useMethodBasedUri ? (baseUri + '#' + methodName) : baseUri;
	}

}
