package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.DeploymentDescriptor;
import com.jalmedex.capeconnect.application.impl.ApplicationContextBuilder;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.ServiceInfoBuilder;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.rpc.ServiceImpl;
import com.jalmedex.capeconnect.target.TargetManager;
import com.jalmedex.capeconnect.target.provider.JavaObjectTargetProvider;
import com.jalmedex.capeconnect.target.provider.JavaObjectTargetProviderFactory;
import com.jalmedex.utils.FileTypeFilter;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.NestingException;
import com.jalmedex.utils.net.NetUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.Service;

/**
 * Provides loading of SOAP applications from the filesystem, this includes locating
 * the lib directory and collecting the application's library URLs.
 *
 */
public class ServerApplicationLoader
{
	private static final I18NHelper resources = 
		I18NHelper.getInstance( ServerApplicationLoader.class );

	private static final String PRIVATE_FOLDER         = "WSAR-INF";    // soapapps private application initialisation files storage folder
	private static final String PRIVATE_LIB_FOLDER     = "lib";         // lib folder inside private folder
	private static final String PRIVATE_CLASSES_FOLDER = "classes";		// classes folder inside private folder
	private static final String APPLIC_DESCRIPTOR      = "ws-application.xml";
	private static final String DEPLOY_DESCRIPTOR      = "ws-deployment.xml";

	private static final String[] SUPPORTED_LIBRARY_TYPES = new String[] {"jar","zip",};

	ModuleRegistry moduleRegistry;
	TargetManager targetManager;
	WSContainer container;

	/**
	 * Constructor.
	 */
	public ServerApplicationLoader( ModuleRegistry aRegistry, String aTargetManagerName, WSContainer container )
	{
		moduleRegistry = aRegistry;
		// The cast assumes the named module is a TargetManager. It is only used when
		// createAppContext gets no explicit instance.
		targetManager = (TargetManager)aRegistry.getModule( aTargetManagerName );
		this.container = container;
	}

	/**
	 * Creates a <code>ServerApplicationContext</code> instance from the deployed
	 * application directory. The WSDL location from the application descriptor
	 * is resolved against the deployed application directory; absolute URIs
	 * are retained as absolute.
	 *
	 * @param theDeployedDir the deployed instance of the SOAP application.
	 * @param theAppName the name of the application.
	 * @param tmpDir the temporary directory to work with.
	 * @param instance an object to use as the target, or null to use the
	 *                 target configured in the application descriptor.
	 *
	 * @return the application context representing the SOAP application.
	 */
	public ServerApplicationContext createAppContext( File theDeployedDir, String theAppName, File tmpDir,Object instance )
	throws WSContainerException
	{
		if ( !theDeployedDir.exists() ) {
			throw new WSContainerException(
				resources.msg("apploader.error.appdir.notexists",
					theDeployedDir.getAbsolutePath()));
		}

		// resolve the appdesc location for the current app

		File _appDescFile = container.getAppDescriptorFor( theAppName );

		// The application descriptor is located by the container from the application name, not
		// read from the deployed directory.
		if ( !_appDescFile.exists() ) {

			throw new WSContainerException(
				resources.msg("apploader.error.descr.notexists",
					_appDescFile.getAbsolutePath()));
		}

		try {

			ConfigStore _appDescrStore
				= ConfigStore.getConfigStore( _appDescFile.toURL(),false );

			ApplicationDescriptor _appDesc
				= (ApplicationDescriptor) _appDescrStore
					.getObject( "ws-application", ApplicationDescriptor.class );

			File _deplDescrFile = new File( theDeployedDir, DEPLOY_DESCRIPTOR );

			DeploymentDescriptor _deplDesc = null;

			// The deployment descriptor is optional; without one, a default DeploymentDescriptor
			// is used.
			if ( _deplDescrFile.exists() ) {

				ConfigStore _deplDescrStore
					= ConfigStore.getConfigStore( _deplDescrFile.toURL() );

				_deplDesc
					= (DeploymentDescriptor) _deplDescrStore
						.getObject( "ws-deployment", DeploymentDescriptor.class );
			}
			else {

				_deplDesc = new DeploymentDescriptor();
			}

			TargetProviderFactory _targetProviderFactory = null;
			
			
			// A supplied instance replaces the target named in the descriptor's adapter
			// parameters.
			if(instance == null){
				_targetProviderFactory =
				targetManager.getProviderFactory(_appDesc.getAdapterParams().getTargetName());
			}else{
				_targetProviderFactory = new JavaObjectTargetProviderFactory(new JavaObjectTargetProvider(instance));
			}
			
			URL[] _jarUrls = getApplicationLibraries( theDeployedDir, tmpDir );
			
			URL url = null;
	        try {
	            // A relative WSDL location is resolved against the deployed directory, so the WSDL
	            // can ship inside the application.
	            url = NetUtils.getURL(theDeployedDir.toURL(), _appDesc.getWsdl().getLocation());
	        } catch (MalformedURLException e) {
	            // This is caught by the ApplicationInitException handler below and wrapped in a
	            // WSContainerException.
	            throw new ApplicationInitException(
	                resources.msg("appctxbuilder.error.load.wsdl",
	                    _appDesc.getWsdl().toString(), theAppName, e.getMessage()),
	                e);
	        }

			ServiceInfoBuilder serviceInfoBuilder = new ServiceInfoBuilder(url, _appDesc.getWsdl());
	        
	        ServiceInfo serviceInfo = serviceInfoBuilder.buildServerServiceInfo(theAppName);
	        
	        //create an instance of javax.xml.rpc.Service and set up all the proper settings.
	        Service service = new ServiceImpl(serviceInfo, serviceInfoBuilder.getSchemaManager());

			ApplicationContextBuilder builder = new ApplicationContextBuilder();

			ServerApplicationContext _result =  builder.buildServerCtx(
				theAppName, _appDesc, _deplDesc, theDeployedDir, _jarUrls,
				_targetProviderFactory, moduleRegistry,service,serviceInfo,container );

			return _result;
		}
		catch( ApplicationInitException aie ) {

			// Only the cause of the ApplicationInitException is kept; its own message goes into
			// the text.
			throw new WSContainerException(
				resources.msg("apploader.error.load", theAppName, aie.getMessage() ),
				aie.getCause() );
		}
		catch ( Exception e ) {

			String _msg = e.getLocalizedMessage();

			// For nesting exceptions the inner cause's message is reported, while the outer
			// exception is still kept as the cause.
			if ( e instanceof NestingException ) {

				Exception _exc = (Exception) ((NestingException) e).getCause();

				if ( _exc != null ) {
					_msg = _exc.getLocalizedMessage();
				}
			}

			throw new WSContainerException(
				resources.msg("apploader.error.load", theAppName, _msg), e );
		}
	}

	/**
	 * Builds the application's class path from three sources in a fixed order: WSAR-INF/classes
	 * first, then jar and zip files in WSAR-INF/lib, then jar and zip files directly in the
	 * deployed directory. Directories are used in place; every file is copied into tmpDir first.
	 */
	private URL[] getApplicationLibraries( File theDeployedDir, File tmpDir )
	throws IOException, MalformedURLException
	{
		// Starts empty so the merge below still works when WSAR-INF or its lib folder is absent.
		File[] _privateLibs = new File[] {};

		File _privateDir = new File( theDeployedDir.getAbsolutePath()
			+ File.separator + PRIVATE_FOLDER );

		if ( _privateDir.exists() && _privateDir.isDirectory() ) {

			File _privateLibDir = new File( _privateDir
				+ File.separator + PRIVATE_LIB_FOLDER );

			if ( _privateLibDir.exists() && _privateLibDir.isDirectory() ) {

				_privateLibs = _privateLibDir.listFiles(
					new FileTypeFilter( SUPPORTED_LIBRARY_TYPES ) );
			}
			// check classes folder
			File privateClassesDir = new File( _privateDir
					+ File.separator + PRIVATE_CLASSES_FOLDER );

				if ( privateClassesDir.exists() && privateClassesDir.isDirectory() ) {

					// The classes folder is put at index 0, ahead of the private jars.
					File[] newPrivateLibs = new File[_privateLibs.length+1];
					newPrivateLibs[0] = privateClassesDir;
					System.arraycopy(_privateLibs, 0, newPrivateLibs, 1, _privateLibs.length);
					_privateLibs = newPrivateLibs;

				}
    		}

		File[] _rootJarFiles
			= theDeployedDir.listFiles( new FileTypeFilter( SUPPORTED_LIBRARY_TYPES ) );

		File[] _libraries
			= new File[_privateLibs.length + _rootJarFiles.length];

		// Private entries come before root entries. With a classes folder, two jars in lib and
		// three in the root, this gives six entries: 0 to 2 private, 3 to 5 root.
		System.arraycopy( _privateLibs, 0, _libraries, 0, _privateLibs.length );
		System.arraycopy( _rootJarFiles, 0, _libraries, _privateLibs.length, _rootJarFiles.length );

		URL[] _libraryUrls = new URL[ _libraries.length ];

		for ( int i = 0; i < _libraryUrls.length; i++ ) {

			// if file is not a directory then create a temp copy of the file
			// for the application to use

			if ( _libraries[i].isDirectory() ) {

				_libraryUrls[i] = _libraries[i].toURL();
			}
			else {

				// The returned URL points at the copy in tmpDir, not at the deployed file.
				File _tempFile = FileUtils.makeTempCopy( _libraries[i], tmpDir );
				_libraryUrls[i] = _tempFile.toURL();
			}
		}

		return _libraryUrls;
	}
}
