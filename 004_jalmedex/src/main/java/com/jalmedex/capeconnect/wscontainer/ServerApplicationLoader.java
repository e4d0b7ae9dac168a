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
 * This is a utility class that is used to generate an application context object from a
 * set of deployment descriptors located in the webservices application directory.
 */
public class ServerApplicationLoader 
{
    /**
     * The class object is looked up once and cached in serverApplicationLoaderClass.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(ServerApplicationLoader.serverApplicationLoaderClass == null ? (ServerApplicationLoader.serverApplicationLoaderClass = classForName("com.jalmedex.capeconnect.wscontainer.ServerApplicationLoader")) : ServerApplicationLoader.serverApplicationLoaderClass);

    private static final String APPLIC_DESCRIPTOR = "ws-application.xml";
	private static final String DEPLOY_DESCRIPTOR = "ws-deployment.xml";
	/**
	 * Only top-level files of these archive types in the application directory become application
	 * libraries.
	 */
	private static final String[] SUPPORTED_LIBRARY_TYPES = new String[] { "jar", "zip" };

	ModuleRegistry moduleRegistry;
	TargetManager targetManager;
	
	public ServerApplicationLoader(ModuleRegistry aRegistry, String aTargetManagerName)
	{
		moduleRegistry = aRegistry;
		// The named module must be a TargetManager or construction fails with ClassCastException.
		targetManager = (TargetManager)aRegistry.getModule(aTargetManagerName);
	}
	
	/**
     * Creates and initialises a ServerApplicationContext object, which is read from the deployment and
     * descriptor files in the managed webservices directory.
	 * @param theDeployedDir the directory of the application from within the deployed webservices directory
	 * @param theAppName the name this application is to have
	 * @param tmpDir directory where temporary copies of the application libraries are made
	 * @throws WSContainerException if the deployment and descriptor files cannot be found or loaded,
	 *                              or the context cannot be built
	 */
	public ServerApplicationContext createAppContext(File theDeployedDir, String theAppName, File tmpDir) throws WSContainerException
	{
		// Both checks run before the try block, so these messages are thrown as they are, not
		// wrapped in "apploader.error.load".
		if (!theDeployedDir.exists()) throw new WSContainerException(resources.msg("apploader.error.appdir.notexists", theDeployedDir.getAbsolutePath()));

		File _appDescFile = new File(theDeployedDir, APPLIC_DESCRIPTOR);
		
		if (!_appDescFile.exists()) throw new WSContainerException(resources.msg("apploader.error.descr.notexists", _appDescFile.getAbsolutePath()));

		try
		{
			ConfigStore _appDescrStore = ConfigStore.getConfigStore(_appDescFile.toURL(), false);
			// applicationDescriptorClass is looked up once and cached for later loads.
			ApplicationDescriptor _appDesc = (ApplicationDescriptor)_appDescrStore.getObject("ws-application", applicationDescriptorClass == null ? (applicationDescriptorClass = classForName("com.jalmedex.capeconnect.application.config.ApplicationDescriptor")) : applicationDescriptorClass);

			File _deplDescrFile = new File(theDeployedDir, DEPLOY_DESCRIPTOR);

			DeploymentDescriptor _deplDesc = null;
			// The deployment descriptor is optional; when the file is absent a default
			// DeploymentDescriptor is used.
			if (_deplDescrFile.exists())
			{
				ConfigStore _deplDescrStore = ConfigStore.getConfigStore(_deplDescrFile.toURL());
				_deplDesc = (DeploymentDescriptor)_deplDescrStore.getObject("ws-deployment", deploymentDescriptorClass == null ? (deploymentDescriptorClass = classForName("com.jalmedex.capeconnect.application.config.DeploymentDescriptor")) : deploymentDescriptorClass);
			}
			else
			{
				_deplDesc = new DeploymentDescriptor(); // use defaults
			}

			// The target provider factory is selected by the target name in the application
			// descriptor's adapter parameters.
			TargetProviderFactory _targetProviderFactory = targetManager.getProviderFactory(_appDesc.getAdapterParams().getTargetName());

			// Libraries are copied into tmpDir before the WSDL and service metadata are built.
			URL[] _jarUrls = getApplicationLibraries(theDeployedDir, tmpDir);
						
	    	// retrieve location of service wsdl related to the application
	    	URL url = null;
		    try
		    {
	    	    // The WSDL location from the descriptor is resolved against the deployed
	    	    // directory's URL.
	    	    url = NetUtils.getURL(theDeployedDir.toURL(), _appDesc.getWsdl().getLocation());
	        }
	        catch (MalformedURLException e)
	        {
	            // Rethrown as ApplicationInitException so the first handler below rewraps it with
	            // its cause.
	            throw new ApplicationInitException(resources.msg("appctxbuilder.error.load.wsdl", _appDesc.getWsdl().toString(), theAppName, e.getMessage()), e);
	        }
	    	
	    	// create the neccessary meta-data
	        ServiceInfoBuilder serviceInfoBuilder = new ServiceInfoBuilder(url, _appDesc.getWsdl());
	        ServiceInfo serviceInfo = serviceInfoBuilder.buildServerServiceInfo(theAppName);

		    // create service
		    Service service = new ServiceImpl(serviceInfo, serviceInfoBuilder.getSchemaManager());
		    
	    	// now finally create the Application Context object
			ApplicationContextBuilder builder = new ApplicationContextBuilder();			
			ServerApplicationContext _result = 
				builder.buildServerCtx(	theAppName,
										_appDesc,
										_deplDesc,
										theDeployedDir,
										_jarUrls,
										_targetProviderFactory,
										moduleRegistry,
										service,
										serviceInfo);
			return _result;
		}
		catch (ApplicationInitException aie)
		{
			// Only the cause of the ApplicationInitException is kept, so the init exception itself
			// drops out of the chain while its message stays in the text.
			throw new WSContainerException(resources.msg("apploader.error.load", theAppName, aie.getMessage()), aie.getCause());
		}
		catch (Exception e)
		{
			String _msg = e.getLocalizedMessage();
			// For a NestingException the nested cause's message is shown when one exists, yet the
			// whole exception is still kept as the cause.
			if (e instanceof NestingException)
			{
				Exception _exc = (Exception)((NestingException)e).getCause();
				if (_exc != null)
				{
					_msg = _exc.getLocalizedMessage();
				}
			}
			
			throw new WSContainerException(resources.msg("apploader.error.load", theAppName, _msg), e);
		}
	}

	/**
	 * Returns the URLs for all the java libraries used by the application deployed at the given directory location.
	 * 
	 * @param theDeployedDir location where the app is deployed
	 * @param tmpDir directory where the temporary copies of the libraries are created
	 * @return URL[] representing list of the libraries
	 * @throws IOException
     * @throws MalformedURLException
	 */
	private URL[] getApplicationLibraries(File theDeployedDir, File tmpDir) throws IOException, MalformedURLException
	{
		//must generate a url for each archive file in the webservices application main directory
		File[] _jarFiles = theDeployedDir.listFiles(new FileTypeFilter(SUPPORTED_LIBRARY_TYPES));
		// One URL per matching archive, in listFiles order, which the file system does not
		// guarantee.
		URL[] _jarUrls = new URL[_jarFiles.length];
		for (int i = 0; i < _jarUrls.length; i++)
		{
			// Each archive is copied into tmpDir, and the URL points at the copy, not the original
			// in the deployed directory.
			File _tempFile = FileUtils.makeTempCopy(_jarFiles[i], tmpDir);
			_jarUrls[i] = _tempFile.toURL();
		}
		
		return _jarUrls;
	}
	/**
	 * The two class fields at the end of this class are filled lazily by classForName on first
	 * use.
	 */
	static Class serverApplicationLoaderClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class applicationDescriptorClass;
    static Class deploymentDescriptorClass;
}
