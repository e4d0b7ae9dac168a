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
import javax.xml.rpc.handler.MessageContext;

/**
 * SOAP interceptor to set the caller identity based on the remote endpoint
 * a message arrives from rather than any username/password.
 *
 * The user settings for a specific endpoint are configured in a file with the
 * following format:
 *
 * <pre><endpoints>
 *     <trusted>
 *         <endpoint>[JMS|tcp|http]://[net location]</endpoint>
 *         <username>[user name of trusted user]</username>
 *     </trusted>
 * </endpoints>
 * </pre>
 *
 * An empty user name is treated as "anonymous".
 *
 * The name of the file used to configure the endpoint access control must be
 * specified in the {@link #PROP_ENDPOINT_FILE_NAME} property.
 */
public final class AuthTrustedEndpointInterceptor implements Handler, FileListScanListener {

    /** The logger instance. */
    private static final Logger logger = LogControl.getLogger(AuthTrustedEndpointInterceptor.class);
    /** The I18N resources instance. */
    private static final I18NHelper resources = I18NHelper.getInstance(AuthTrustedEndpointInterceptor.class);

    /** Property key for the name of the file to read accessible endpoints from. */
    public static final String PROP_ENDPOINT_FILE_NAME = "endpoint.file.name";

    /** Property key to configure whether or not to authenticate all untrusted endpoints */
    public static final String PROP_AUTHENTICATE_UNTRUSTED_ENDPOINTS = "authenticate.untrusted.endpoints";

    /**
     * User name given to a trusted endpoint configured without a user name.
     */
    public static final String ANONYMOUS_USER_NAME = "anonymous";

    /**
     * Null when untrusted endpoints are not to be authenticated, so every delegation below checks
     * for null first.
     */
    AuthCredentialsInterceptor authInterceptor;

    /** Prefix of this class's resource keys. */
    private static final String RESOURCE_PREFIX = "AuthTrustedEndpointInterceptor.";

    /** Endpoint->username mapping for trusted endpoints. */
    private Map endpointMap = new HashMap();

    /** Guards reads and replacement of endpointMap. */
    private final Object endpointMapLock = new Object();

    /** Scanner instance to watch the endpoint configuration file for changes. */
    private FileListScanner scanner;

    /** The URL at which we read the endpoint configuration. */
    private URL configURL;

    /**
     * Called to initialize the handler. The following properties can be provided:
     * <ul>
     * <li>{@link #PROP_ENDPOINT_FILE_NAME} - name of file for trusted endpoints
     * <li>{@link #PROP_AUTHENTICATE_UNTRUSTED_ENDPOINTS} - whether or not to authenticate Untrusted Endpoints (default=true)
     * </ul>
     *
     * @param handlerInfo  Config for the handler including properties.
     */
    public void init(HandlerInfo handlerInfo) {
        Map config = handlerInfo.getHandlerConfig();

        String authUntrustedEndpointsStr = (String)config.get(PROP_AUTHENTICATE_UNTRUSTED_ENDPOINTS);
        boolean delegateAuthentication = true;
        // A missing or blank value keeps the default of true. Any text other than "true", in any
        // case, turns delegation off.
        if (!StringUtils.isNullOrEmpty(authUntrustedEndpointsStr, true)) {
            delegateAuthentication = Boolean.valueOf(authUntrustedEndpointsStr.trim()).booleanValue();
        }
        /*
         * Untrusted endpoints are only authenticated by credentials when configured to be.
         */
        if (delegateAuthentication==true) {
            // The delegate is initialised with this handler's own HandlerInfo, so its session
            // manager name and namespace come from the same config map.
            authInterceptor = new AuthCredentialsInterceptor();
            authInterceptor.init(handlerInfo);
        }


        String endpointFileName = (String)config.get(PROP_ENDPOINT_FILE_NAME);

        // The endpoint file is required even when delegation is enabled.
        if (StringUtils.isNullOrEmpty(endpointFileName, true)) {
            throw new JAXRPCException(
                    resources.msg(RESOURCE_PREFIX + "error.config.no_endpoint_file", PROP_ENDPOINT_FILE_NAME));
        }

        try {
            // The same name is used twice: resolved as a URL for loading, and as a plain File path
            // for the scanner below. It must therefore work both ways.
            configURL = NetUtils.getURL(null, endpointFileName);
        } catch (MalformedURLException malfUrlExc) {
            throw new JAXRPCException(
                    resources.msg(RESOURCE_PREFIX + "error.config.endpoint_url", endpointFileName),
                    malfUrlExc);
        }

        /* Load endpoints from config file provided */
        populateEndpointMap(endpointMap, configURL);

        File[] watchedFiles = {new File(endpointFileName)};
        // This handler is the listener, so changes to the file arrive in filesChanged.
        scanner = new FileListScanner(watchedFiles, 10, this);
        scanner.scan();
        scanner.start();
    }

    /**
     * Request handler. If a message has arrived from a valid endpoint, set the caller
     * identity for the current call context. If the message has not arrived from a valid
     * endpoint, delegate to the AuthCredentialsInterceptor handler.
     *
     * @param messageContext   the message context to operate on.
     *
     * @return boolean to continue chain or not.
     */
    public boolean handleRequest(MessageContext messageContext) {
        CallContext callContext = CallContextFactory.getCurrentContext();
        // The endpoint the message arrived on. When it is absent, the trusted lookup is skipped
        // and the request goes to delegation.
        Endpoint receivedOnEndpoint = (Endpoint)callContext.getProperty("_r_e");

        if (receivedOnEndpoint != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Intercepted msg from endpoint " + receivedOnEndpoint);
            }

            synchronized (endpointMapLock) {
                // The match relies on Endpoint equality with the keys built by EndpointFactory in
                // populateEndpointMap.
                if (endpointMap.containsKey(receivedOnEndpoint)) {
                    String userName = (String)endpointMap.get(receivedOnEndpoint);

                    // Null and empty user names both become anonymous. The endpoint still counts
                    // as trusted because containsKey is tested, not the value.
                    if (StringUtils.isNullOrEmpty(userName, false)) {
                        userName = ANONYMOUS_USER_NAME;
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("Setting caller principal with username: " + userName);
                    }

                    // A trusted endpoint skips credential checks entirely.
                    callContext.setCallerPrincipal(new CallerIdentity(userName));
                    return true;
                }
            }
        }
        // An untrusted endpoint with delegation off passes through without any caller identity
        // being set.
        if (authInterceptor!=null) {
            return authInterceptor.handleRequest(messageContext);
        }
        return true;
    }

    /**
     * Response handler. Only executes the AuthCredentialsInterceptor handler if it has been
     * initialized.
     *
     * @param messageContext   the message context.
     * @return boolean to continue chain or not.
     */
    public boolean handleResponse(MessageContext messageContext) {
        return (authInterceptor!=null) ? authInterceptor.handleResponse(messageContext) : true;
    }

    /**
     * Fault handler. Only executes the AuthCredentialsInterceptor handler if it has been
     * initialized.
     *
     * @param messageContext   the message context.
     * @return boolean to continue chain or not.
     */
    public boolean handleFault(MessageContext messageContext) {
        return (authInterceptor!=null) ? authInterceptor.handleFault(messageContext) : true;
    }

    /**
     * Called at shutdown to ensure we don't continue scanning for file changes.
     */
    public void destroy() {
        if (authInterceptor!=null) {
            authInterceptor.destroy();
        }
        // Cleared so that a second destroy does not close the scanner again.
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
    }

    /**
     * Get headers - delegates to the AuthCredentialsInterceptor if initialized,
     * otherwise returns an empty array.
     *
     * @return  QName[]   array of soap headers this handler processes/serves.
     */
    public QName[] getHeaders() {
        return (authInterceptor!=null) ? authInterceptor.getHeaders() : new QName[] {};
    }

    /**
     * Notification that a file in the list has changed. This will only ever be
     * our config file so we can simply reload it.
     *
     * @param aScanner  the FileListScanner instance.
     * @param someChangedFiles  the list of change files (not used).
     */
    public void filesChanged(FileListScanner aScanner, List someChangedFiles) {
        // Only notifications from this handler's current scanner trigger a reload.
        if ( aScanner == scanner ) {
            // The new map is filled completely before the swap, so requests see either the old set
            // or the new one, never a partial load. The size is only a capacity hint.
            Map newMap = new HashMap(endpointMap.size() + 10);
            // If the reload throws, the exception leaves this method before the swap, and the
            // previous map stays in force.
            populateEndpointMap(newMap, configURL);
            synchronized(endpointMapLock) {
                endpointMap = newMap;
            }
        }
    }

    /**
     * Private utility to populate a map with trusted endpoint details
     * from the configuration file.
     *
     * @param map
     * @param url
     */
    private void populateEndpointMap(Map map, URL url) {
        logger.info(
                resources.msg(RESOURCE_PREFIX + "info.endpoint.load", url.toExternalForm()));

        try {
            FileConfigStore endpointsStore = new FileConfigStore(configURL);
            TrustedEndpointDefs endpointDefs = (TrustedEndpointDefs)endpointsStore.getObject("endpoints",TrustedEndpointDefs.class);
            TrustedEndpoint[] endpoints = endpointDefs.trusted;
            // A file without trusted entries is a configuration error rather than an empty trust
            // list.
            if (endpoints == null) {
                throw new JAXRPCException(
                        resources.msg(RESOURCE_PREFIX + "error.config.endpoint_missing_element", url.toExternalForm()));
            }

            boolean debugEnabled = logger.isDebugEnabled();
            for (int i = 0; i < endpoints.length; i++) {
                if (debugEnabled) {
                    logger.debug("Adding trusted endpoint: " + endpoints[i].getEndpoint() +
                                ", username: " + endpoints[i].getUserName());
                }

                try {
                    // A later entry for an equal endpoint overwrites the earlier one. Entries
                    // whose endpoint cannot be created are logged and skipped, and the rest still
                    // load.
                    map.put(EndpointFactory.create(endpoints[i].getEndpoint()), endpoints[i].getUserName());
                } catch (TransportException transExc) {
                    logger.warning(
                            resources.msg(RESOURCE_PREFIX + "warn.endpoint.cannot_create", endpoints[i].getEndpoint()), transExc);
                }
            }
        } catch (ConfigStoreException cfgStoreExc) {
            throw new JAXRPCException(
                    resources.msg(RESOURCE_PREFIX + "error.init.endpoint_file_access",
                                  url.toExternalForm(), cfgStoreExc.getLocalizedMessage()),
                    cfgStoreExc);
        }
    }

    /**
     * Storage for trusted endpoint definitions.
     */
	public class TrustedEndpointDefs {
		/**
		 * populateEndpointMap treats null as a configuration error.
		 */
		TrustedEndpoint[] trusted;
	}
}
