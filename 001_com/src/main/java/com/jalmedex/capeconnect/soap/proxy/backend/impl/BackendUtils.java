/*
 * Static lookups that route an in-process SOAP call: extractAppName takes the first path segment
 * after the "soap:" scheme of an endpoint, findCallChainController finds the call chain registered
 * under that name among the active containers, and findController picks the first entry of that
 * chain that is of a given type.
 */
package com.jalmedex.capeconnect.soap.proxy.backend.impl;

import com.jalmedex.capeconnect.wscontainer.CallChainController;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

public class BackendUtils {
	
	/**
	 * Scans the chain entries in order and returns the first one that is an instance of cls (or of
	 * a subclass or implementor); returns null when none matches.
	 */
	public static Object findController(CallChainController callChain,
		Class cls) {
		Object[] entries = callChain.getChainEntries();
        for (int i = 0; i < entries.length; i++) {
            if (cls.isAssignableFrom(entries[i].getClass())) {
                return entries[i];
            }
        }
        return null;
	}

	public static CallChainController findCallChainController(String appName) {
		CallChainController callChain = null;
        WSContainer [] containers = WSContainer.getActiveContainers();
        // Stops at the first container that knows appName, so earlier containers win; with no
        // active containers the result stays null.
        for(int i = 0; callChain == null && i < containers.length; i++) {
    		WSContainer container = containers[i];
    		callChain = container.getCallChain(appName);
    	}
        return callChain;
	}

	public static String extractAppName(String uri) {
		// properly handle uri's like soap:/user/app/info 
		// by skipping the slashes.
		String temp = uri.substring("soap:".length()); 
		int start = 0;
		int len = temp.length();
		// Leading slashes are skipped: "soap:/user/app/info" gives temp "/user/app/info", start 1,
		// end 5, and so the name "user".
		while(start < len && temp.charAt(start) == '/')
			start ++;
		int end = temp.indexOf('/', start); 
		String appName;
		// With no further slash the rest is the name, e.g. "soap:app" gives "app".
		if(end < 0)
			appName = start == 0 ? temp : temp.substring(start);
		else
			appName = temp.substring(start, end);
		return appName;
	}

}
