package com.jalmedex.capeconnect.appmanager;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.Defaults;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.appmanager.parser.ServerMapDOMBuilder;
import com.jalmedex.capeconnect.appmanager.parser.ServerMapParser;
import com.jalmedex.capeconnect.appmanager.parser.WebServiceMapDOMBuilder;
import com.jalmedex.capeconnect.appmanager.parser.WebServiceMapParser;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.writer.Dom2Writer;
import com.orbware.config.Config;
import com.jalmedex.utils.ConfigFileFinder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * Container class for the details of configured CapeConnect applications,
 * and servers for applications.
 *
 */
public class AppManager
{
    /** The Debug facility module name for capeconnect.appmanager.AppManager */
    private static final String MODULE = "capeconnect.appmanager.AppManager";

    /** The Debug facility flag for capeconnect.appmanager.AppManager */
    protected static final DebugFlag DEBUG = DebugControl.getDebugFlag( MODULE );

    /** The Logger for capeconnect.appmanager.AppManager */
    protected static final Logger logger = LogControl.getLogger( MODULE );

    /** Initial load time, before any details have been loaded */
    private static final long BEGINNING_OF_TIME = 0;

    /** Time in milliseconds when the application details were loaded */
    protected long mTimeLastLoaded = BEGINNING_OF_TIME;

    private static final String BACKUP_SUFFIX = ".old";

    /** The file which stores servers and security details */
    private File serverDataFile;

    /** The file which stores services and security details */
    private File appDataFile;

    /** Default name of the file which stores the servers and security details */
    private static final String DEFAULT_SERVER_MAP_FILE = "servermap.xml";

    /** Default name of the file which stores the services and security details */
    private static final String DEFAULT_WEBSERVICE_MAP_FILE = "webservicemap.xml";

    private ServerMapParser serverMapParser;

    private WebServiceMapParser webServiceMapParser;

    /** System config file */
    final Config config = Config.getSystemConfig( 2 );

    /** Stores application details keyed on application name */
    private Hashtable mAppDetails;

    /** Stores Server details keyed on server name */
    private Hashtable serverDetails;

    /** Default configuration values */
    private Defaults defaults;

    private ServerDetails defaultServer;

    /** flag indicating whether AppDetails were read from the server map file (true) or from the web service map file (false) */
    boolean appDetailsInServerMapFile = false;

	/** flag indicating whether to create a backup file **/
	private static boolean createBackupFile = true;

	/**
	 * Constructor.
	 */
	public AppManager()
    {
        mAppDetails   = new Hashtable(10);
        serverDetails = new Hashtable(3);
        defaults      = new Defaults();

        try {
            // If either lookup throws, the error is logged and that file field stays null. init
            // then skips reading the corresponding file.
            serverDataFile = ConfigFileFinder.findConfigFile( DEFAULT_SERVER_MAP_FILE );
            appDataFile = ConfigFileFinder.findConfigFile( DEFAULT_WEBSERVICE_MAP_FILE );
        } catch (IOException e) {
            logger.fatal( "error loading config file", e );
        }
    }

	/**
	 * Constructor.
	 * @param   serverMapFile  The name of the configured server definition file
	 * @param   webServiceMapFile  The name of the configured web service definition file
	 */
	public AppManager( File serverMapFile , File webServiceMapFile )
    {
        mAppDetails = new Hashtable( 10 );
        serverDetails = new Hashtable( 3 );
        defaults = new Defaults();

        this.serverDataFile = serverMapFile;
        this.appDataFile = webServiceMapFile;
    }

     /**
	 * Set the file to use for the server map
	 * @param   serverMapFile  The name of the configured server definition file
	 */
	public void setServerMapFile( File serverMapFile )
    {
        this.serverDataFile = serverMapFile;
    }

	/**
	 * Set the file to use for the web service map
	 * @param   webServiceMapFile  The name of the configured web service definition file
	 */
	public void setWebServiceMapFile( File webServiceMapFile )
    {
        this.appDataFile = webServiceMapFile;
    }

	/**
	 * Initialise the contents of the AppManager by calling the ServerMapParser and the WebServiceMapParser
	 */
    public void init()
        throws CCException
    {
        // read server details from the server definition file
        serverMapParser = new ServerMapParser( this.serverDataFile );

        // A parser is still constructed when no file was located. Only the read is skipped.
        if ( this.serverDataFile != null )
        {
            serverMapParser.readData();
        }

        ServerDetails[] serverDetailsArray = serverMapParser.getServerDetailsArray();
        // Loading passes failOnError=false, so a duplicate server name is logged and skipped. For
        // example, with two entries named "a", the first stays in the map and the second is
        // reported.
        setServerDetails( serverDetailsArray, false );

		AppDetails[] appDetails = serverMapParser.getAppDetailsArray();
		// The layout is chosen by content. If the server map has no application entries,
		// applications and defaults come from the web service map. Otherwise they come from the
		// server map, and the web service map is not read at all.
		if ( appDetails.length == 0 )
		{
			// CC3 style web service map
			webServiceMapParser = new WebServiceMapParser( this.appDataFile );

			if ( this.appDataFile != null )
			{
				webServiceMapParser.readData();
			}

			// Duplicate application names here are logged and skipped rather than failing the
			// load.
			setAppDetails( webServiceMapParser.getAppDetailsArray(), false );
			defaults = webServiceMapParser.getDefaults();
		}
		else
		{
        	// CC2.x style servermap.xml
			setAppDetails( appDetails, false );
			defaults = serverMapParser.getDefaults();
		    // This records which file supplied the application entries. isCapeConnectTwoServerMap
		    // reports this value.
		    appDetailsInServerMapFile = true;
		}

		// The default server name always comes from the server map defaults. It overwrites
		// whatever name the web service map defaults carried.
		String defaultServerName = serverMapParser.getDefaults().getDefaultServerName();
		defaults.setDefaultServerName( defaultServerName );
		// The lookup returns null when the named server has no entry in serverDetails.
		defaultServer = null;
		if ( defaultServerName != null )
			defaultServer = (ServerDetails)serverDetails.get( defaultServerName );

        // The timestamp is recorded after parsing completes. webServiceFileWasModified compares
        // the file time against this value.
        mTimeLastLoaded = System.currentTimeMillis();
    }

	/**
	 * @return The server definition file
	 **/
	public File getServerMapFile() { return serverDataFile; }

	/**
	 * @return The web service definition file
	 **/
	public File getWebServiceMapFile() { return appDataFile; }

	/**
	 * @return True if CapeConnect 2 style server map file, false if it is a CapeConnect 3 web service map file
	 **/
	public boolean isCapeConnectTwoServerMap() { return appDetailsInServerMapFile; }

	/**
	 * @param	true_or_false	true if CapeConnect 2 style server map file, false if it is a CapeConnect 3 web service map file
	 **/
	public void setCapeConnectTwoServerMap( boolean true_or_false ) { appDetailsInServerMapFile = true_or_false; }

    /**
     * Retrieves the application details entry with the specified name.
     * @param appName The name of the application.
     * @return An <code>AppDetails</code> object of application details.
     */
    public AppDetails getAppDetails( String appName )
    {
        // Hashtable rejects a null key, so a null appName throws NullPointerException rather than
        // returning null.
        return (AppDetails) mAppDetails.get( appName );
    }

    /**
     * Gets an <code>Enumeration</code> of the names of all the
     * <code>AppDetails</code> in this object.
     * @return An <code>Enumeration</code> of the names of all the
     * <code>AppDetails</code> in this object.
     */
    public Enumeration getAppDetailsEnumeration()
    {
        return mAppDetails.keys();
    }

    /**
     * Gets the number of <code>AppDetails</code> configured for this
     * <code>AppManager</code>
     * @return The number of <code>AppDetails</code> configured for this
     * <code>AppManager</code>.
     */
    public int getNumberOfAppDetails()
	{
		return mAppDetails.size();
	}

    /**
     * Returns <code>true</code> if this AppManager contains the specified
     * application name.
     * @param appName Application name.
     * @return A boolean indicating whether an application entry with the
     * specified name exists.
     * @see java.util.Map
     */
    public boolean containsAppDetails( String appName )
    {
        return mAppDetails.containsKey( appName );
    }

     /**
     * Adds an application details entry to this AppManager.
     *
     * @param appDetailsEntry The object holding the application details
     *	        to add.
	 * @exception com.jalmedex.capeconnect.api.exception.CCException
     *      An error when adding data.
     */
    public void addAppDetails( AppDetails appDetailsEntry )
	    throws CCException
    {
        if ( DEBUG.getDebugLevel() > 6 )
        {
            logger.debug( "adding AppDetails( appName="
                          + appDetailsEntry.getName()
                          + ")" );
        }

        // Names are unique keys, and a second entry with the same name is rejected rather than
        // replacing the first. A null name makes Hashtable throw NullPointerException instead of
        // CCException.
        boolean isPresent =
            mAppDetails.containsKey( appDetailsEntry.getName() );

        if ( isPresent )
        {
            throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
                "Application details entry already exists for application " +
                appDetailsEntry.getName());
        }

        mAppDetails.put( appDetailsEntry.getName(), appDetailsEntry );
    }

    /**
     * Removes an application details entry from this AppManager.
     *
     * @param appName The application name.
     * @return The removed application details.
     * @exception com.jalmedex.capeconnect.api.exception.CCException
     *      If no entry exists for the application.
     */
    public AppDetails removeAppDetails( String appName )
	    throws CCException
    {
	    // The existence check is made first so that removing an unknown name raises a
	    // configuration error instead of returning null.
	    boolean isPresent = mAppDetails.containsKey( appName );

        if ( !isPresent )
        {
		    throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Application details entry does not exist for application "
                    + appName );
        }

        return (AppDetails) mAppDetails.remove( appName );
    }

    /**
     * Returns <code>true</code> if this AppManager contains the specified
     * server name.
     * @param serverName Server name.
     * @return A boolean indicating whether a server entry for the
     * specified server exists.
     * @see java.util.Map
     */
    public boolean containsServerDetails( String serverName )
    {
        return serverDetails.containsKey( serverName );
    }

    /**
     * Retrieves the <code>ServerDetails</code> with the specified name.
     * @param serverName Server name
     * @return A <code>ServerDetails</code> with the specified name.
     */
    public ServerDetails getServerDetails( String serverName )
    {
        return (ServerDetails) serverDetails.get( serverName );
    }

    /**
     * Gets an Enumeration of all the <code>ServerDetails</code> names
     * in this object.
     * @return An Enumeration of all the <code>ServerDetails</code> names
     * in this object.
     */
    public Enumeration getServerDetailsKeysEnumeration()
    {
        return serverDetails.keys();
    }

    /**
     * Gets the number of <code>ServerDetails</code> configured for this
     * <code>AppManager</code>
     * @return The number of <code>ServerDetails</code> configured for this
     * <code>AppManager</code>.
     */
    public int getNumberOfServerDetails()
	{
		return serverDetails.size();
	}

    /**
     * Adds a server details entry to this AppManager.
     *
     * @param serverDetailsEntry The object holding the server details
     *	        to add.
	 * @exception com.jalmedex.capeconnect.api.exception.CCException
     *      An error when adding data.
     */
    public void addServerDetails( ServerDetails serverDetailsEntry )
        throws CCException
    {
        String serverName = serverDetailsEntry.getName();

        // Servers are keyed by name, so a duplicate is rejected and the existing entry is kept.
        boolean isPresent = serverDetails.containsKey( serverName );

        if ( isPresent )
        {
            throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Server details entry already exists for server "
                    + serverName );
        }
        else
        {
            serverDetails.put( serverDetailsEntry.getName(), serverDetailsEntry );
        }
    }

    /**
     * Removes a server details entry from this AppManager.
     *
     * @param serverName The server name.
     * @return The removed server details.
     * @exception com.jalmedex.capeconnect.api.exception.CCException
     *      If no entry exists for the server.
     */
    public ServerDetails removeServerDetails( String serverName )
        throws CCException
    {
	    // Removing an unknown server is reported as a configuration error instead of returning
	    // null.
	    boolean isPresent = serverDetails.containsKey( serverName );

        if ( !isPresent )
        {
		    throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Server details entry does not exist for server "
                    + serverName );
        }
        else
        {
            return (ServerDetails) serverDetails.remove( serverName );
        }
    }

   /**
     * Add an array of ServerDetails entries to this object.
     * If an error occurs adding an entry, the exception is rethrown.
	 * @param serverDetailsArray The array of server details to be added.
	 * @exception com.jalmedex.capeconnect.api.exception.CCException
	 *      An error when adding data.
     */
    public void setServerDetails( ServerDetails[] serverDetailsArray )
        throws CCException
    {
        setServerDetails(  serverDetailsArray, true );
    }

   /**
     * Add an array of ServerDetails entries to this object.
     *
	 * @param serverDetailsArray The array of server details to be added.
	 * @param failOnError  True to stop if an exception occurs, otherwise log
     *  the error and continue to read rest of entries.
	 * @exception com.jalmedex.capeconnect.api.exception.CCException
	 *      An error when adding data.
     */
    public synchronized void setServerDetails(
        ServerDetails[] serverDetailsArray, boolean failOnError  )
        throws CCException
    {
        if ( DEBUG.getDebugLevel() > 6 && serverDetailsArray != null )
        {
            logger.debug( "adding "
                          + serverDetailsArray.length
                          + " server details entries" );
        }

	    // unset current details
	    clearServerDetails();

		// The current entries were already cleared, so a null array leaves no servers configured.
		if ( serverDetailsArray == null )
			return;

        // add each entry individually
        for (int i = 0; i < serverDetailsArray.length; i++)
		{
            try {
                addServerDetails( serverDetailsArray[i] );
            } catch (CCException ccExc) {
                // With failOnError true, the first failing entry aborts the loop. Entries before
                // it stay added, and entries after it are never added.
                if (failOnError) {
                    throw ccExc;
                } else {
                    logger.error( "Error loading details for server "
                                  + serverDetailsArray[i].getName()
                                  + " - ignoring entry: " + ccExc );
                }
            }
        }
    }

	public ServerDetails getServerForApp( String appName, String interfaceName )
	{
		if ( DEBUG.getDebugLevel() > 3 )
		{
			logger.debug( "getServerForApp( appName="
						  + appName
						  + ", interface="
						  + interfaceName
						  + " )" );
		}

        // This returns null when the application is unknown, when it has no server for the
        // interface, or when that server name is empty. It also returns null when the named server
        // is not configured.
        AppDetails appDetail = getAppDetails( appName );
		String serverName = null;

        if ( appDetail != null ) {
            serverName = appDetail.getServerForInterface( interfaceName );
        } else if ( DEBUG.getDebugLevel() > 3 ) {
			logger.warning( "No application config found for appName=" + appName );
        }

		// An empty server name is treated the same as none.
		if ( serverName == null || serverName.length() == 0 )
		{
            return null;
		}

		ServerDetails server = getServerDetails( serverName );

        return server;
	}

	public ServerDetails getDefaultServer()
	{
		return defaultServer;
	}

	public Defaults getDefaults()
	{
		return defaults;
	}

	public String getDefaultServerName()
	{
		return defaults.getDefaultServerName();
	}

	public boolean getAllowUnknownApps()
	{
		return defaults.getAllowUnknownApps();
	}

	public boolean getDefaultIsSecurityEnabled()
	{
        // defaults is null between the reset in reload and init. A fresh Defaults is substituted
        // so the call does not fail.
        if ( defaults == null )
            defaults = new Defaults();
		return defaults.getIsSecurityEnabled();
	}

	public void setDefaultIsSecurityEnabled( boolean true_or_false )
	{
		defaults.setIsSecurityEnabled( true_or_false );
	}

	public void setDefaultServerName( String serverName )
	    throws CCException
	{
		defaults.setDefaultServerName( serverName );
	}

	public void storeServerMap()
	    throws CCException
	{
		// The absolute path is used so the backup and restore in storeDocument work on the same
		// full path.
		String serverMapFile = getServerMapFile().getAbsolutePath();
        storeServerMap( serverMapFile, this );
	}

	public void storeWebServiceMap()
	    throws CCException
	{
		String webServiceMapFile = getWebServiceMapFile().getAbsolutePath();
        storeWebServiceMap( webServiceMapFile, this );
	}

  	/**
     * Store the server map details to a configuration file on disk.
	 * @param   serverFileName The fully qualified name of the server map file
     * @param   serverMapDetails  An AppManager object containing
     * server map details
     */
    public static void storeServerMap( String serverFileName, AppManager serverMapDetails )
        throws CCException
    {
        // Null or empty names are rejected before any DOM is built or any file is renamed or
        // opened.
        if ( serverFileName == null || serverFileName.length() == 0 )
		{
		    throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Invalid target file name for storing server map details: "
                    + serverFileName );
		}

        Document formattedServerDetails = newServerMapDocument( serverMapDetails );

        storeDocument( serverFileName, formattedServerDetails );
    }

  	/**
     * Store the web service map details to a configuration file on disk.
	 * @param   webServiceFileName The fully qualified name of the web service map file
     * @param   appMapDetails  An AppManager object containing
     * web service map details
     */
    public static void storeWebServiceMap( String webServiceFileName,
        AppManager appMapDetails )
        throws CCException
    {
        // Null or empty names are rejected before the DOM is built or any file is touched.
        if ( webServiceFileName == null ||
             webServiceFileName.length() == 0 )
		{
		    throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
                    "Invalid target file name for storing application map/"
                    + "security policy details: " + webServiceFileName );
		}

        Document formattedAppDetails = newWebServiceMapDocument( appMapDetails );

        storeDocument( webServiceFileName, formattedAppDetails );
    }

	/**
     * Write an XML representation of the configuration details to a file
	 * @param   fileName The full path name of the file to write to
	 * @param   configurationDocument	The Document object to format
	 **/
    private static void storeDocument( String fileName, Document configurationDocument )
        throws CCException
    {
		File originalFile = new File( fileName );
		File backupFile = null;
		// Before rewriting, the existing file is renamed aside, for example "servermap.xml" to
		// "servermap.xml.old". No backup is made when the file does not exist yet. An earlier
		// backup with the same name is the target of this rename.
		if ( createBackupFile && originalFile.exists() )
		{
			StringBuffer backupFileName = new StringBuffer( fileName );
			backupFileName.append( BACKUP_SUFFIX );
			backupFile = new File( backupFileName.toString() );
			originalFile.renameTo( backupFile );
		}

        boolean success = false;
        Writer out = null;

        try
        {
			// FileWriter opens and truncates the target before the document is serialized or
			// formatted. If any later step fails, the file is left partial until the finally block
			// restores the backup.
			out = new BufferedWriter( new FileWriter( fileName ) );

			Dom2Writer xmlWriter = new Dom2Writer();
			StringWriter strWriter = new StringWriter();
			// The document is serialized into memory first and then reformatted as text. Only the
			// formatted string is written to the file.
			xmlWriter.print( configurationDocument, strWriter );
			String formattedStr = new XmlFormatter().formatXmlText( strWriter.toString() );

			out.write( formattedStr );
			out.close();
			// This is set only after close returns, so a failure while flushing or closing also
			// counts as unsuccessful and triggers the restore.
			success = true;
        }
		catch ( TransformerException tExc )
		{
		    // Formatting and I/O errors are both wrapped as ERROR_IO, with the cause attached.
		    throw new CCException( CCErrorCodeManager.ERROR_IO,
				    "failed to store configuration map data to file "
				    + fileName + " : " + tExc.getMessage(), tExc );
		}
        catch (IOException ioExc)
		{
			throw new CCException(
				CCErrorCodeManager.ERROR_IO,
				"Error writing configuration map data to file "
				+ fileName + ": " + ioExc.getMessage(), ioExc );
		}
        finally
		{
            if ( out != null )
            {
                try
                {
                    out.close();
                }
                catch ( IOException closeExc )
                {
                    // nothing to do if can't close
                }
            }
            // Old contents are put back only when the write did not complete and a backup was
            // actually made. A first-time write that fails gets no restore.
            if (!success && backupFile != null)
			{
				try
				{
                    originalFile.delete();
                    if ( !backupFile.renameTo( originalFile ) )
                    {
                        logger.error( "Unable to restore configuration file "
                                      + fileName + " from " + backupFile.getPath() );
                    }
                }
				catch ( Exception exc )
				{
					// nothing to do if can't rename
				}
            }
        }
    }

	/**
	 * Transform the AppManager representation of the server map file into a DOM Document object.
	 * @param serverMapDetails
	 * @return The new DOM Document object
	 */
	private static Document newServerMapDocument( AppManager serverMapDetails )
	    throws CCException
	{
		Document document = null;
        DocumentBuilder docBuilder = null;

        try
		{
            // The builder is leased for the duration of DOM construction and handed back in
            // finally, whether or not building succeeds.
            docBuilder = DOMUtils.leaseDocumentBuilder();
            document = docBuilder.newDocument();

			ServerMapDOMBuilder.addDetailsToDocument( document, serverMapDetails );
        }
		catch ( Throwable thrown )
		{
		    // Any Throwable raised while building, including runtime errors from the DOM builder,
		    // is reported as a configuration CCException.
		    throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
			        "error constructing DOM representation of servermap", thrown );
        }
		finally
		{
            DOMUtils.releaseDocumentBuilder(docBuilder);
        }
        return document;
	}

	/**
	 * Transform the AppManager representation of the web service map file into a DOM Document object.
	 * @param appMapDetails
	 * @return The new DOM Document object
	 */
	private static Document newWebServiceMapDocument( AppManager appMapDetails )
	    throws CCException
	{
		Document document = null;
        DocumentBuilder docBuilder = null;

        try
		{
            docBuilder = DOMUtils.leaseDocumentBuilder();
            document = docBuilder.newDocument();

			WebServiceMapDOMBuilder.addDetailsToDocument( document, appMapDetails );
        }
		catch ( Throwable thrown )
		{
		    // Any Throwable raised while building is reported as a configuration CCException.
		    throw new CCException( CCErrorCodeManager.ERROR_CONFIGURATION,
			        "error constructing DOM representation of webservicemap", thrown );
        }
		finally
		{
            DOMUtils.releaseDocumentBuilder(docBuilder);
        }
        return document;
	}

	public void clearAppDetails()
	{
		mAppDetails.clear();
	}

	public void clearServerDetails()
	{
		serverDetails.clear();
	}

   /**
     * Add an array of AppDetails entries to this object.
     * If an error occurs adding an entry, the exception is rethrown.
     *
     * @param appDetailsArray The array of application details to be added.
	 * @exception com.jalmedex.capeconnect.api.exception.CCException
	 *      An error when adding data.
     */
    public void setAppDetails( AppDetails[] appDetailsArray )
        throws CCException
    {
        setAppDetails(  appDetailsArray, true );
    }

   /**
     * Add an array of AppDetails entries to this object.
     *
     * @param appDetailsArray The array of application details to be added.
	 * @param failOnError  True to stop if an exception occurs, otherwise log
     *  the error and continue to read rest of entries.
	 * @exception com.jalmedex.capeconnect.api.exception.CCException
	 *      An error when adding data.
     */
    public synchronized void setAppDetails(
        AppDetails[] appDetailsArray, boolean failOnError  )
        throws CCException
    {
        if ( DEBUG.getDebugLevel() > 6 )
        {
            logger.debug( "adding "
                          + appDetailsArray.length
                          + " application details entries" );
        }

	    // unset current details
	    clearAppDetails();

        // The current entries were already cleared, so a null array leaves no applications
        // configured.
        if ( appDetailsArray == null )
			return;

        // add each entry individually
        for (int i = 0; i < appDetailsArray.length; i++)
		{
            try {
                addAppDetails(  appDetailsArray[i] );
            } catch (CCException ccExc) {
                // With failOnError true, entries before the failing one remain in the map and
                // entries after it are never added.
                if (failOnError) {
                    throw ccExc;
                } else {
                    logger.error( "Error loading application details for web service "
                                  + appDetailsArray[i].getName()
                                  + " - ignoring entry: " + ccExc );
                }
            }
        }
    }

    /**
    * Get the time when the application details were last loaded
    * @return Long time in milliseconds (see Java Date class)
    */
    public long getDetailsLoadTime()
    {
        return mTimeLastLoaded;
    }

    /**
    * Clear AppDetails and ServerDetails.
    */
    public synchronized void clear()
    {
        // Clearing runs under the same lock as setServerDetails and setAppDetails, so it does not
        // interleave with a bulk load.
        clearAppDetails();
        clearServerDetails();
    }

	/**
    * Reload server map details,
	 * @exception	com.jalmedex.capeconnect.api.exception.CCException
	 * Any error when reloading the details
    */
    public synchronized void reload()
        throws CCException
    {
        // The maps are emptied and defaults dropped before re-reading. init assigns defaults again
        // in both branches.
        clear();
        // Until init reassigns it, defaults is null. The security getter below guards against
        // this.
        defaults = null;
        init();
    }

	/**
	* Determine whether the application details file has been modified since last loaded.
	* @return true = modified
	*/
    public boolean webServiceFileWasModified()
    {
        // File.lastModified returns 0 for a file that does not exist. 0 never exceeds the load
        // time, so a missing file reads as unmodified.
        long fileLastModified             = appDataFile.lastModified();

        if ( DEBUG.getDebugLevel() > 9)
        {
            logger.debug( "file "
                + appDataFile.getPath()
                + "fileWasModified: fileLastModified = "
                + fileLastModified
                + ", last loaded = "
                + mTimeLastLoaded );
        }

        // now test last modified time
        if ( fileLastModified > mTimeLastLoaded )
        {
            return true;
        }

        return false;
    }

	public List getAppDetailsForServer( String serverName )
	{
		// The capacity is sized to the total application count, which is the largest possible
		// result.
		List appList = new ArrayList( getNumberOfAppDetails() );
		Enumeration appKeys = getAppDetailsEnumeration();
		AppDetails appDetails = null;
		String appName;

		while ( appKeys.hasMoreElements() )
		{
            appName = (String)appKeys.nextElement();
            appDetails = getAppDetails( appName );
            // An application is listed only when it has interface details bound to the given
            // server name.
            if ( appDetails.getServerInterfaceDetails( serverName ) != null ) {
				appList.add( appDetails );
			}
        }

        return appList;
	}

}
