package com.jalmedex.capeconnect.webconsole.utils;

import com.jalmedex.capeconnect.services.config.ConfigService;
import com.jalmedex.capeconnect.services.deploy.DeploymentService;
import com.jalmedex.capeconnect.services.info.InformationService;
import com.jalmedex.capeconnect.services.manage.ManagementService;
import com.jalmedex.capeconnect.services.useradmin.UserAdminService;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.utils.net.NetUtils;

import java.net.InetAddress;
import java.net.URL;

/**
 * This is a helper class containing all the proxies in the Management GUI.
 * It also stores the authentication code, the server URL, and any other
 * state related to the server.
 */
public class ProxyHelper {
	
	/** Contains the configuration proxy.*/
	private ConfigService configProxy;
	/** Contains the management proxy.*/
	private ManagementService manageProxy;	
	/** Contains the deployment proxy.*/
	private DeploymentService deployProxy;	
	/** Contains the user admin. proxy.*/
	private UserAdminService useradminProxy;	
	/** Contains the information proxy.*/
	private InformationService infoProxy;	
	/** Contains the authenticator to be used for server access.*/
	private Authenticator authenticator;	
	/** Contains the host URL for accessing web services.*/
	private URL serverURL;	
	
	/**
	 * Initialization of the ProxyHelper class.
	 * @param configProxy
	 * @param manageProxy
	 * @param deployProxy
	 * @param useradminProxy
	 * @param infoProxy
	 * @param anAuthenticator
	 * @param aServerURL
	 */
	public ProxyHelper(ConfigService configProxy, 
					   ManagementService manageProxy, 
					   DeploymentService deployProxy,
					   UserAdminService useradminProxy, 
					   InformationService infoProxy,
					   Authenticator anAuthenticator,
					   URL aServerURL){
		// Nothing is checked for null; a null URL only fails later, when getServerURL or
		// isServerLocal is called.
		this.configProxy = configProxy;
		this.manageProxy = manageProxy;
		this.deployProxy = deployProxy;
		this.useradminProxy = useradminProxy;
		this.infoProxy = infoProxy;
		this.authenticator = anAuthenticator;
		this.serverURL = aServerURL;
	}
	
	/**
	 * The getters return the proxies as given to the constructor, so every holder of this helper
	 * shares them.
	 */
	public ConfigService getConfigProxy() {
		return configProxy;
	}

	public ManagementService getManageProxy() {
		return manageProxy;
	}

	public DeploymentService getDeployProxy() {
		return deployProxy;
	}

	public UserAdminService getUseradminProxy() {
		return useradminProxy;
	}

	public InformationService getInfoProxy() {
		return infoProxy;
	}
	
	/**
	 * @return Returned the authenticator.
	 */
	public Authenticator getAuthenticator() {
		return authenticator;
	}

	/**
	 * @return Returned the serverURL.
	 */
	public String getServerURL() {
		// Callers receive the URL's text, never the URL object itself.
		return serverURL.toExternalForm();
	}

	/**
	 * This method deduces whether the server is local or not
	 * by resolving the URL's host name and checking it with
	 * the NetUtils.isLocalAddress(...) method.
	 * @return local or remote
	 */
	public boolean isServerLocal() throws Exception  {
		// Resolves the host on every call, so it may block on a name lookup and throws
		// UnknownHostException when the host cannot be resolved; the answer is not cached and can
		// change between calls.
		return NetUtils.isLocalAddress(InetAddress.getByName(serverURL.getHost()));
	}

	
}
