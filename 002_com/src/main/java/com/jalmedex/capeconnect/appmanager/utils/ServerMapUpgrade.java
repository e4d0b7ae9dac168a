/*
 * Command-line tool that upgrades an older server map file. It parses the switches into static
 * fields, loads the input file through AppManager with no web service map, and then does one of
 * two things. By default it merges the input's app and server entries into the map files under
 * capeHome; with -nomerge it writes the loaded entries as a servermap.xml and webservicemap.xml
 * pair into the output directory. The merge first loads the install's map files and stores a copy.
 * It then adds only entries whose names are not already present and writes the result back, also
 * updating the gateway copies when the gateway server map exists. Exit status is 0 on success and
 * 20 for argument, configuration or parse errors.
 */
package com.jalmedex.capeconnect.appmanager.utils;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.File;
import java.util.Enumeration;

public class ServerMapUpgrade
{
   private static final Logger logger =  LogControl.getLogger(ServerMapUpgrade.class.getName());
   /**
    * Base directory for all install map paths; it stays "." unless the capeconnect.home system
    * property or setCapeHome supplies another value.
    */
   private static String capeHome = ".";

   /**
    * Set only by -in; parseCmdLineArgs refuses to finish without it unless -version is seen first.
    */
   private static String inputFile = null;

   /**
    * Output directory used with -nomerge; defaults to the user's home directory.
    */
   private static String output_dir = System.getProperty("user.home");
   /**
    * These fields are static and never reset, so a second executeCommand call in the same JVM
    * starts from the switches of the first.
    */
   private static boolean mergeWithCCInstall= true;
   private static boolean displayVersion = false;
   private static boolean debug = false;
   private static String INPUT_SWITCH =  "-in";
   private static String OPDIR_SWITCH =  "-outdir";
   private static String DEBUG_SWITCH =  "-debug";
   private static String NO_MERGE_SWITCH = "-nomerge";
   private static String VERSION_SWITCH = "-version";

   /**
    * Runs once at class load, so setting the property later has no effect; after that, setCapeHome
    * is the only way to change the base directory.
    */
   static
   {
      String capeHomeProp =System.getProperty("capeconnect.home");
      if ( capeHomeProp != null )
      {
         setCapeHome( capeHomeProp );
      }
   }

   public static synchronized void setCapeHome( final String newCapeHome )
   {
      capeHome = newCapeHome;
   }

   /**
    * JAXP settings are set up before any map file is read. A CCException escaping executeCommand,
    * for example for a missing input file, also becomes status 20.
    */
   public static void main( String[] args )
   {
      XmlUtils.initJaxpSettings();
      int status;
      try{
        status = executeCommand( args );
      } catch ( CCException ccExc ) {
         status = 20;
      }
      System.exit( status );
   }
   public static int executeCommand( String[] args ) throws CCException
   {
      int status = 0;
      // With no arguments only the usage text is shown, and the status is 0, not an error.
      if ( args.length == 0 )
      {
         printUsage( null );
         return(0);
      }
      try{
         parseCmdLineArgs( args );
      } catch ( CCException exc ) {
         printUsage( exc.getMessage() );
         return(20);  // config exit status
      }

      // -version takes priority over everything else: no input is read, and the status is 20 if
      // the product details cannot be loaded.
      if ( displayVersion )
      {
         try
         {
            System.err.println("\nServerMap Upgrade utility, " + ProductInfo.getProductDetails() + "\n");
            return(0); // success
         }
         catch ( Exception exc )
         {
            System.err.println("Version not available - possibly invalid or missing product information file");
            return( 20 ); // exit status of config. error
         }

      }

      // Debugging is switched on before AppManager is created, so the parsing of the input is
      // logged at the highest level, 9.
      if ( debug )
      {
         LogControl.setDebugEnabledForAll();
         DebugControl.setAllDebugLevels(9);
      }

      File servermapOldForm = new File(inputFile);
      // A missing or unreadable input file throws instead of returning 20; main maps that
      // exception to the same status, but other callers receive it.
      if (servermapOldForm.exists() && servermapOldForm.canRead())
      {
          try
          {
            AppManager inputDetails = null;
            // read only the old server map; no web service map is given
            inputDetails  = new AppManager(servermapOldForm, null);
            inputDetails.init();
            if ( mergeWithCCInstall )
            {
               updateInstallEntries( inputDetails ) ;
            }else{
               updateFileFormat( inputDetails, servermapOldForm );
            }
            return( status );
          } catch ( CCException ccExc ) {
               logger.fatal(ccExc.getMessage() );
               return( 20 ); // exit status of config. error
          }catch ( IllegalArgumentException ilEx ) {
               // A format error is reported without the exception's own message.
               logger.fatal( ", Failed to parse input file, illegal format " );
               return( 20 ); // exit status of config. error
          }
      }else{
        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                "CapeConnect Two Server map policy file "+servermapOldForm+" does not exist or is not readable");
      }
   }

   /**
    * Writes the loaded details to output_dir as servermap.xml and webservicemap.xml. The target
    * server map is set before the overwrite check, but nothing is stored until the check passes.
    */
   public static void updateFileFormat( AppManager details, File filename ) throws CCException
   {

      String outputServerMapName = getServerMapName();
      File outputServerMap  = new File( outputServerMapName );

      details.setServerMapFile( outputServerMap );
      String absolutePath = filename.getAbsolutePath();
      // The check compares exact path strings; for example, with the default output_dir of
      // /home/u, an input of /home/u/servermap.xml is refused, but the same file reached through a
      // different spelling of the path is not caught.
      if( absolutePath.compareTo( getServerMapName() ) == 0 )
      {
        throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                "Will not overrride CapeConnect Two Server map policy file "+absolutePath+" Please back it up first or change output dir to different location");
      }
      System.out.println("Writing server entries to   "+outputServerMapName );
      details.storeServerMap();

      String outputWSMapName = getWebServiceMapName();
      File outputWSMap = new File( outputWSMapName );
      details.setWebServiceMapFile( outputWSMap);
      System.out.println("Writing webservice app entries to   "+outputWSMapName );
      details.storeWebServiceMap();
   }

   /**
    * Order matters here: the reference maps are stored before any entry is added, so the stored
    * copy holds the install's entries as they were. New entries are added next, and only the last
    * step writes the merged result.
    */
   private static void updateInstallEntries(AppManager inputDetails) throws CCException
   {
      AppManager installDetails = null;
      installDetails = loadReferenceWebApps();
      makeBackupCopy( installDetails);
      //add any new app entries to webservicemap.xml
      AppDetails[] inputAppDetails = getAppDetails( inputDetails );
      for( int i =0; i < inputAppDetails.length; i++ )
      {
         String appName = inputAppDetails[i].getName();
         // Apps are matched by name only; an input app whose name already exists is ignored, so
         // existing install entries are never overwritten.
         if( !installDetails.containsAppDetails( appName ) ) {
            logger.info( "Adding new application to webservermap : "+appName );
            installDetails.addAppDetails( inputAppDetails[i] );
         }
      }
      // add any new server entries
      ServerDetails[] inputServerDetails = getServerDetails( inputDetails );
      for( int i =0; i < inputServerDetails.length; i++ )
      {
         String serverName = inputServerDetails[i].getName();
         // Servers follow the same rule: an existing name keeps the install's entry.
         if( !installDetails.containsServerDetails( serverName ) ) {
            logger.info( "adding new server to servermap : "+serverName );
            installDetails.addServerDetails( inputServerDetails[i] );
         }
      }
      writeInstallMapFiles( installDetails );
   }

   /*
    * Read the XMLEngine webservicemap.xml and servermap.xml files using AppManager.
    *
    */
   private static AppManager loadReferenceWebApps() throws CCException
   {
      String serverMapFileName = getXMLEngineServerMap();
      File serverMapFile = new File( serverMapFileName);
      // Both files must exist and be readable and writable. The server map is checked first, so
      // its error is the one reported when both are missing.
      if( serverMapFile.exists() && serverMapFile.canRead() && serverMapFile.canWrite() )
      {
         String webServiceFilename = getXMLEngineWebServiceMap();
         File webServiceFile = new File( webServiceFilename );
         if( webServiceFile.exists() && webServiceFile.canRead() && webServiceFile.canWrite()){
             AppManager details = new AppManager( serverMapFile, webServiceFile);
             details.init();
             return details;
         }else{
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                "Error Accessing Web Service map  file "+webServiceFile+" or else file isn't writable");
         }
      }else{
         throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                "Error accessing Server map file "+serverMapFileName+" or else file isn't writable");
      }

   }
   /*
    * use the existing AppManager object to write out its web service map and server map files.
    */
   public static void makeBackupCopy( AppManager details ) throws CCException
   {
      String fileName = details.getWebServiceMapFile().getAbsolutePath();
      AppManager.storeWebServiceMap( fileName, details );
      String serverfileName = details.getServerMapFile().getAbsolutePath();
      AppManager.storeServerMap( serverfileName,details );

      // also write the gateway server map if it exists
      String gwMapFile = getGatewayServerMap();
      File tstFile = new File( gwMapFile);
      // The gateway server map is written only when that file already exists; no gateway web
      // service map is written here.
      if( tstFile.exists() ) {
         AppManager.storeServerMap( gwMapFile, details );
         AppManager.storeServerMap( getGatewayServerMap(), details );
      }
   }

   /**
    * Fills an array sized by getNumberOfAppDetails from the app key enumeration, so the count and
    * the number of keys must agree; fewer keys leave trailing null elements.
    */
   private static AppDetails[] getAppDetails( AppManager details ) throws CCException
   {
      AppDetails[] appDetailsArray= null;
      appDetailsArray = new AppDetails[details.getNumberOfAppDetails()];

      Enumeration appKeys = details.getAppDetailsEnumeration();

      String appName;
      int index = 0;
      while( appKeys.hasMoreElements() )
      {
         appName = (String) appKeys.nextElement() ;
         appDetailsArray[index++ ] = details.getAppDetails( appName );
      }
      return appDetailsArray;
   }
   /**
    * Same scheme as getAppDetails, using the server count and the server key enumeration.
    */
   private static ServerDetails[] getServerDetails( AppManager details ) throws CCException
   {
      ServerDetails[] serverArray = new ServerDetails[details.getNumberOfServerDetails()];

      Enumeration serverKeys = details.getServerDetailsKeysEnumeration();
      String server;
      int index = 0;
      while( serverKeys.hasMoreElements() )
      {
         server = (String) serverKeys.nextElement();
         serverArray[index++] = details.getServerDetails(server );
      }
      return serverArray;
   }
   /**
    * Writes the merged maps through the AppManager's own store methods. It then copies both maps
    * into the gateway conf directory only when the gateway server map already exists; a gateway
    * web service map on its own is neither created nor updated.
    */
   public static void writeInstallMapFiles( AppManager details ) throws CCException
   {
      details.storeWebServiceMap() ;
      details.storeServerMap();
      String gatewayServerMapFileName = getGatewayServerMap();
      File gatewayServerMapFile = new File( gatewayServerMapFileName);

      String gatewayFileName = getGatewayWebServiceMap();

      // also write the gateway map files if the gateway server map exists
      if( gatewayServerMapFile.exists() )
      {
         AppManager.storeWebServiceMap( gatewayFileName, details );
         AppManager.storeServerMap( gatewayServerMapFileName, details );
      }
   }

   /**
    * parse the command line arguments and set up class variables
    */
   private static void parseCmdLineArgs( String[] args ) throws CCException
   {
      // Switches are read left to right, and -in and -outdir consume the next argument. A repeated
      // switch keeps its last value, so "-in a.xml -in b.xml" reads b.xml.
      for ( int i = 0; i < args.length; i++ )
      {
        if ( args[i].equals( INPUT_SWITCH ) )
        {
          if ( i+1 >= args.length)
          {
             throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                   "Command line switch -in  must have filename");
          }
           inputFile = args[i+1];
          i++; // done one extra argument
        }else if ( args[i].equals( OPDIR_SWITCH ) )
        {
          if ( i+1 >= args.length)
          {
             throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                   "Command line switch \""+OPDIR_SWITCH+"\" must have filename");
          }
         // -outdir is accepted with or without -nomerge, but only updateFileFormat uses it.
         output_dir = args[i+1];
          i++; // done one extra argument
        } else if (args[i].equals( NO_MERGE_SWITCH ))
        {
          mergeWithCCInstall = false;
        }else if (args[i].equals(VERSION_SWITCH))
        {
           displayVersion = true;
           // Returning here skips both the remaining arguments and the -in requirement, so
           // "-version -bogus" succeeds while "-bogus -version" fails.
           return;
        } else if ( args[i].equals( DEBUG_SWITCH))
        { debug = true;
        }else
        {
           throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                   "unexpected switch/argument "+args[i] );
        }
      }
      if ( inputFile == null)
      {
           throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                                   "Must specify input CapeConnect Two servermap file with "+
                                   " \""+INPUT_SWITCH+"\" for operation" );
      }
   }
   /**
    * Install paths join capeHome with "/" on every platform; with capeHome "/opt/cc" this gives
    * "/opt/cc/xmlengine/conf/servermap.xml".
    */
   public static String  getXMLEngineServerMap()
   {
     return( capeHome+"/xmlengine/conf/servermap.xml") ;
   }

   public static String  getXMLEngineWebServiceMap()
   {
     return( capeHome+"/xmlengine/conf/webservicemap.xml") ;
   }
   public  static String getGatewayServerMap()
   {
      return( capeHome+"/gateway/conf/servermap.xml");
   }
    public  static String getGatewayWebServiceMap()
   {
      return( capeHome+"/gateway/conf/webservicemap.xml");
   }
    /**
     * Output names use File.separator instead; for example, output_dir "/tmp" gives
     * "/tmp/servermap.xml" where the separator is "/".
     */
    public static String getServerMapName()
    {
      return( output_dir+File.separator+"servermap.xml");
    }

    public static String getWebServiceMapName()
    {
       return( output_dir+File.separator+"webservicemap.xml");
    }
    private static void printUsage(String message)
    {
      // A non-null message is printed first as an error line; with null, only the usage is
      // printed.
      if( message != null ) {
         System.out.println( "Error : "+message );
      }
      System.out.println("\nusage: servermap-upgrade -version");
      System.out.println("       servermap-upgrade -in <servermapFileName> [-nomerge -outdir <dirname>]");
      System.out.println("       -in       CapeConnect Two Servermap file ");
      System.out.println("       -nomerge  Do not merge upgraded app entries into CapeConnect three map files ");
      System.out.println("       -outdir   Output dir of upgraded files if -nomerge selected (default = user.home) ");
      System.out.println("       -debug    Turn on debugging information ");
    }
}
