package com.jalmedex.capeconnect.transport.http;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Concrete class of the HttpEndpoint template class which uses the Sun
 * HTTPS/HTTP protocol <pre>URLStreamHandler</pre> subclasses.
 */
public class SunHandlerHttpEndpoint extends HttpEndpoint {
	private static final Logger logger = LogControl.getLogger(SunHandlerHttpEndpoint.class);
	private static final I18NHelper resources = I18NHelper.getInstance(SunHandlerHttpEndpoint.class);
	
	// no args for the URLStreamHandler constructors
	private static final Class[] CTOR_ARG_TYPES = {};
	private static final Object[] CTOR_ARGS = {};
	
	
	private static Map handlerMap;
	// protocol name, followed by fully qualified name of the URLStreamHandler to use
	// The handler class can be overridden by the system property transport.handler.<protocol>
	private static final String[][] handlers = { 
			{ "https", "com.sun.net.ssl.internal.www.protocol.https.Handler" },
			{ "http", "sun.net.www.protocol.http.Handler" }
		};
		
	public SunHandlerHttpEndpoint(String aUri) {
		super(aUri);
	}

	/**
	 * @see com.jalmedex.capeconnect.transport.http.HttpEndpoint#getUrl()
	 */
	public URL getUrl() throws MalformedURLException {
		// Built once. After that the cached url is returned for the endpoint's lifetime.
		if(null == url) {
			URL tmpUrl = super.getUrl();
			// super.getUrl() also stores the plain URL in url; it is cleared until the handler URL is built.
			url = null;
			String protocol = tmpUrl.getProtocol();

			Constructor constructor = (Constructor) getHandlerMap().get(protocol);
			if (constructor == null) {
				throw new java.lang.IllegalArgumentException(resources.msg("httpendpoint.error.unknown_handler", protocol));
			}

			URLStreamHandler handler;
			try {
				// Each endpoint gets its own handler instance from the shared constructor.
				handler = (URLStreamHandler) constructor.newInstance(CTOR_ARGS);
			} catch (Exception e) {
				throw new java.lang.RuntimeException(resources.msg("httpendpoint.error.create_handler", protocol, e.getMessage()));
			}

			// Rebuilt with an explicit handler so the mapped class, not the JVM default, opens
			// connections. getFile() keeps the path and query but not the fragment.
			url = new URL(protocol, tmpUrl.getHost(), tmpUrl.getPort(), tmpUrl.getFile(), handler);
		}

		return url;
	}
	
	/**
	 * @return a Map (cached) of HashMap entries (protocol name -> Constructor of the handler to use)
	 */
	private static synchronized Map getHandlerMap() {
		// Synchronized so concurrent first calls build the map only once.
		if (handlerMap != null) return handlerMap;
		
		handlerMap = new HashMap();
		
		for (int i = 0; i < handlers.length; i++) {
			try {
				// The system property transport.handler.https or transport.handler.http replaces
				// the default class name. Surrounding spaces are trimmed.
				String handlerClassName = System.getProperty(new StringBuffer().
																		 append("transport.handler.").append(handlers[i][0]).toString(),
																 		handlers[i][1]);
				registerHandlerConstructor(handlers[i][0], handlerClassName.trim(), handlerMap);
			} catch (Exception exc) {
				handlerMap = null;
				throw new RuntimeException(resources.msg("httpendpoint.error.register_handler",
					handlers[i][1], handlers[i][0], exc.getMessage()));
			}
		}
		return handlerMap;
	}
	
	private static void registerHandlerConstructor(String scheme, String handlerClassName, Map handlerMap) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("registering handler class " + handlerClassName + " for protocol " + scheme);
		}
		
		Class handlerClass = Class.forName(handlerClassName);
		// Needs a public no-argument constructor. Class.forName loads the class through this
		// class's loader.
		Constructor constructor = handlerClass.getConstructor(CTOR_ARG_TYPES);
		handlerMap.put(scheme, constructor);
	}
}
