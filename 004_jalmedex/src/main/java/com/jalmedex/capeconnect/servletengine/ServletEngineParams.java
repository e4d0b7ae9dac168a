package com.jalmedex.capeconnect.servletengine;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.jetty.HttpListenerConfig;
import com.jalmedex.capeconnect.transport.http.jetty.HttpsListenerConfig;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.StringNameValueMapAdapter;

import java.util.Map;

/**
 * Bean to hold module configuration information for the Embedded Servlet Engine.
 *
 */
public class ServletEngineParams
{
	/**
	 * Description.
	 */
	private static final String DESC = "Integrated Jetty Servlet Engine";

	/**
	 * List of top-level context paths which may not be over-written.
	 */
	private String[] protectedWebApp;

	/**
	 * The top-level webapps directory
	 */
	private String webappsDir;

	/**
	 * Default descriptor for all web applications.
	 */
	private String webappDefaults;

	/**
	 * path to requestlog file, relative to the home directory
	 */
	private String requestLogFile;

	/**
	 * name that can be used to lookup the JAAS relm.
	 */
	private String realmName;

	/**
	 * The Jetty HTTPServer Socket Listener, specifmed as a
	 * Map of JavaBean properties.
	 */
	private StringNameValueMapAdapter httpListener;

	/**
	 * The Jetty HTTPServer SSLSocket Listener, specified as a
	 * Map of JavaBean properties.
	 */
	private StringNameValueMapAdapter httpsListener;

	/**
	 * Default constructor.
	 */
	public ServletEngineParams()
	{
		super();
	}

	/**
	 * get the context of Protected WebApps.
	 */
	public String[] getProtectedWebApps()
	{
		// The array itself is returned. Entries are compared with contexts without their leading
		// slash, and "root" stands for "/".
		return protectedWebApp;
	}

	/**
	 * set the context of Protected WebApps.
	 */
	public void setProtectedWebApps(String[] aProtectedWebApps)
	{
		protectedWebApp = aProtectedWebApps;
	}

	/**
	 * Get the description.
	 *
	 * @return the description.
	 */
	public String getDescription()
	{
		return DESC;
	}

	/**
	 * Gets the relative path to where WAR files reside.
	 *
	 * @return the web apps directory.
	 */
	public String getWebappsDir()
	{
		return webappsDir;
	}

	/**
	 * Set the subdirectory (relative to the Module's home directory) where
	 * WAR files are located.
	 *
	 * @param webappsDir the subdirectory
	 */
	public void setWebappsDir(String webappsDir)
	{
		this.webappsDir = webappsDir;
	}

	/**
	 * Gets the path, relative to the home directory, of the request log file.
	 *
	 * @return the request log file.
	 */
	public String getRequestLogFile()
	{
		return requestLogFile;
	}

	/**
	 * Set the path, relative to the home directory, of the request log file.
	 *
	 * @param theRequestLogFile relative file name
	 */
	public void setRequestLogFile(String theRequestLogFile)
	{
		requestLogFile = theRequestLogFile;
	}

	/**
	 * Gets the name that can be used to look up a JAAS realm 
	 *
	 * @return the realm name.
	 */
	public String getRealmName()
	{
		return realmName;
	}

	/**
	 * Sets the name to look up the JAAS realm 
	 *
	 * @param theRealmName the name of the realm.
	 */
	public void setRealmName(String theRealmName)
	{
		realmName = theRealmName;
	}

	/**
	 * Returns the HTTP Listener configuration.
	 *
	 * @return The <code>HttpConfig</code> for creating the listener.
	 */
	public HttpConfig getHttpListenerConfig()
	{
		// A new HttpConfig is built on each call. Null means no HTTP listener is configured, so
		// ServletEngine adds none.
		if (httpListener != null)
			return new HttpConfig(httpListener.getMap());
		else
			return null;
	}

	/**
	 * Sets the Map of JavaBean properties to set on the HTTP
	 * listener.
	 *
	 * @param props the map of properties
	 */
	public void setHttpListenerConfig(Map props)
	{
		// The adapter is created on first use and then reused, so a later call replaces the map it
		// holds.
		if (httpListener == null)
			httpListener = new StringNameValueMapAdapter();

		httpListener.setMap(props);
	}

	/**
	 * Returns the HTTPS Listener configuration.
	 * 
	 * @return The <code>HttpsConfig</code> for creating the listener.
	 */
	public HttpsConfig getHttpsListenerConfig()
	{
		// Null means no HTTPS listener is configured, so ServletEngine adds none.
		if (httpsListener != null)
			return new HttpsConfig(httpsListener.getMap());
		else
			return null;
	}

	/**
	 * Sets the Map of JavaBean properties to set on the HTTPS 
	 * listener.
	 * 
	 * @param props the map of properties
	 */
	public void setHttpsListenerConfig(Map props)
	{
		if (httpsListener == null)
			httpsListener = new StringNameValueMapAdapter();

		httpsListener.setMap(props);
	}

	/**
	 * Gets the location of the default web-defaults.xml file.  All 
	 * web applications use this file..
	 *
	 * @return the directory.
	 */
	public String getWebappDefaults()
	{
		return webappDefaults;
	}

	/** 
	 * Sets the web-defaults.xml file to use for all web applications 
	 */
	public void setWebappDefaults(String webappDefaults)
	{
		this.webappDefaults = webappDefaults;
	}

	/**
	 * Overridden from <code>Object</code>.
	 *
	 * @return the hashcode
	 */
	public int hashCode()
	{
		// realmName, requestLogFile, webappsDir and webappDefaults must be non-null here and in
		// equals. Only the listener adapters are checked for null. The field hashes are combined
		// with XOR.
		return
			(httpListener == null ? 0 : httpListener.hashCode()) ^
			(httpsListener == null ? 0 : httpsListener.hashCode()) ^
			ArrayUtils.hashCode(protectedWebApp) ^
			realmName.hashCode() ^
			requestLogFile.hashCode() ^
			webappsDir.hashCode() ^
			webappDefaults.hashCode();
	}

	/**
	 * Overridden from <code>Object</code>.
	 *
	 * @param obj the other <code>ServletEngineParams</code> to test
	 *            for equality.
	 * @return <code>true</code> if the two sets of params are equal;
	 *           <code>false</code> if not equal.
	 */
	public boolean equals(Object obj)
	{
		// This compares the same fields that hashCode combines, so equal params hash alike.
		if (obj instanceof ServletEngineParams == false)
			return false;

		ServletEngineParams aParams = (ServletEngineParams) obj;

		// check list of protected web apps/contexts
		if (!ArrayUtils.equals(protectedWebApp, aParams.protectedWebApp))
			return false;

		// check web realm name
		if (!realmName.equals(aParams.realmName))
			return false;

		// check request log location
		if (!requestLogFile.equals(aParams.requestLogFile))
			return false;

		// check web apps dir
		if (!webappsDir.equals(aParams.webappsDir))
			return false;

		// check web apps descriptor
		if (!webappDefaults.equals(aParams.webappDefaults))
			return false;

		// check http listener config
		if (httpListener == null ? aParams.httpListener != null : !httpListener.equals(aParams.httpListener))
			return false;

		// check https listener config
		if (httpsListener == null ? aParams.httpsListener != null : !httpsListener.equals(aParams.httpsListener))
			return false;

		return true;
	}

	/**
	 * HttpListener Config.
	 */
	public static class HttpConfig extends HttpListenerConfig
	{
		public HttpConfig(Map aProperties)
		{
			super(aProperties);
		}

		/**
		 * Always null: no context path is set for this listener.
		 */
		public String getContextPath() throws TransportException
		{
			return null;
		}
	}

	/**
	 * HttpsListener Config.
	 */
	public static class HttpsConfig extends HttpsListenerConfig
	{
		public HttpsConfig(Map aProperties)
		{
			super(aProperties);
		}

		/**
		 * Always null: no context path is set for this listener.
		 */
		public String getContextPath() throws TransportException
		{
			return null;
		}
	}
}
