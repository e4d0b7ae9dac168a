package com.jalmedex.capeconnect.router.handler;

/**
 *  This class provides helper methods that may be useful to
 *  implementors of the RoutingHandler when routing
 */
public class RoutingHandlerHelper {
    
    /**
     * Same parsing as AbstractRoutingHandler's version but null-tolerant: null, "" and "/" give
     * null, while "/orders" and "/orders/a" both give "orders".
     */
    public static String getRouteNameFromExtraPathInfoString(String extraPathInfo) {
    	
    	if (extraPathInfo == null) {
    		return null;
    	}
        if (extraPathInfo.equals("") || extraPathInfo.equals("/")){
            return null;
        }
        String routeName;
        int secondFowardSlashPos = extraPathInfo.indexOf("/", 1);
        if (secondFowardSlashPos == -1){
        	//it must be the root of this router
        	//i.e. "/localroutename"
        	routeName = extraPathInfo.substring(1);
        } else {
        	//it must contain trailing path(s) for this router
        	//i.e. "/localroutename/some/other/info"
            routeName = extraPathInfo.substring(1, secondFowardSlashPos);
        }
        return routeName;
    }
}
