package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.dynread.dirscan.FileListScanListener;
import com.jalmedex.dynread.dirscan.FileListScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.NetUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * <p>An interceptor that provides server-side support for a restricted 
 * set of trusted client endpoints.</p> 
 * 
 * <p>This interceptor allows users to specify a set of endpoints that are 
 * trusted to access the server to call an operation. Requests received on any
 * other endpoint are handled by an AuthCredentialsInterceptor.</p>
 * 
 * <p>For a trusted endpoint this interceptor will create a principal of type
 * CallerIdentity whose name is set to the corresponding endpoint's username.</p>
 * 
 * <p>The path of the endpoint file is set in the 'endpoint.file.name' init parameter, 
 * it will then be reloaded with changes.</p>
 * 
 * <p>To map an endpoint to a username, values in the 'username' attribute will be 
 * returned from getUserName for any given endpoint. If the username is null or empty 
 * then the user will be set to "anonymous" on the CallerIdentity.</p>
 * 
 * <p>Endpoints that EndpointFactory cannot create are skipped with a warning.</p>
 *
 * Sample config file:<br/><br/>
 *
 * <code>
 &lt;?xml version="1.0" encoding="utf-8"?>
 &lt;beans>
   &lt;bean class="com.jalmedex.capeconnect.interceptors.AuthTrustedEndpointInterceptor$TrustedEndpointDefs" tag="endpoints">
     &lt;map name="trusted" bean-class="com.jalmedex.capeconnect.interceptors.TrustedEndpoint">
       &lt;bean endpoint="email://user1@mail.example" username="user1" />
       &lt;bean endpoint="https://10.1.1.51:6883" username="" />
     &lt;/map>
   &lt;/bean>
 &lt;/beans>
 * </code>
 *
 *
 */
public final class AuthTrustedEndpointInterceptor
    implements Handler, FileListScanListener {
  
    private static final Logger logger = LogControl.getLogger(AuthTrustedEndpointInterceptor.class);

    private final static I18NHelper resources = I18NHelper.getInstance(AuthTrustedEndpointInterceptor.class);

    public static final String PROP_ENDPOINT_FILE_NAME = "endpoint.file.name";

   /**
    * The username associated with an anonymous user, i.e. "anonymous"
    */
    public static final String ANONYMOUS_USER_NAME = "anonymous";


    /**
     * Handles every request that did not arrive on a trusted endpoint. It receives the same
     * HandlerInfo in init.
     */
    AuthCredentialsInterceptor authInterceptor = new AuthCredentialsInterceptor();

    private static final String RESOURCE_PREFIX = "AuthTrustedEndpointInterceptor.";

  /**
   * Map that stores the allowed endpoints that the interceptor checks against. This map
   * contains Endpoint objects and the string of the associated username that corresponds
   * to it.
   */
    private volatile Map endpointMap = new HashMap();

    private FileListScanner scanner;

  /**
   * The configuration file URL
   */
    private URL configURL;

    /**
     * The credentials interceptor is initialised first, so its configuration errors surface before
     * the endpoint file is read.
     */
    public void init(HandlerInfo handlerInfo){
    //delegate init to the credentials interceptor
    authInterceptor.init(handlerInfo);

    Map config = handlerInfo.getHandlerConfig();

    String endpointFileName = (String)config.get(PROP_ENDPOINT_FILE_NAME);
    // A missing or blank file name stops init, because there would be nothing to load or watch.
    if(StringUtils.isNullOrEmpty(endpointFileName, true)){
        throw new JAXRPCException(resources.msg(RESOURCE_PREFIX + "error.config.no_endpoint_file", PROP_ENDPOINT_FILE_NAME));
    }

    try{
        // Loading goes through this URL, while the watcher below treats the same string as a plain
        // file path; both must name the same file for reloads to apply.
        configURL = NetUtils.getURL(null, endpointFileName);
    }catch(MalformedURLException malfUrlExc){
        throw new JAXRPCException(resources.msg(RESOURCE_PREFIX + "error.config.endpoint_url", endpointFileName), malfUrlExc);
    }

    //do initial loading
    populateEndpointMap(endpointMap, configURL);

    //setup file watch for re-loads
    File[] watchedFiles = new File[1];
    watchedFiles[0] = new File(endpointFileName);
    // This instance receives the scanner's filesChanged callbacks, which the check in filesChanged
    // compares against this field.
    scanner = new FileListScanner(watchedFiles, 10, this);
    scanner.scan(); //do initial scan

    //start scanner
    scanner.start();
  }

  /**
   * Check for matching caller information. If an Endpoint has been set as a 
   * property, it checks to see if the endpoint has been configured as allowed
   * by this interceptor. If true then it can handle the request.<br/><br/>
   * 
   * E.g, if the EmailTransport is being used, then it will check the endpoint 
   * "email://someone@mail.example". If a caller username cannot be retrieved from the
   * endpoint the CallerIdentity will be set to anonymous.<br/><br/>
   * 
   * If no Endpoint is available, or the Endpoint is not trusted, then the request is
   * delegated to AuthCredentialsInterceptor.handleRequest()
   */
  public boolean handleRequest(javax.xml.rpc.handler.MessageContext messageContext) {
    CallContext callContext = CallContextFactory.getCurrentContext();
    Endpoint receivedOnEndpoint = (Endpoint) callContext.getProperty("_r_e");

    //the endpoint can be null for some transports
    if(receivedOnEndpoint!=null){
        if(logger.isDebugEnabled()){
            logger.debug("Intercepted msg from endpoint " + receivedOnEndpoint);
        }

        boolean trusted = false;
        String userName;
        synchronized (endpointMap){
            // Lookup is by Endpoint equality. A configured entry matches only if EndpointFactory
            // built an Endpoint equal to the one the request arrived on.
            trusted = endpointMap.containsKey(receivedOnEndpoint);
            if(trusted){
                //set the caller in the current calls context if this endpoint is trusted
                userName = (String)endpointMap.get(receivedOnEndpoint);

                //if the username is null or empty then set user to an anonymous user
                if(StringUtils.isNullOrEmpty(userName, false)){
                    userName = ANONYMOUS_USER_NAME;
                }

                if(logger.isDebugEnabled()){
                    logger.debug("Setting caller principal with username: " + userName);
                }
                // The principal is set on the CallContext, not on the MessageContext property that
                // AuthCredentialsInterceptor sets.
                callContext.setCallerPrincipal(new CallerIdentity(userName));
                // A trusted request never reaches the session ticket check.
                return true;
            }
        }
    }
    // can't manage the interception so delegate
    return authInterceptor.handleRequest(messageContext);
  }

  /**
   * Delegates to AuthCredentialsInterceptor
   * @param messageContext a MessageContext instance
   * @return true
   */
  public boolean handleResponse(javax.xml.rpc.handler.MessageContext messageContext) {
    return authInterceptor.handleResponse(messageContext);
  }

  /**
   * Delegates to AuthCredentialsInterceptor
   * @param messageContext a MessageContext instance
   * @return always returns true
   */
  public boolean handleFault(javax.xml.rpc.handler.MessageContext messageContext) {
    return authInterceptor.handleFault(messageContext);
  }

    /**
     * The scanner is nulled after closing, so a second destroy only repeats the delegate call.
     */
    public void destroy(){
        authInterceptor.destroy();

        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
    }

  /**
   * Delegates to AuthCredentialsInterceptor.getHeaders()
   * @return AuthCredentialsInterceptor.getHeaders()
   */
  public QName[] getHeaders() {
    return authInterceptor.getHeaders();
  }


  /**
   * Re-create the endpoint map and repopulate it from the config 
   * @see FileListScanListener#filesChanged(FileListScanner, List)
   * @param aScanner the FileListScanner that detected a file change
   * @param someChangedFiles the list of files that were changed (all the files that cause an event to be triggered)
   */
  public void filesChanged(FileListScanner aScanner, List someChangedFiles) {
    // Events from any other scanner are ignored.
    if(aScanner == scanner){
        //re-load the data into a new map and then do a quick swap
        Map newMap = new HashMap(endpointMap.size() + 10); //reserve some space
        // If loading throws, the swap is never reached and the previous endpoint map stays in use.
        populateEndpointMap(newMap, configURL);
        synchronized (endpointMap){
            endpointMap = newMap;
        }
    }
  }

  private void populateEndpointMap(Map map, URL url){
    logger.info(resources.msg(RESOURCE_PREFIX + "info.endpoint.load", url.toExternalForm()));

    try{
        FileConfigStore endpointsStore = new FileConfigStore(configURL);
        TrustedEndpointDefs endpointDefs   = (TrustedEndpointDefs)endpointsStore.getObject("endpoints", TrustedEndpointDefs.class);
        TrustedEndpoint[] endpoints = endpointDefs.trusted;
        // A file without the trusted element fails the whole load instead of yielding an empty
        // map.
        if(endpoints == null){
            throw new JAXRPCException(resources.msg(RESOURCE_PREFIX + "error.config.endpoint_missing_element", url.toExternalForm()));
        }

        Endpoint endpoint;
        boolean debugEnabled = logger.isDebugEnabled();
        for(int i=0; i< endpoints.length; i++){
            if(debugEnabled){
                logger.debug("Adding trusted endpoint: " + endpoints[i].getEndpoint() + ", username: " + endpoints[i].getUserName());
            }
            try{
                //use the factory to create the endpoint, this will make sure the scheme is supported
                endpoint = EndpointFactory.create(endpoints[i].getEndpoint());
                // A duplicate endpoint replaces the earlier entry, so the last username listed
                // wins.
                map.put(endpoint, endpoints[i].getUserName());
            }catch(TransportException transExc){
                // An endpoint that cannot be created is logged and skipped, and the remaining
                // entries still load.
                logger.warning(resources.msg(RESOURCE_PREFIX + "warn.endpoint.cannot_create", endpoints[i].getEndpoint()), transExc);
            }
        }

    }catch(ConfigStoreException cfgStoreExc){
        // Config store failures are wrapped with the file's URL in the message.
        throw new JAXRPCException(resources.msg(RESOURCE_PREFIX + "error.init.endpoint_file_access",
                                                url.toExternalForm(),
                                                cfgStoreExc.getLocalizedMessage()),
                                  cfgStoreExc);
    }
  }

  /**
   * The field name trusted matches the map name in the endpoint file, as in the sample config
   * above.
   */
  public static class TrustedEndpointDefs {
    TrustedEndpoint[] trusted;
  }
}
