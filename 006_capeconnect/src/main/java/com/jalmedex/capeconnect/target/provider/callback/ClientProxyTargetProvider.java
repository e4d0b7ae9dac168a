/*
 * Creates target objects for a call by loading a factory class named after the call's interface
 * name plus "Factory", instantiating it and invoking its create(String) method with an endpoint.
 * The endpoint comes from the call context property "_t_e_" when set, otherwise from the
 * DefaultEndPoint application property captured in init, so init must run first for that fallback
 * to exist. Any failure while loading, instantiating or invoking is wrapped in a TargetException.
 */
package com.jalmedex.capeconnect.target.provider.callback;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class ClientProxyTargetProvider implements TargetProvider {
	// NLS support
	private static final Logger		logger = LogControl.getLogger(ClientProxyTargetProvider.class);
	private static final I18NHelper	resources = I18NHelper.getInstance(ClientProxyTargetProvider.class);
	
	// Property keys for called proxies in target definition
	public static final String	CACHE_SIZE_KEY		 = "CacheSize";
	public static final String	DEFAULT_CACHE_SIZE 	 = "100";
	public static final String 	TARGET_ENDPOINT 	 = "_t_e_";
	private static final String	FACTORY_SUFFIX		 = "Factory";
	private static final String	CREATE_METHOD 		 = "create";
	private static final Class	CREATE_PARAMETERS [] = { String.class };
	
	// Property keys for the callback
	public static final String DEFAULT_ENDPOINT_PROPERTY = "DefaultEndPoint";
	private String defaultEndpoint;
	
	private Map	proxyMap = new HashMap();
		
	public void init(String 			targetName, 
					 Map 				definitionProperties, 
					 Map 				applicationProperties) 
		  throws ApplicationInitException  {
				
		java.lang.String			cacheSize;
		
		cacheSize = (java.lang.String)definitionProperties.get(CACHE_SIZE_KEY);
		if (com.jalmedex.utils.StringUtils.isNullOrEmpty(cacheSize, true)) {
			cacheSize = DEFAULT_CACHE_SIZE;
		}
		
		// Null when the application property is absent, in which case calls without their own
		// endpoint pass null to create.
		defaultEndpoint = (String)applicationProperties.get(DEFAULT_ENDPOINT_PROPERTY);
	}
	
	public Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException {
				
		// The proxy factory class is named after the call's interface
		String className = getProxyFactoryName(call.getInterfaceName());
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
	     	// Resolved through the thread's context class loader without running static
	     	// initializers yet; newInstance then needs an accessible no-argument constructor.
	     	Class cls = Class.forName(className, false, cl);
			Object instance = cls.newInstance();
			
			// getDeclaredMethod only finds a create(String) declared on the factory class itself,
			// not one it inherits.
			Method m = cls.getDeclaredMethod(CREATE_METHOD, CREATE_PARAMETERS);
			Object[] parameters = new Object[1];
			//
			// Call back endpoint 1st, default endpoint 2nd
			//
			parameters[0] = call.getCallContext().getProperty(TARGET_ENDPOINT);
			if (parameters[0] == null) {
				if (logger.isDebugEnabled()) {
					logger.warning("No endpoint available from call, using configured default of " + defaultEndpoint);
				}
				parameters[0] = defaultEndpoint;
			}
			// Example: interface "com.x.Quote" loads "com.x.QuoteFactory" and returns whatever its
			// create(endpoint) returns as the target.
			return m.invoke(instance, parameters);
		} catch (Exception x) {
			String applicationName = call.getApplicationName();
			// Exceptions thrown inside create arrive here wrapped by reflection, so the original
			// cause sits one level deeper than x.
			throw new TargetException(resources.msg("provider.error.create.target", className, applicationName, x.getMessage()), x); 
		}
	}							

	public boolean isSystemError(Exception x) {
		// Only RemoteException and its subclasses count as system errors; every other exception
		// returns false.
		return x instanceof RemoteException; 
	}
	
	public void dispose() {
	}
	
    /**
     * Plain concatenation with no separator: "Quote" becomes "QuoteFactory".
     */
    private String getProxyFactoryName(String interfaceName) {
        return new StringBuffer().append(interfaceName).append(FACTORY_SUFFIX).toString(); 	    	
    }
}
