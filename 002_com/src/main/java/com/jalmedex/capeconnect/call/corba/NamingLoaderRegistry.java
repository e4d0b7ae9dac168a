/*
 * Builds one class loader for each server, or for each server and application pair, for CORBA
 * calls, and supplies the key that tells those two cases apart. getLoaderKey selects the key from
 * the server's lookup properties. createLoader reads the same properties to choose which web
 * service stub URLs, if any, go after the server's client library URLs, then passes the merged
 * list to createURLLoaderInstance. getInstance returns the single instance, which it creates on
 * first use.
 */
package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.ILoaderRegistry;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;
import java.util.Properties;

public class NamingLoaderRegistry extends LoaderRegistryBase implements
		ILoaderRegistry {
	public static final String MODULE = "capeconnect.call-corba.NamingLoaderRegistry";

	protected static final Logger logger = LogControl.getLogger(MODULE);

	public static final String PROVIDER_PER_APPLICATION_PROPERTY =
		"com.jalmedex.capeconnect.naming.per_application";
	public static final String PROVIDER_WEBSERVICE_CLASSES_AVAILABLE_PROPERTY =
		"com.jalmedex.capeconnect.naming.webservice.classes_available";
	protected static final String ALL = "all";
	protected static final String CURRENT = "current";
	protected static final String NONE = "none";
	public static final String DEFAULT_PROVIDER_WEBSERVICE_CLASSES_AVAILABLE =
		NONE;
	private static final String KEY_SEPARATOR = "#";
	
	private static final CORBAStubFileLister classLister = new CORBAStubFileLister();
		
    private static final URL[] EMPTY_LIBRARY_ARRAY = new URL[0];
    
    /**
     * This static buffer is shared by every caller, so it must only be cleared, filled and read
     * while its lock is held.
     */
    private static final StringBuffer tempBuffer = new StringBuffer(200);
	
	private NamingLoaderRegistry() {
		super();
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot both see a
	 * null registry and each create an instance.
	 */
	public static synchronized ILoaderRegistry getInstance() {
		if (registry == null) {
			registry = new NamingLoaderRegistry();
		}
		return registry;
	}
	
	protected String getLoaderKey(ServerDetails serverDetails, AppDetails appDetails) {
		Properties lookupProperties = serverDetails.getLookupProperties();
		String providerPerApplication = lookupProperties.getProperty(
				PROVIDER_PER_APPLICATION_PROPERTY);
		
		// Boolean.valueOf accepts "true" in any case, and any other value falls back to the
		// server-only key. For example, server "S1" with application "A" gives the key "S1#A".
		if (providerPerApplication != null &&
				Boolean.valueOf(providerPerApplication)){
			synchronized(tempBuffer) {
				tempBuffer.delete(0,tempBuffer.length());
				tempBuffer.append(serverDetails.getName());
				tempBuffer.append(KEY_SEPARATOR);
				tempBuffer.append(appDetails.getName());
				return tempBuffer.toString();
			}
		}
		//By default, all loaders for this server are reused
		return serverDetails.getName();
	}

	protected ClassLoader createLoader(ServerDetails serverDetails, AppDetails appDetails) {
		// the loader URLs are the server's client libraries followed by
		// the web service stub libraries selected by configuration
		boolean debugFlag = logger.isDebugEnabled();

		Properties lookupProperties = serverDetails.getLookupProperties();
		String webServiceClassesRequired = lookupProperties.getProperty(
				PROVIDER_WEBSERVICE_CLASSES_AVAILABLE_PROPERTY, NONE);

		if (debugFlag) {
			logger.debug("Setting for " + 
					PROVIDER_WEBSERVICE_CLASSES_AVAILABLE_PROPERTY + 
					" is: " +
					webServiceClassesRequired);
		}
		// treat a non-null empty setting the same as an unset one
		if (webServiceClassesRequired.length() == 0) {
			webServiceClassesRequired = NONE;
		}

		URL[] clientLibraryArray = getClientLibraryList(serverDetails);
		URL[] wsLibraryArray;
		// Matching ignores case, so "ALL" selects the same URLs as "all". "current" lists only the
		// stubs for this application's name.
		if (webServiceClassesRequired.equalsIgnoreCase(NONE)) {
			wsLibraryArray = EMPTY_LIBRARY_ARRAY;
		} else if (webServiceClassesRequired.equalsIgnoreCase(ALL)) {
			wsLibraryArray = classLister.getAllClientStubURLs();
		} else if (webServiceClassesRequired.equalsIgnoreCase(CURRENT)) {
			wsLibraryArray = classLister.getClientStubURLs(appDetails.getName());
		} else {
			// Default to NONE
			wsLibraryArray = EMPTY_LIBRARY_ARRAY;
		}
		if (debugFlag) {
			logger.debug("Library array contains "+wsLibraryArray.length+
					" web service URLs, "+clientLibraryArray.length+" client library URLs");
		}
		URL[] libraryArray;
		// Client library URLs come first and stub URLs follow. For example, 2 client URLs and 3
		// stub URLs give 5 entries, with the client URLs at indices 0 and 1. With no client URLs,
		// the stub array is used as it stands, which may be the shared empty array.
		if (clientLibraryArray.length > 0) {
			libraryArray = new URL[clientLibraryArray.length+wsLibraryArray.length];
			int libIndex=0;
			for (int i=0; i<clientLibraryArray.length; i++) {
				libraryArray[libIndex++] = clientLibraryArray[i];
			}
			for (int i=0; i<wsLibraryArray.length; i++) {
				libraryArray[libIndex++] = wsLibraryArray[i];
			}
		} else {
			// use wsLibraryArray
			libraryArray = wsLibraryArray;
		}
		if (debugFlag) {
			for (int i=0; i<libraryArray.length; i++) {
				logger.debug("Loader URL#"+i+": "+libraryArray[i].toString());
			}
		}

		return createURLLoaderInstance(libraryArray);
	}
	
	/**
	 * A null serverDetails yields an empty array, not null.
	 */
	protected URL[] getClientLibraryList(ServerDetails serverDetails) {
		URL[] clientLibraryArray;
		if (serverDetails != null) {
			clientLibraryArray = serverDetails.getClientLibraryURLList();
		}
		else{
			clientLibraryArray = new URL[0];
		}
		return clientLibraryArray;
	}

}
