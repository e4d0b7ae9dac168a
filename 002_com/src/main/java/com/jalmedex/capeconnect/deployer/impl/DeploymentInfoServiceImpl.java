package com.jalmedex.capeconnect.deployer.impl;

import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerInterfaceDetails;
import com.jalmedex.capeconnect.deployer.DeploymentInfoService;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Provide information about the services and threads running in
 * the WebServiceManager.
 */
public class DeploymentInfoServiceImpl implements DeploymentInfoService {

    /** Our Logger. */
    private static final Logger logger = LogControl.getLogger(DeploymentInfoServiceImpl.class);

    /** WebServiceManager for this WebService. */
    WebServiceManager webServiceManager;

    static Class[] additionalTypes = {ServerInterfaceDetails.class, InterfaceDetails.class};

    /**
     * Create the service with the default WebServiceManager.
     */
    public DeploymentInfoServiceImpl() {
        // Uses the shared WebServiceManager instance.
        this(WebServiceManager.getInstance());
    }

    /**
     * Create the service with the given WebServiceManager.
     */
    DeploymentInfoServiceImpl(WebServiceManager aWebServiceManager) {
        // Package-private so a different manager can be supplied.
        webServiceManager = aWebServiceManager;
    }

    // Public Methods --------------------------------------------------

    /**
     * Return a set of all the deployment server names.
     *
     * @return String[] array of server names.
     */
    public String[] getServerNames() {
    	// The array is sized from the count, then the enumeration is read that many times. The
    	// count is re-read on every pass, so the server set must not change during the copy.
    	String[] list = new String[getAppManager().getNumberOfServerDetails()];
        Enumeration en = getAppManager().getServerDetailsKeysEnumeration();
        for (int i=0;i < getAppManager().getNumberOfServerDetails();i++){
            list[i] = (String)en.nextElement();
        }
        return list;
    }

    /**
     * Return a list of server instances where the type attribute
     * matches the types in the String[] array.
     *
     * @param String[] types an array of ServerDetails types
     *
     * @return String[] an array of server names.
     */
    public String[] getServerNamesByTypes(String[] types) {
    	ArrayList servers = new ArrayList(10);
    	Enumeration en = getAppManager().getServerDetailsKeysEnumeration();
    	for (int i=0;i < getAppManager().getNumberOfServerDetails();i++){
    		String name = (String)en.nextElement();
    		ServerDetails sd = getAppManager().getServerDetails(name);
    		for (int j=0;j<types.length;j++){
    			// The break adds a server at most once, even if several entries in types match.
    			// types must not be null.
    			if(sd.getType().equals(types[j])){
    				servers.add(name);
        			break;
    			}
    		}
    	}

		// toArray() returns Object[], so each element is copied into a String[].
		Object[] sObj = servers.toArray();
		String[] list = new String[sObj.length];
		for (int i=0;i<sObj.length;i++){
			list[i] = (String)sObj[i];
		}
		return list;
	}
    
    /**
     * Return a set of all the deployment service names.
     *
     * @return String[] array of web service names.
     */
    public String[] getServiceNames() {
        // The elements are cast to String, so this enumeration must yield service names.
        Enumeration _en = getAppManager().getAppDetailsEnumeration();
        List _result = new ArrayList(100);
        
        while (_en.hasMoreElements()) {
			_result.add((String)_en.nextElement());
		}
        String[] resultAsStringArr = new String[_result.size()];
        // The presized array is filled in place, and an empty result gives a zero-length array.
        resultAsStringArr = (String[]) _result.toArray(resultAsStringArr);
        return resultAsStringArr;
    }

    /**
     * Returns a set, possibly zero length, of web service names
     * for the indicated servers.
     *
     * @param String[] serverNames An array of names of servers to get the services for.
     *
     * @return A complete set of service names for the given servers.
     */
    public String[] getServiceNamesByServers(String[] serverNames) {
    	List _result = new ArrayList(100);
    	// serverNames must not be null. There is no de-duplication: a service appears once per
    	// listed server that holds it, and a repeated server name repeats its services.
    	for (int i=0;i<serverNames.length;i++){
    		String _name = serverNames[i];
    		List _ads = getAppManager().getAppDetailsForServer(_name);
    		Iterator _iterator = _ads.iterator();
    		while (_iterator.hasNext()){
    			AppDetails _ad = (AppDetails)_iterator.next();
    			_result.add(_ad.getName());
    		}
    	}

		String[] resultAsStringArr = new String[_result.size()];
		resultAsStringArr = (String[]) _result.toArray(resultAsStringArr);
    	return resultAsStringArr;
    }

    /**
     * Check whether a service is currently deployed.
     *
     * @param   serviceName    - Name of the service.
     * @return                 True or false.
     */
    public boolean isDeployed(String serviceName) {
        return getAppManager().containsAppDetails(serviceName);
    }

    /**
     * Get the details for a service.
     *
     * @param   serviceName    - Name of the web service.
     * @return                 Web service details.
     */
    public AppDetails getWebServiceDetails(String serviceName) {
    	AppDetails _result = getAppManager().getAppDetails(serviceName);
    	return _result;
    }

    /**
     * Notify the WebServiceManager to update its internal
     * information about all web services.
     */
    public void refreshInfo() {
        // This refreshes the whole manager, not only this service's view.
        webServiceManager.refreshInfo();
    }

    // Protected Methods --------------------------------------------------

    protected AppManager getAppManager() {
        // Fetched on every call, so results always reflect the manager's current AppManager.
        return webServiceManager.getAppManager();
    }
}
