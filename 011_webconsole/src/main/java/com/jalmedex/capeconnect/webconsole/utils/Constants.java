package com.jalmedex.capeconnect.webconsole.utils;

/**
 * Values are keys for request and session attributes, matched by exact string. Keep every value
 * distinct, or one stored object silently replaces another; changing a value breaks any reader
 * still using the old string. Implementing classes can use these names unqualified.
 */
public interface Constants {
	/** Constant used for storing an object in the request and session*/
	public static final String APP_NAME = "_appName";
	/** Constant used for storing an object in the request and session*/
	public static final String SERVER_CONFIG_OBJ = "_serverConfig";
	/** Constant used for storing an object in the request and session*/
	public static final String APP_CONFIG_OBJ = "_appInfo";
	/** Constant used for storing an object in the request and session*/
	public static final String TRANSPORT_LIST_OBJ = "_transList";
	/** Constant used for storing an object in the request and session*/
	public static final String TARGET_LIST_OBJ = "_targetList";
	/** Constant used for storing an object in the request and session*/
	public static final String INTEGRATION_CONFIG_OBJ = "_snvmp";
	/** Constant used to store the interceptor configuration object*/
	public static final String INTERCEPTOR_CONFIG_OBJ = "_interConfig";
	/** Constant used to store the serial configuration object*/
	public static final String SERIAL_CONFIG_OBJ = "_serialConfig";
	/** Constant used for storing an object in the request and session*/
	public static final String PROXY_HELPER = "_proxyHelper";
	/** Constant used for storing the name of the form in request */
	public static final String FORM_NAME = "formname";
	/** Constant used to store the name of the property in the form */
	public static final String FIELD_NAME = "fieldname";
	/** Constant used to store the parameters when searching for files.*/
	public static final String FILTER_JAR = "jar";
	/** Constant used just for the login.jsp page.*/
	public static final String LOGIN_ERROR = "error";
	/** Constant used just for the login.jsp page.*/
	public static final String SECURITY_KEY = "security_error";
	

}
