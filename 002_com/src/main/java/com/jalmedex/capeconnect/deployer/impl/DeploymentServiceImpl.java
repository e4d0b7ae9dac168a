/*
 * Deploys a web-service archive: the WSDL, WSML and MAP files and any Cobol files are copied out
 * of the archive into configured directories, and the archive's web-services XML is parsed through
 * the CCValue SAX parser into an AppDetails, which is registered with the app manager. When the
 * first server interface names an existing javaclass server, or a name ending in "_class_server",
 * the archive's Java bean jars are copied into a directory named after the archive, and server
 * entries are created or updated to use those jars as client libraries. The server map is then
 * stored. After the web-service map is stored, CORBA stubs are copied for CORBA servers, inherited
 * info is refreshed and local listeners are notified through CallHelperRegistry. The constructor
 * creates every target directory first, because the install routine skips any directory that does
 * not exist.
 */
package com.jalmedex.capeconnect.deployer.impl;

import com.jalmedex.capeconnect.api.deploy.DeploymentEvent;
import com.jalmedex.capeconnect.api.deploy.DeploymentService;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerInterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerType;
import com.jalmedex.capeconnect.call.ejb.CallHelperRegistry;
import com.jalmedex.capeconnect.deployer.wsar.WsarFile;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.xml.parser.CCValueSAXParser;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handle web service deployment
 */
public class DeploymentServiceImpl
   extends DeploymentInfoServiceImpl
   implements DeploymentService
{
   /**
    * Static so that the static checkDirExists can log through it as well.
    */
   private static final Logger logger = LogControl.getLogger(DeploymentServiceImpl.class.getName());
   
   /**
    * Read by initDirectories; without a configured value, the relative name "webservices" is used.
    */
   private static final String KEY_WEBSERVICES_DIR = "capeconnect/deployer/webservices-directory";
    
   /**
    * Assigned once by initDirectories during construction; all WSDL, WSML and MAP files from an
    * archive are copied here.
    */
   private File xmlengineWsdlDir;
   /**
    * Parent directory; each archive gets its own subdirectory for its Java bean jars.
    */
   private File xmlengineWebservicesDir;
   /**
    * Receives the CORBA client jar, but only for archives whose first server is an existing CORBA
    * server.
    */
   private File xmlengineStubsDir;
   /**
    * Resolved under the xmlengine home from a configured relative name and created at
    * construction.
    */
   private File xmlengineWebappsDir;
   /**
    * Receives any Cobol files found in an archive.
    */
   private File xmlengineCobolDir;

   /**
    * Config key for the WSDL directory; defaults to the relative name "wsdl".
    */
   private static String KEY_WSDL_DIRECTORY = "capeconnect/wsdl_directory";
   private static String KEY_WEBAPPS_DIR = "container-default/webapps.dir";

   
   /**
    * Package-private so that only this package can access.
    */
   DeploymentServiceImpl()
      throws CCException
   {
      // Uses the shared WebServiceManager instance.
      this(WebServiceManager.getInstance());
   }
   
   
   public DeploymentServiceImpl(WebServiceManager aWebServiceManager)
      throws CCException
   {
      // Directory setup runs after the superclass is built, so a missing or uncreatable directory
      // makes construction itself fail with a CCException.
      super(aWebServiceManager);
 
      // create top level directories if they don't exist
      initDirectories();
   }

   /**
    * Deploy a web service file
    *
    * @param aWsarFileName
    *            The full path to the WSAR file to be deployed.
    * @param overwriteDeployment
    *            Force overwrite of an existing(already deployed) WSAR
    */
   public void deployWebService(String aWsarFileName, boolean overwriteDeployment)
      throws CCException, IOException
   {
      
      // The WsarFile hands out extracted temporary files; the finally block below removes whatever
      // temp files remain, whether deployment succeeds or throws.
      WsarFile _wsarFile = new WsarFile(aWsarFileName);
      try {
      
      // Retrieve the WSDL etc and install it in the wsdl directory
      installWebServiceDescriptionFiles(_wsarFile);

      // install Cobol, if any
      installCobolFiles(_wsarFile);

      // construct the AppDetails from the WSAR
      AppDetails details = getAppDetails(_wsarFile);
      
      // check whether java class server already exists
      if(isJavaClassServer(details)) {
   	   // install web service files and add javaclass server
         installJavaClassServers(_wsarFile, details, overwriteDeployment);
      }
      
      // remove if overwrite is set
      if (overwriteDeployment && isDeployed(details.getName())) {
          // With overwrite set, the old entry of the same name is removed before the new details
          // are added.
          getAppManager().removeAppDetails(details.getName());
      }
      
      // add new details entry
      getAppManager().addAppDetails(details);

      // The guard avoids building the details string when debug output is off.
      if(logger.isDebugEnabled()) {
         logger.debug("Added AppDetails:\n" + details);
      }

      // if we have successfully deployed, persist the new map
      File xmlengineWSMapFile = getAppManager().getWebServiceMapFile();

      // The map is stored only if its file already exists; otherwise a configuration CCException
      // is thrown, by which point the new details have already been added to the in-memory app
      // manager.
      if (xmlengineWSMapFile.exists()) 
      {                    	 
    	 getAppManager().storeWebServiceMap();

         // copy the CORBA client jar file to stubs dir
         if(isCorbaServer(details))         
            installCorbaStubs(_wsarFile);
         
         // reset lists so that DeploymentInfoService is up to date
         refreshInfo();
         
         // notify local deployment event listeners
         DeploymentEvent _evt = new EventImpl(details);
         // Listeners are notified last, after the map is stored and the info is refreshed, so the
         // deployment they see is already persisted and visible.
         CallHelperRegistry.getInstance().serviceDeployed(_evt);
         
      } 
      else 
         throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
                               "Invalid target file name for storing webservice map details: "                                                             
                                 + xmlengineWSMapFile.getAbsolutePath());
      } finally {
         // clean up the temp files (not the ones copied previously)
         _wsarFile.removeTempFiles();
      }
   }
   
   
   /**
    * Relative names taken from the system config resolve against the process working directory.
    * The stubs, cobol and webapps directories sit under the xmlengine folder of the
    * capeconnect.home system property.
    */
   private void initDirectories() throws CCException
   {
	   		Config _cfg = Config.getSystemConfig(2);
	   		String wsdlDirName = ((BaseConfigHandler) _cfg).getString(KEY_WSDL_DIRECTORY, "wsdl");
	   
            xmlengineWsdlDir = new File(wsdlDirName);
            this.checkDirExists(xmlengineWsdlDir);
            
            xmlengineWebservicesDir = new File( ((BaseConfigHandler) _cfg).getString( KEY_WEBSERVICES_DIR, "webservices") );
            this.checkDirExists(xmlengineWebservicesDir);

            // The capeconnect.home property must be set: File(String) throws NullPointerException
            // when given null.
            File rootPath = new File(System.getProperty("capeconnect.home"));
            File serverHomeDir = new File(rootPath.getPath(),"xmlengine");
         
            xmlengineStubsDir = new File(serverHomeDir, "stubs");
            this.checkDirExists(xmlengineStubsDir);
         
            xmlengineCobolDir = new File(serverHomeDir, "cobol");
            this.checkDirExists(xmlengineCobolDir);

            // This value is taken as relative and joined under the xmlengine home, unlike the WSDL
            // and webservices names.
            String _relativeWebappsDir = ((BaseConfigHandler) _cfg).getString(KEY_WEBAPPS_DIR, "webapps");

            xmlengineWebappsDir = new File(serverHomeDir, _relativeWebappsDir);
            this.checkDirExists(xmlengineWebappsDir);
   }
   
	/**
	 * Create the given directory if needed and check that it exists
	 */
	private static void checkDirExists(File aDir) throws CCException
	{
		// A failed creation is only logged; the existence check below decides whether to throw.
		try
		{
			FileUtils.makeDirectory(aDir);
		}
		catch (IOException ioe)
		{
			logger.error("Error creating directory: " + aDir, ioe);
		}
		
		if (!aDir.exists())
		{
			throw new CCException(CCErrorCodeManager.ERROR_IO,
								"Error - Directory "
								+ aDir.getAbsolutePath()
								+ " does not exist and could not be created");
		}		
	}

	/**
	 * A null type means the app manager has no details for that name, so the server cannot be a
	 * CORBA server.
	 */
	private boolean isExistingCorbaServer(String serverName)
	{
		String serverType = getServerType(serverName);
		if (serverType == null)
		{  
			return false;                                                         
		}
			 
		return isExistingServer(serverName) && ServerType.isCorba(serverType);	
	}


/**
 * Only the first server interface decides. Example: "Orders_class_server" gives true even when no
 * such server is registered yet, while "Orders" gives true only if it is registered with a
 * javaclass type.
 */
private boolean isJavaClassServer(AppDetails details) 
{
	   String serverName = getFirstJavaServerName(details);
	   if (serverName == null)
		   return false;
		   
       return isExistingJavaClassServer(serverName) || isNewlyCreatedServer(serverName);
 }	



/**
 * Like the javaclass check, this looks only at the first server interface, and it requires the
 * server to be registered already.
 */
private boolean isCorbaServer(AppDetails details) 
{
	String serverName = getFirstJavaServerName(details);
	if (serverName == null)
		return false;

	return isExistingCorbaServer(serverName);
}


/**
 * Check whether a java class server exists with the given name
 * the server has to exist and be of type java class server 
 */
private boolean isExistingJavaClassServer(String serverName)
{
	// A null type means no server details exist under this name.
	String serverType = getServerType(serverName);
	if(serverType == null) {  
		return false;                                                         
	}
		 
	return isExistingServer(serverName) && ServerType.isJavaclass(serverType);	
}


/**
 * Returns null when the server is unknown, and callers treat that as "not this type".
 */
private String getServerType(String serverName)
{
	ServerDetails details = getAppManager().getServerDetails(serverName);
	if (details == null) {  
		return null;                                                         
	}  
	String serverType = details.getType();
	return serverType;
}


/**
 * Checks only that the name is present, whatever its type.
 */
private boolean isExistingServer(String serverName) 
{
	return getAppManager().containsServerDetails(serverName);
}

/**
 * By naming convention alone, the name counts as a javaclass server that this deployment will
 * create.
 */
private boolean isNewlyCreatedServer(String serverName) {
	return  serverName.endsWith("_class_server");
}


/**
 * Returns null for an empty array, which makes both server-type checks return false.
 */
private String getFirstJavaServerName(AppDetails details) {
	ServerInterfaceDetails[] sids = details.getServerInterfaceDetails();

	if(sids.length == 0 )
	   return null;

	return sids[0].getName();
}
	
/**
 * Returns null for an empty array. installJavaClassServers is reached only after isJavaClassServer
 * found a first name, so it never gets null. The initial capacity of 1 grows as names are added.
 */
private List getJavaServerNames(AppDetails details) 
{
	ServerInterfaceDetails[] sids = details.getServerInterfaceDetails();

	if(sids.length == 0 )
	   return null;

	List serverNames = new ArrayList(1); 
	for (int i=0; i < sids.length; i++) {
		serverNames.add(sids[i].getName()) ;
	}
	
	return serverNames;
}



private void installJavaClassServers(WsarFile wsarFile, AppDetails appDetails, boolean overwriteDeployment) throws CCException
{
   // The jars are copied before any server entry is built, because the copied file locations
   // become the client library URLs.
   List installedJars = installJavaServerJars(wsarFile);
   
   List serverNames = getJavaServerNames(appDetails);
   
   for (Iterator iter = serverNames.iterator(); iter.hasNext();) {
   	String serverName = (String) iter.next();
   	
	   // Every server interface gets the same jar list, not just the first one; if a name repeats,
	   // its later pass finds the entry added earlier and updates it.
	   ServerDetails sd = getServerDetails(appDetails.getName(), serverName, installedJars);
	
	   // With overwrite set, an existing entry of that name is removed first, whatever its type.
	   if(overwriteDeployment) {
	   	// TODO overwrite only if the server is the java class server
		   if( getAppManager().containsServerDetails(serverName) ) 
			  getAppManager().removeServerDetails(serverName);
	   }
	   getAppManager().addServerDetails(sd);
   }

   // if we have successfully deployed, persist the new map 
   File xmlengineServerMapFile = getAppManager().getServerMapFile();
   // Same rule as the web-service map: the server map is stored only if its file already exists,
   // otherwise a configuration error is thrown.
   if (xmlengineServerMapFile.exists()) 
   {
   	getAppManager().storeServerMap();
   }
   else
   {
   	throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, 
   						  "Invalid target file name for storing server map details: "                  																							 + xmlengineServerMapFile.getAbsolutePath());   	
   }
}


/**
 * An existing server keeps its name, type and description and only gets its client libraries
 * replaced; an unknown name gets a new javaclass entry.
 */
private ServerDetails getServerDetails(String appName, String serverName, List installedJars) throws CCException 
{
	ServerDetails details = null;
    if( this.isExistingServer(serverName) ) {
    	details = updateServerDetails(getAppManager().getServerDetails(serverName), installedJars) ;
    } else {	// new server
        details = createServerDetails(appName, serverName, installedJars);
    }
    return details;
}


/**
 * The type is fixed to "javaclass" so that later deployments of the same name pass
 * isExistingJavaClassServer.
 */
private ServerDetails createServerDetails(String appName, String serverName, List installedJars) throws CCException {

    ServerDetails newDetails = new ServerDetails();

    newDetails.setName(serverName);
    newDetails.setType("javaclass");
    newDetails.setDescription("Automatically created server entry for the "
            + appName + " web service");
    
    return updateServerDetails(newDetails, installedJars);
}


/**
 * The list is cleared first, so it replaces rather than appends: after installing two jars, the
 * server has exactly those two libraries.
 */
private ServerDetails updateServerDetails(ServerDetails sd, List installedJars)
   throws CCException 
{
	sd.clearClientLibraries();
	for (Iterator iter = installedJars.iterator(); iter.hasNext();) {
		File clientLibrary = (File) iter.next();
		URL libraryUrl = null;
		try  {
			// Any jar whose path cannot become a URL aborts the whole update with an IO
			// CCException.
			libraryUrl = clientLibrary.toURL();
		} catch (MalformedURLException e) { 
			throw new CCException(CCErrorCodeManager.ERROR_IO, "Error getting URL for Java Server client library"
					+ clientLibrary.getAbsolutePath(), e);	 
		}			  
		sd.addClientLibrary(libraryUrl);
	}
	return sd;
}


/**
 * The directory is named after the archive. If mkdir fails and the directory does not exist, the
 * install step skips it and returns an empty list, so the server entry ends up with no client
 * libraries.
 */
private List installJavaServerJars(WsarFile wsarFile) throws CCException
{
	File _installDir = new File(xmlengineWebservicesDir, wsarFile.getName()) ;
    _installDir.mkdir();
	
	return installWebServiceFiles(wsarFile, 
			            	   WsarFile.JAVABEANS_FILE, 
			                   "Java Class Server Jar",
			                   new File[]{_installDir});
}




private void installCorbaStubs(WsarFile wsarFile)
   throws CCException
{
   // The returned list of copied files is not needed here.
   installWebServiceFiles(wsarFile, WsarFile.CORBA_FILE, "Corba Stubs Jar", new File[]{xmlengineStubsDir});
}


private void installCobolFiles(WsarFile wsarFile)
   throws CCException
{
   installWebServiceFiles(wsarFile, WsarFile.COBOL, "Cobol Files", new File[]{xmlengineCobolDir});
}


private void installWebServiceDescriptionFiles(WsarFile wsarFile)
   throws CCException
{
   // These two arrays are index-aligned: each file type is paired with the label used in error
   // messages.
   Integer wsFileTypes[] = new Integer[] {WsarFile.WSDL,
                                          WsarFile.WSML,
                                          WsarFile.MAP};

   String[] wsFileTypeNames = new String[] {"WSDL",
                                            "WSML",
                                            "MAP"};

   // All three description types go into the single WSDL directory.
   File[] installDirs = new File[1];
   installDirs[0] = xmlengineWsdlDir;

   for(int i = 0; i < wsFileTypes.length; i++)
   {
      installWebServiceFiles(wsarFile, wsFileTypes[i], wsFileTypeNames[i], installDirs);
   }   
}


private List installWebServiceFiles(WsarFile wsarFile,
                                   Integer wsFileType,
                                   String wsFileTypeName,
                                   File[] installDirs)
   throws CCException
{
   File tempWsFiles[] = null;

   try
   {
      // Extracts the archive entries of the requested type as temporary files; a read failure
      // becomes an IO CCException that names the type.
      tempWsFiles = wsarFile.getFiles(wsFileType);
   }
   catch(IOException e)
   {
      throw new CCException(CCErrorCodeManager.ERROR_IO, "Error reading " + wsFileTypeName + " file from WSARFile", e);
   }

   return installWebServiceFiles(tempWsFiles, wsFileTypeName, installDirs);
}


private List installWebServiceFiles(File[] wsFiles,
                                   String wsFileTypeName,
                                   File[] installDirs)
   throws CCException
{
	// Holds the destination files, one per successful copy; it stays empty when there are no files
	// or no existing target directory.
	List installedFiles = new ArrayList();
   for(int i = 0; i < installDirs.length; i++)
   {
      // Null or missing directories are skipped without any error.
      if((installDirs[i] == null) || (! installDirs[i].exists()))
         continue;

      for(int j = 0; j < wsFiles.length; j++)
      { 
         File realWsFile = getWsFile(wsFiles[j], installDirs[i]);

         try
         {
            // If a copy fails, deployment stops there, and files copied earlier in this call
            // remain in place.
            FileUtils.copyFile(wsFiles[j], realWsFile);
            if(logger.isDebugEnabled())
               logger.debug("Copied file from " + wsFiles[j].getAbsolutePath() + " to " + realWsFile.getAbsolutePath());
            installedFiles.add(realWsFile);
         }
         catch(IOException e)
         {
            throw new CCException(CCErrorCodeManager.ERROR_IO,
                                  "Error copying " + wsFileTypeName + " file from WSARFile to " + realWsFile.getAbsolutePath(),
                                  e);
         }
         finally
         {
            // The temporary source file is removed after its copy attempt, whether it succeeded or
            // failed.
            FileUtils.removeFile(wsFiles[j], true);
         }
      }
   }
   return installedFiles;
}


/**
 * Only the last path element is kept, so the file lands directly in the target directory.
 */
private File getWsFile(File tempWsFile, File stemDir)
{
   String fileName = tempWsFile.getName();

   return new File(stemDir, fileName);
}


private AppDetails getAppDetails(WsarFile wsarFile)
   throws CCException
{
   // Parsing happens in two stages: the XML text becomes a generic CCValue, which is then bound to
   // the AppDetails class; a failure in either stage is a configuration error.
   String stringifiedAppDetails = getStringifiedAppDetails(wsarFile);
   CCValue revalue = null;

   try
   {
      revalue = new CCValueSAXParser().parse(stringifiedAppDetails);
   }
   catch(IOException e)
   {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "Exception getting formatted as CCValue " + e.toString(), e);
   }



   if(logger.isDebugEnabled())
   {
      logger.debug( revalue.toFormattedString() + "\n" );
   }

   AppDetails newDetails = null;

   try
   {
      newDetails = (AppDetails)revalue.getValueAs(AppDetails.class);
   }
   catch(CCValueException e)
   {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "Exception getting AppDetails from CCValue: " + e.toString(), e);
   }

   if(logger.isDebugEnabled())
   {
      logger.debug("newDetails: " + newDetails + "\n");

   }

   return newDetails;
}


/**
 * Reads the whole web-services XML file into a string and deletes the temporary file afterwards.
 */
private String getStringifiedAppDetails(WsarFile wsarFile)
   throws CCException
{
   FileInputStream wsFileStream = null;
   File wsFile = null;
   
   try
   {
      wsFile = wsarFile.getFile(WsarFile.WEBSERVICES_XML);
      // A missing entry is reported as an IO error before any stream is opened.
      if(wsFile == null)
         throw new CCException(CCErrorCodeManager.ERROR_IO, "Can't find webservice.xml file in WSAR");
      wsFileStream = new FileInputStream( wsFile );
   }
   catch(IOException e)
   {
      throw new CCException(CCErrorCodeManager.ERROR_IO, "Error reading webservice.xml from WSARFile", e);
   }

   StringBuffer buffer = new StringBuffer(1024);

   try
   {
      int available;
      // Reads in chunks sized by available(), which for a file stream is the number of bytes still
      // unread; it stops at zero or at end of stream.
      while ((available = wsFileStream.available()) > 0)
      {
         byte[] b = new byte[available];
         int result = wsFileStream.read(b);
         if (result == -1)
            break;
         // The bytes are decoded with the platform default charset.
         buffer.append(new String(b));
      }
   }
   catch(IOException ioe)
   {
      throw new CCException(CCErrorCodeManager.ERROR_IO, "Error reading webservice.xml from WSARFile", ioe);
   }
   finally
   {
      try
      {
         wsFileStream.close();
      }
      catch(IOException e)
      {
         throw new CCException(CCErrorCodeManager.ERROR_IO, "Error closing FileInputStream reading webservice.xml from WSARFile", e);
      }

      // Remove the temp file if possible
      boolean deleted = wsFile.delete();
      // Failing to delete the file only produces a warning, so the method still returns the
      // content.
      if( (! deleted) && logger.isWarnEnabled() )
      {
         logger.warning("Could not delete temp file: " + wsFile);
      }
   }

   return buffer.toString();
}


/**
 * Handle to a deployed event that originated in this server process
 */
private class EventImpl implements DeploymentEvent
{
	/**
	 * The details that were just deployed; getAppname reads the name from them.
	 */
	private AppDetails appDetails;
	
	public EventImpl(AppDetails aAppDetails)
	{
		this.appDetails = aAppDetails;
	}
	
	public DeploymentService getEventSource()
	{
		// The outer service instance that carried out the deployment.
		return DeploymentServiceImpl.this;
	}

	public String getAppname()
	{
		return appDetails.getName();
	}
}

}
