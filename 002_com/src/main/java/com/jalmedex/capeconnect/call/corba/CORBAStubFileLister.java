package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class to retrieve the CORBA client stub jar file names
 * associated with a web service name.
 *
 */
public class CORBAStubFileLister extends FileLister {

    /*
     * Debugging constants
     */
	private static final String MODULE = "capeconnect.call-corba.CORBAStubFileLister";
    public static final DebugFlag DEBUG=  DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);    

    /*
     * Configuration constants
     */
    private static final String CONFIG_CORBA_CALL_HANDLER_SCOPE= "capeconnect/corba";
    private static final String CONFIG_STUBS_DIRECTORY = "capeconnect/corbastubs_directory";
    /**
     * Shared by all instances; it is resolved by the first constructor call and then kept.
     */
    private static String stubsDirectory;
    
    private static final String DEFAULT_STUBS_DIRECTORY = "xmlengine/stubs";
    private static final String STUB_FILE_SUFFIX = ".jar";

    
    /*
     * Instance and Class "global" variables
     */
    protected static String rootDirName = null;
    
    protected String stubDirName = null;
    
    /**
     * Constructor
     */
    public CORBAStubFileLister() {
    	
    	// Only the first instance reads the system property and the config; later instances reuse
    	// the stored path.
    	if (stubsDirectory == null) {
    		
			String capeHome = System.getProperty("capeconnect.home");

			// Without capeconnect.home, the default "xmlengine/stubs" is resolved against the
			// working directory.
			if (capeHome == null) {
				capeHome = "";
			} else {
				capeHome = capeHome+"/";
			}
			
			// A configured directory overrides the default; the default is passed as an absolute
			// path.
			Config config = Config.getSystemConfig(2);
			File defaultFile = new File((capeHome+DEFAULT_STUBS_DIRECTORY));
			stubsDirectory = ((BaseConfigHandler)config).getString(CONFIG_STUBS_DIRECTORY, defaultFile.getAbsolutePath());
    	}
		setStubDirPath(stubsDirectory);
		setFileSuffix(STUB_FILE_SUFFIX);

		
		// Printed only when the debug level is above 6.
		if(DEBUG.getDebugLevel() > 6) {
			// just show the directory the stubs are stored in
			logger.debug("Stub directory location: "+ getStubDirPath()
							+ ", file suffix: " + getFileSuffix());
		}
	}
    
    
	/** 
	 * Method to set a new location for the stubs directory
	 */
	public void setStubDirPath(String stubDir) {
		setDirectoryName(stubDir);
	}
	
	/** 
	 * Method to retrieve the current location of the stubs directory
	 */
	public String getStubDirPath() {
		return getDirectoryName();
	}
	
	/** 
	 * Returns the client stub jar files associated with a specific web service name.
	 *
	 * @param webServiceName The name of the web service
	 * @return The URLs of the client stub jars
	 */
	public java .net.URL[] getClientStubURLs(String webServiceName) {

		final java.io.File[] fileArray = getClientStubFiles(webServiceName);
		
		return fileArrayToURLs(fileArray);
	}

	/**
	 * Returns all the client stub jar files stored in the jarstore directory.
	 * An empty array is returned if none found.
	 * @return All client stub files
	 */
	public File[] getAllClientStubFiles() {
		return getFileArray();	
	}
	
	/**
	 * Returns all the client stub jar URLs stored in the jarstore directory.
	 * An empty array is returned if none found.
	 * @return array if client stub jar URLs
	 */
	public URL[] getAllClientStubURLs() {
		
		final java.io.File[] fileArray = getFileArray();
		
		return fileArrayToURLs(fileArray);
	}
	
	/**
	 * Returns a single-element array holding the stub jar file for the web service,
	 * built from the stub directory, the web service name and the stub file suffix.
	 */
 	public java.io.File[] getClientStubFiles(String wsName) {
 		
 		// The file name is built directly rather than by searching
 		// the directory for matching files.
 		
 		StringBuffer strBuf = new StringBuffer(300);
 		
 		// Path is dir + "/" + name + ".jar", e.g. "stubs" and "Bank" give "stubs/Bank.jar".
 		strBuf.append(getStubDirPath());
 		strBuf.append("/");
 		strBuf.append(wsName);
 		strBuf.append(STUB_FILE_SUFFIX);
 		
		// Need a new array of size one
		java.io.File[] fileArray = new java.io.File[1];
		// The file is not checked for existence; the array always has exactly one element.
		fileArray[0] = new java.io.File(strBuf.toString());
		return fileArray;
	}

 	/**
 	 * Converts an array of java.io.File objects to an array of java.net.URL objects.
 	 *
 	 * @param fileArray The list of java.io.File objects to convert
 	 * @return The list of java.io.URL objects
 	 */
 	protected java.net.URL[] fileArrayToURLs(java.io.File[] fileArray) {
		// The array is sized to the input. Files that fail conversion are logged and skipped,
		// leaving trailing slots null.
		java.net.URL[] urlArray = new java.net.URL[fileArray.length];
		java.net.URL anURL;
		
		int urlIndex = 0;
		
		for (int i=0; i < fileArray.length; i++) {
			try {
				
				if (DEBUG.getDebugLevel() > 9) {
					logger.debug( "fileArrayToURLs: Converting file " + fileArray[i].getAbsolutePath() + " to a URL" );
				}
				
				// The URL is built by prefixing "file:" to the absolute path, without escaping.
				anURL = new java.net.URL("file:" + fileArray[i].getAbsolutePath());
				urlArray[urlIndex++] = anURL;
			} 
			catch(java.net.MalformedURLException malURLExc) {
				logger.error(" bad URL from file: " + fileArray[i].getAbsolutePath(), malURLExc );
			}
		};
		
		return urlArray;
	}
}
