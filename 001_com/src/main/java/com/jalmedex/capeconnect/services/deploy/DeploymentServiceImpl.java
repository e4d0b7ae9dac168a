/*
 * Deploys and removes two kinds of archives: web service archives, which are unpacked into the web
 * service container's directory and loaded there, and web application archives, which are copied
 * into the servlet engine's webapps directory and registered with it. init must run first: it
 * takes the registry, container, servlet engine and transport manager from the application
 * context, reads optional settings, and stores each already deployed application's endpoints on
 * its context. A local web service deploy validates the name, path, protection and archive, backs
 * up any existing copy, unpacks, rewrites the WSDL endpoints, loads the application and records
 * the endpoints; on failure it restores the backup or removes what it added. Remote deploys write
 * the uploaded data to a temporary archive and hand it to the local deploy. Deploy and undeploy
 * methods synchronize on the instance, so they never interleave.
 */
package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.servletengine.ServletEngineException;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.JarResource;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.activation.DataHandler;
import javax.wsdl.WSDLException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

public class DeploymentServiceImpl implements DeploymentService, ServiceLifecycle
{
  private static final Logger      logger = LogControl.getLogger( DeploymentService.class );
  private static final I18NHelper  resources = I18NHelper.getInstance( DeploymentService.class );

  // configurationable properties
  private static final int      DEFAULT_BUFFER_SIZE = 4096;
  /**
   * web.xml is not required by default, so validateWAR rejects a WAR lacking it only when this
   * setting is switched on.
   */
  private static final boolean  DEFAULT_WEB_XML_VALIDATION = false;

  private static final String  PROP_WSCONTAINER_NAME     = "wscontainer.module.name";
  private static final String  PROP_SERVLET_ENGINE_NAME  = "servletengine.module.name";
  private static final String  PROP_TRANSPORTMGR_NAME    = "transportmgr.module.name";
  private static final String  PROP_BUFFER_SIZE          = "buffer.size";
  private static final String  PROP_WEB_XML_VALIDATION   = "web.xml.validation";
  /**
   * Key under which each application's endpoint array is stored on its ServerApplicationContext;
   * init and deployLocalWebService write it and getApplicationEndpoints reads it.
   */
  private static final String  PROP_ENDPOINTS            = "_deploy.wsdl.endpoints_";

  // archive constants
  public  static final String  WAR_FILE_EXT    = ".war";
  public  static final String  WSAR_FILE_EXT   = ".wsar";
  public  static final String  WSDL_EXT        = ".wsdl";
  public  static final String  WSAR_DESC       = "ws-application.xml";
  /**
   * Built with '/' rather than File.separator because entry names inside a zip or jar archive
   * always use forward slashes.
   */
  public  static final String  WAR_DESC        = "WEB-INF" + '/' + "web.xml";
  private static final String[] WAR_VALIDATION = new String[] { WAR_DESC };
  /**
   * Entry patterns handed to JarResource.validateEntries; validateWSAR treats a result of 0 as an
   * error and 1 as informational.
   */
  private static final String[] WSAR_VALIDATION = new String[] { WSAR_DESC, WSDL_EXT };

// dependancies

  private ModuleRegistry  registry;
  private IWSContainer     wscontainer;
  private File            webservicesDir;
  private ServletEngine   servletEngine;
  private String          webappsDir;
  private TransportManager     transportMgr;
  private File            tempDir;

// configurable behaviour flags

  private int             bufferSize = DEFAULT_BUFFER_SIZE;
  private boolean         webXmlValidation = DEFAULT_WEB_XML_VALIDATION;

// Web Service deployer service lifecycle

  public void init( Object context ) throws ServiceException
  {
    // The context must be a ServerApplicationContext; any other object fails here with a
    // ClassCastException.
    ServerApplicationContext _context = (ServerApplicationContext)context;
    Map                 _params = _context.getInitParams();

    // registry, tempDir, servlet engine, transport manager
    registry = _context.getModuleRegistry();
    // The temp directory holds backups made during redeployment; createTempArchive also places
    // uploaded archives there.
    tempDir = new File( registry.getTempDir() );

    // extract web service container module dependancy
    String _wscontName = (String) _params.get( PROP_WSCONTAINER_NAME );
    // The container is taken from the context itself; the configured module name is read only so
    // it can appear in the error message.
    wscontainer = _context.getWSContainer();
    if ( wscontainer == null )
    {
      throw new ServiceException( resources.msg( "deploymentsvc.error.init.property", _wscontName, PROP_WSCONTAINER_NAME ));
    }

    webservicesDir = wscontainer.getWebservicesDirectory();

    // extract servlet engine dependancy
    servletEngine = (ServletEngine)registry.getModule( (String) _params.get( PROP_SERVLET_ENGINE_NAME ));
    // The servlet engine is optional; while it is null, each web application method throws before
    // touching webappsDir.
    if ( null != servletEngine )
    {
      webappsDir = servletEngine.getWebappsDir();
    }

    // extract transport manager dependancy
    transportMgr = (TransportManager)registry.getModule( (String) _params.get( PROP_TRANSPORTMGR_NAME ));

    // load configurables - all are optional so no error handling
    String _bufferSizeStr = (String) _params.get( PROP_BUFFER_SIZE );
    // A blank or missing value keeps the 4096 default; a value that is not an integer throws
    // NumberFormatException out of init.
    if ( !StringUtils.isNullOrEmpty( _bufferSizeStr, true ))
      bufferSize = Integer.parseInt( _bufferSizeStr );

    String _webXmlValidation = (String) _params.get( PROP_WEB_XML_VALIDATION );
    // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" switch
    // validation off.
    if ( !StringUtils.isNullOrEmpty( _webXmlValidation, true ))
      webXmlValidation = Boolean.valueOf( _webXmlValidation ).booleanValue();

    // retrieve endpoint url's for previously deployed web services.
    String[] deployedApps = wscontainer.getApplicationList();
    // Applications deployed before this service started get their endpoint property seeded here,
    // so getApplicationEndpoints can answer for them without a redeploy.
    for ( int i = 0; i < deployedApps.length ; i++ )
    {
      String[] endpoints  = transportMgr.getEndpoints( deployedApps[i] );
      ServerApplicationContext appCtx = wscontainer.getServerApplicationContext( deployedApps[i] );
      appCtx.setProperty( PROP_ENDPOINTS, endpoints );
    }
  }

  public void destroy()
  {
    // Drops all dependencies; any deploy or query method called after this fails on the null
    // references.
    registry = null;
    tempDir = null;
    wscontainer = null;
    webservicesDir = null;
    webappsDir = null;
    servletEngine = null;
    transportMgr = null;
  }

// Deployment service interface

  public synchronized DeploymentInfo deployLocalWebService( String     appName,
                                                String     webServiceFileName,
                                                boolean    overwriteDeployment,
                                                TransportInfo[] transports )
                                                throws DeploymentException
  {
    File      _wsarFile = new File( webServiceFileName );
    File      _wsDir = new File( webservicesDir, appName );
    File      _backupDir = new File( tempDir, appName + "_bak" );
    // An existing but empty directory counts as not deployed, so no overwrite flag is required and
    // no backup is taken.
    boolean   _exists = _wsDir.exists() && (_wsDir.list().length > 0);
    boolean   _enabled = false;
    boolean   _success = false;
    boolean   _backedUp = false;

    // isWithin catches names such as "../x" that would resolve outside the web services or temp
    // directory; both checks must pass before anything is written.
    if ( !isValidName( appName ) || !isWithin( webservicesDir, _wsDir ) || !isWithin( tempDir, _backupDir ))
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.appname", appName ));
    }

    if ( wscontainer.isProtectedApp( appName ))
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.protected.wsapp", appName ));
    }

    if ( !isValidFile( _wsarFile, WSAR_FILE_EXT ))
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.invalid.wsar" ));
    }

    // Both checks run before the try block, so a rejection here leaves the disk untouched and the
    // finally cleanup never runs.
    if ( _exists && !overwriteDeployment )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.app.overwrite", appName ));
    }

    String[] endpoints;
    try
    {
      // validate the archive
      validateWSAR( _wsarFile, appName );

      // move old file, if present.
      if ( _exists )
      {
        // The copy completes before _backedUp is set, so the finally block restores only from a
        // complete backup, and the live directory is cleaned only after that.
        FileUtils.copyDir( _wsDir, _backupDir, false );
        _backedUp = true;
        FileUtils.cleanDirectory( _wsDir, true, false );
      }

      unpackWSAR( _wsarFile, _wsDir );

      // Endpoints are rewritten into the unpacked WSDL before the container loads the application,
      // so the loaded service sees the updated locations.
      endpoints = setEndpoints( appName, transports );

      wscontainer.loadApplication( appName );

      ServerApplicationContext appCtx = wscontainer.getServerApplicationContext( appName );

      appCtx.setProperty( PROP_ENDPOINTS, endpoints );

      // The enabled flag comes from the descriptor as loaded, so a deployed but disabled
      // application still succeeds and reports enabled false.
      _enabled = appCtx.getApplicationDescr().isEnabled();
      _success = true;
    }
    catch ( IOException exp )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.app.deploy", appName, exp.getLocalizedMessage() ));
    }
    catch ( WSContainerException exp )
    {
      // extract cause of WSContainerException for more useful feedback.
      Throwable cause = exp.getCause();
      // Some WSContainerExceptions carry no cause; the exception itself then supplies the message.
      if (cause == null)
      {
          cause = exp;
      }
      if ( logger.isDebugEnabled() ) exp.printStackTrace();
      throw new DeploymentException( resources.msg( "deploymentsvc.error.app.deploy", appName, cause.getLocalizedMessage() ));
    }
    catch ( WSDLException exp )
    {

      throw new DeploymentException( resources.msg( "deploymentsvc.error.app.deploy", appName, exp.getLocalizedMessage() ));
    }
    catch ( Exception exp )
    {
      if ( logger.isDebugEnabled() ) exp.printStackTrace();
      // Only this branch keeps the original exception as the cause; the other branches pass on its
      // message alone.
      throw new DeploymentException( resources.msg( "deploymentsvc.error.app.deploy", appName, exp.getLocalizedMessage() ), exp );
    }
    finally
    {
      try
      {
        // If the original application is in a corrupted state then
        // put back the original application or remove altogether (if there was no previous application to replace).
        if ( _backedUp && !_success )
        {
          try
          {
            // If restoring throws, the DeploymentException raised here replaces whatever exception
            // the try block was throwing.
            restoreApp( appName, _backupDir, _wsDir );
          }
          catch ( WSContainerException exp )
          {
            // extract cause of WSContainerException for more useful feedback.
            Throwable cause = exp.getCause();
            if (cause == null)
            {
                cause = exp;
            }
            throw new DeploymentException( resources.msg( "deploymentsvc.error.app.restore", appName, cause.getLocalizedMessage() ));
          }
        }
        else
        {
          if ( !_success && !_exists )
          {
            // remove what we added
            FileUtils.cleanDirectory( _wsDir, true, false );
            _wsDir.delete();
          }
          else if ( _success && _backedUp )
          {
            // the backup is no longer needed.
            FileUtils.cleanDirectory( _backupDir, true, false );
            _backupDir.delete();
          }
        }
      }
      catch ( IOException e )
      {
        // Cleanup IOExceptions are only logged, so the deploy outcome already decided above still
        // stands.
        logger.warning( e.getMessage(), e );
      }
    }
    logDeployment( "Webservice", _enabled, appName );
    if ( logger.isDebugEnabled() )
    {
      logger.debug(" Deployer returning endpoints" );
      // endpoints is always assigned by here, because every catch branch throws before reaching
      // this point.
      for ( int i = 0; i < endpoints.length; i++ )
      {
        logger.debug( endpoints[i] );
      }
    }
    return new DeploymentInfo( appName, _enabled, endpoints );

  }

  public synchronized DeploymentInfo deployLocalWebApp( String    context,
                                            String    webAppFileName,
                                            boolean   overwriteDeployment )
                                            throws DeploymentException
  {
    if ( null == servletEngine )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.servletengine" ));
    }

    File      _specifiedFile = new File( webAppFileName );
    // The archive keeps the context name, so context "shop" is stored as webappsDir/shop.war next
    // to an unpacked directory webappsDir/shop.
    File      _webappFile = new File( webappsDir, context + WAR_FILE_EXT );
    File      _webappDir = new File( webappsDir, context );

    // Both the archive file and its directory must resolve strictly inside webappsDir.
    if ( !isValidName( context )
         || !isWithin( new File( webappsDir ), _webappDir )
         || !isWithin( new File( webappsDir ), _webappFile ))
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.appname", context ));
    }

    if ( servletEngine.isContextProtected( context ))
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.protected.webapp", context ));
    }

    if ( !isValidFile( _specifiedFile, WAR_FILE_EXT ))
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.invalid.war" ));
    }

    boolean _copied = false;
    try
    {
      // The overwrite check sits inside the try block, so the catch below must rethrow a
      // DeploymentException unchanged rather than wrap it.
      if ( (_webappDir.exists() || _webappFile.exists()) &&  !overwriteDeployment )
      {
        throw new DeploymentException( resources.msg( "deploymentsvc.error.webapp.overwrite", context + WAR_FILE_EXT ));
      }

      validateWAR( _specifiedFile );

      // _copied is set only once the copy returns, so a failed copy or a failed registration with
      // the engine deletes only a file this call created.
      FileUtils.copyFile( _specifiedFile, _webappFile );
      _copied = true;
      servletEngine.addWebApplication( context, _webappFile );
    }
    catch ( Exception e )
    {
      if ( _copied ) _webappFile.delete();
      if ( e instanceof DeploymentException ) throw (DeploymentException) e;
      throw new DeploymentException( resources.msg( "deploymentsvc.error.webapp.deploy", webAppFileName, e.getMessage() ));
    }

    // Each base endpoint has the context name appended with no separator, so base endpoint B gives
    // B followed directly by the context.
    String[] _baseEndpts = servletEngine.getBaseEndpoints();
    String[] _endpoints = new String[ _baseEndpts.length ];
    for ( int i = 0; i < _baseEndpts.length; i++ )
    {
      _endpoints[i] = _baseEndpts[i] + context;
    }

    logDeployment( "Webapp", true, context );

    return new DeploymentInfo( context, true, _endpoints );
  }

  public synchronized DeploymentInfo deployRemoteWebService( String          appName,
                                                 DataHandler     wsarDataHandler,
                                                 boolean         overwriteDeployment,
                                                 TransportInfo[] transports )
                                                 throws DeploymentException
  {
    // The "ws_" prefix keeps the name at three or more characters, which File.createTempFile
    // requires.
    File _tmpArchive = createTempArchive( wsarDataHandler, "ws_" + appName, WSAR_FILE_EXT );
    try
    {
      // Calling the synchronized local method while already holding the instance lock works
      // because Java monitors are reentrant.
      return deployLocalWebService( appName, _tmpArchive.getAbsolutePath(), overwriteDeployment, transports );
    }
    finally
    {
      // The temporary archive is deleted whether the deployment succeeds or throws.
      _tmpArchive.delete();
    }
  }

  public synchronized DeploymentInfo deployRemoteWebApp( String       context,
                                             DataHandler  warDataHandler,
                                             boolean      overwriteDeployment )
                                             throws DeploymentException
  {
    // Checked before the upload is written to disk, so a missing engine costs no temporary file.
    if ( null == servletEngine )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.servletengine" ));
    }
    File _tmpArchive = createTempArchive( warDataHandler, "wa_" + context, WAR_FILE_EXT );
    try
    {
      return deployLocalWebApp( context, _tmpArchive.getAbsolutePath(), overwriteDeployment );
    }
    finally
    {
      _tmpArchive.delete();
    }
  }

  public synchronized void undeployWebService( String appName )
                            throws DeploymentException
  {
    try
    {
      // Removal is delegated entirely to the container; this service keeps no record of its own to
      // update.
      wscontainer.removeApplication( appName );
    }
    catch ( WSContainerException e )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.app.remove", appName, e.getLocalizedMessage() ),
                                     e );
    }
  }


  public synchronized void undeployWebApp( String webAppName )
                            throws DeploymentException
  {
    if ( null == servletEngine )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.servletengine" ));
    }
    try
    {
      servletEngine.removeWebApplication( webAppName );
    }
    catch ( ServletEngineException e )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.webapp.remove", webAppName, e.getLocalizedMessage() ),
                                     e );
    }
  }


  public synchronized ApplicationInfo[] getDeployedApplications()
                                        throws DeploymentException
  {
    // Applications whose descriptor cannot be read are logged and skipped, so the result can be
    // shorter than the container's list.
    String[] _appNames = wscontainer.getApplicationList();
    ArrayList _infoList = new ArrayList();

    for ( int i = 0; i < _appNames.length; i++ )
    {
      String           _appName = _appNames[i];
      ApplicationInfo  _info = null;
      ApplicationDescriptor _desc = null;

      try
      {
        ConfigStore _store = ConfigStore.getConfigStore( getApplicationDescURL( _appName ));
        _desc = (ApplicationDescriptor) _store.getObject( "ws-application", ApplicationDescriptor.class );
        _info = new ApplicationInfo();

        _info.setName( _appName );
        _info.setDescription( _desc.getDescription() );
        _info.setEnabled( _desc.isEnabled() );
        _infoList.add( _info );
      }
      catch ( Exception e )
      {
        logger.warning( resources.msg( "configsvc.error.get.desc", _appName, e.getLocalizedMessage() ), e );
      }
    }

    return (ApplicationInfo[]) _infoList.toArray( new ApplicationInfo[ _infoList.size() ]);
  }

  /**
   * Not synchronized; it only reads the endpoint property, and returns an empty array when the
   * application or its property is absent.
   */
  public String[] getApplicationEndpoints( String appName )
                    throws DeploymentException
  {
    String[] result = null;
    ServerApplicationContext appCtx = wscontainer.getServerApplicationContext( appName );
    if ( appCtx != null )
      result = (String[])appCtx.getProperty( PROP_ENDPOINTS );
    return result == null ? TypeUtils.EMPTY_STRING_ARRAY : result;
  }

  public String[] getDeployedWebApplications()
                  throws DeploymentException
  {
    if ( null == servletEngine )
    {
      throw new DeploymentException( resources.msg( "deploymentsvc.error.servletengine" ));
    }
    return servletEngine.getContextList();

  }

  private void logDeployment( String kind, boolean enabled, String appName )
  {
    logger.info( resources.msg( "deploymentsvc.info.deploy.success", kind, appName, new Boolean( enabled )));
  }

  private boolean isValidName( String name )
  {
    // Only null and the empty string are rejected; path escapes are caught separately by isWithin.
    return ((name != null) && !"".equals( name ));
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparing, so a path that resolves
   * outside base fails. A trailing separator is appended to base so "/srv/ws" does not match
   * "/srv/ws2/x", and the length check rejects file resolving to base itself, as with an empty
   * name. Any IOException counts as outside.
   */
  private boolean isWithin( File base, File file )
  {
    try
    {
      String _basePath = base.getCanonicalPath();
      String _filePath = file.getCanonicalPath();
      if ( !_basePath.endsWith( File.separator ))
        _basePath = _basePath + File.separator;
      return _filePath.startsWith( _basePath ) && _filePath.length() > _basePath.length();
    }
    catch ( IOException e )
    {
      return false;
    }
  }

  private boolean isValidFile( File file, String type )
  {
    // The extension test lowercases the name, so "App.WSAR" passes; the file must also be a
    // readable, regular, non-empty file.
    return (file.getName().toLowerCase().endsWith( type ) && file.exists() && file.canRead() && file.isFile() && (file.length() > 0));
  }

  private URL getApplicationDescURL( String appName )
              throws MalformedURLException
  {
      return wscontainer.getAppDescriptorFor( appName ).toURL();
  }

  private void validateWSAR( File wsarFile, String appName )
               throws DeploymentException, IOException
  {
    JarResource _resource = new JarResource( wsarFile.toURL() );
    try
    {
      // A result of 0 rejects the archive; 1 is only logged and deployment goes on; other values
      // pass silently.
      int _result = _resource.validateEntries( WSAR_VALIDATION );
      if ( _result == 0 )
      {
        throw new DeploymentException( resources.msg( "deploymentsvc.error.wsar.nodesc" ));
      }
      else if ( _result == 1 )
      {
        logger.info( resources.msg( "deploymentsvc.info.wsar.nowsdl", appName ));
      }
    }
    finally
    {
      // ensure stream is closed.
      if ( _resource != null )   _resource.dispose();
    }
  }

  private void validateWAR( File warFile )
               throws DeploymentException, IOException
  {
    JarResource _resource = new JarResource( warFile.toURL() );
    try
    {
      // A WAR lacking web.xml is rejected only when webXmlValidation is on; otherwise any WAR with
      // a valid name and file is accepted.
      if ( (_resource.validateEntries( WAR_VALIDATION ) == 0) && webXmlValidation )
      {
        throw new DeploymentException( resources.msg( "deploymentsvc.error.war.nodesc" ));
      }
    }
    finally
    {
      // ensure stream is closed.
      if ( _resource != null )  _resource.dispose();
    }
  }

  private void unpackWSAR( File wsarFile, File wsDir )
               throws DeploymentException, IOException
  {
    // mkdirs also creates missing parent directories; a false return means the directory could not
    // be made.
    if ( !wsDir.exists() )
    {
      if ( !wsDir.mkdirs() )
      {
        throw new DeploymentException( resources.msg( "deploymentsvc.error.app.mkdir", wsDir.getName() ));
      }
    }
    else    // existing directory.
    {
      // A leftover directory is emptied first, so files from an earlier deployment are not mixed
      // with the new archive.
      FileUtils.cleanDirectory( wsDir, true, false );
    }

    JarResource _resource = new JarResource( wsarFile.toURL() );
    try
    {
      // bufferSize comes from the optional buffer.size setting, 4096 by default.
      _resource.unpackToDir( wsDir, bufferSize );
    }
    finally
    {
      // ensure stream is closed.
      if ( _resource != null )   _resource.dispose();
    }
  }

  /**
   * Writes the uploaded DataHandler content to a new file in the registry temp directory and
   * returns it; the caller owns the file and must delete it. On failure the partial file is
   * removed and a DeploymentException is thrown.
   */
  private File createTempArchive( DataHandler aDH, String prefix, String extension )
               throws DeploymentException
  {
    InputStream _is = null;
    File _result = null;

    try
    {
      File _dir = new File( registry.getTempDir() );
      // The prefix carries the caller's application name, so a name such as "../x" would place the
      // temp file outside the temp directory; the check runs on the plain name before
      // createTempFile adds its random part.
      if ( !isWithin( _dir, new File( _dir, prefix + extension )))
      {
        throw new IOException( prefix + extension );
      }
      // createTempFile inserts a unique string between prefix and extension, so concurrent uploads
      // for the same name get different files.
      _result = File.createTempFile( prefix, extension, _dir );
      _is = aDH.getInputStream();
      FileUtils.writeStream( _is, _result );
      return _result;
    }
    catch ( IOException e )
    {
      if ( _result != null ) _result.delete();
      throw new DeploymentException( resources.msg( "deploymentsvc.error.temp.archive", extension, e.getLocalizedMessage() ));
    }
    finally
    {
      if ( _is != null )
      {
        // A close failure is ignored so it cannot hide the file already written or the exception
        // already being thrown.
        try { _is.close(); } catch ( IOException e ) { /* ignore */ }
      }
    }
  }

  /**
   * Replaces the failed deployment with the backup copy and reloads it. The backup directory is
   * removed in every case, even if the reload throws, so a failed restore leaves only the
   * cleaned-and-copied application directory.
   */
  private void restoreApp( String appName, File backupDir, File wsDir )
               throws WSContainerException, IOException
  {
    // clean out the bad app
    FileUtils.cleanDirectory( wsDir, true, false );
    // copy back the original.
    FileUtils.copyDir( backupDir, wsDir, false );
    // recycle the original app
    try
    {
      wscontainer.loadApplication( appName );
    }
    finally
    {
      // remove temp directory.
      FileUtils.cleanDirectory( backupDir, true, false );
      backupDir.delete();
    }
  }

  /**
   * Rewrites the endpoint locations in the application's WSDL for the given
   * transports and returns the resulting endpoints.
   */
  private String[] setEndpoints( String appName, TransportInfo[] transports )
                   throws WSDLException, Exception
  {
    // The descriptor is read from the freshly unpacked application, so the WSDL location reflects
    // the new archive.
    ConfigStore store = ConfigStore.getConfigStore( getApplicationDescURL( appName ), false );
    ApplicationDescriptor desc = (ApplicationDescriptor) store.getObject( "ws-application", ApplicationDescriptor.class );

     Wsdl wsdlDef = desc.getWsdl();

    if ( wsdlDef == null )
    {
      throw new Exception( resources.msg( "deploymentsvc.error.appdesc.nowsdl", appName ));
    }
    // The WSDL location in the descriptor is resolved relative to the application's directory, so
    // it must be a relative path inside the archive.
    File wsdl = new File( wscontainer.getAppDirectoryFor( appName ), wsdlDef.getLocation());

    if ( !wsdl.exists() )
    {
      throw new IOException( resources.msg( "deploymentsvc.error.appdesc.badwsdl", wsdl.toURL() ));
    }

    WsdlRewriter rewriter = new WsdlRewriter( appName, transportMgr );
    URL wsdlLoc = wsdl.toURL();

    // The rewriter receives the WSDL URL and the requested transports and returns the endpoint
    // strings that deployLocalWebService stores and reports.
    String[] endpoints = rewriter.updateEndpoints( wsdlLoc, transports );

    return endpoints;
  }

}

/* end-of-file */
