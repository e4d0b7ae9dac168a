package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.impl.ApplicationContextBuilder;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.rpc.ServiceImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.net.NetUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;

/**
 * The WSProxyFactory is able to create new proxy objects for invoking a remote ws. 
 */
public class WSProxyFactory {

    private static final Logger logger = LogControl.getLogger(WSProxyFactory.class);
    private static final I18NHelper i18n = I18NHelper.getInstance(WSProxyFactory.class);

    private static final Map appContexts = new HashMap();
    /**
     * Descriptors loaded from a URL, keyed by that URL; filled only by loadApplicationDescriptor.
     */
    private static final Map appDescriptors = new HashMap();
    private static final ApplicationContextBuilder appCtxBuilder = new ApplicationContextBuilder();

    /**
     * Create a <code>WSProxy</code> instance for the given <code>Service</code>.  A <code>WSProxy</code>
     * performs requests against a remote web service. Support for using <code>WSProxy</code>s is used as
     * part of the Capeconnect framework.
     *
     * @param url     the service endpoint
     * @param app     the url of the application descriptor, may be null if the wsdl location of the
     *                service is to be used
     * @param service the Service which is used for invoking the service. Must not be null.
     * @return a WSProxy that can be used to invoke the specified service
     * @throws ApplicationInitException if the proxy cannot be created
     */
    public static WSProxy createSoapProxy(String url, URL app, Service service) throws ApplicationInitException {

        // The service is required here because its name and WSDL location feed the call below.
        if (service == null) {
            throw new ApplicationInitException(i18n.msg("wspf.error.no_service"));
        }

        // The service's WSDL location is passed as wsdlLoc, so it overrides any WSDL in the
        // descriptor. If app is null, a descriptor pointing at that WSDL is made; if both are
        // null, ApplicationInitException is thrown.
        return (createSoapProxy(url, service.getServiceName().getLocalPart(),
                app, service.getWSDLDocumentLocation(), service));
    }

    /**
     * Create a <code>WSProxy</code> instance.  A <code>WSProxy</code> performs requests against
     * a remote web service. Support for using <code>WSProxy</code>s is used as part of the Capeconnect
     * framework.
     *
     * @param url     the service endpoint
     * @param name    the name of the service
     * @param appDesc the application descriptor. The app must not be null. The app is used to reconstruct
     *                the service if this has not been supplied.
     * @param baseURL the url which is used to resolve relative urls which may be required e.g. for the wsdl.
     *                If null an attempt is made to use the current working directory as the base url
     * @param service the Service which is used for invoking the service
     * @return a WSProxy that can be used to invoke the specified service
     * @throws ApplicationInitException if the proxy cannot be created
     */
    public static WSProxy createSoapProxy(String url,
                                          String name,
                                          ApplicationDescriptor appDesc,
                                          URL baseURL,
                                          Service service) throws ApplicationInitException {
        // A null base becomes the working directory, and may stay null if that URL cannot be
        // formed.
        URL url_base = getBaseURL(baseURL);

        if (appDesc == null) {
            throw new ApplicationInitException(i18n.msg("wspf.error.no_application_descriptor"));
        }

        // Without a service, one is built from the descriptor's WSDL location resolved against the
        // base.
        if (service == null) {
            service = createService(name, url_base, appDesc);
        }
        ApplicationContext appCtx;
        if (appContexts.containsKey(service)) {
            appCtx = (ApplicationContext) appContexts.get(service);

        } else {
            // getApplicationContext casts the service to ServiceImpl; any other Service
            // implementation throws ClassCastException here.
            appCtx = getApplicationContext(name, appDesc, service, url_base);
        }

        // A new proxy is created on every call; only the context can be shared.
        BaseWSProxy proxy = new BaseWSProxy();
        proxy.setEndpoint(url);
        proxy.setApplicationContext(appCtx);

        return proxy;
    }

    /**
     * Create a <code>WSProxy</code> instance, a <code>WSProxy</code> performs requests against
     * a remote web service. Support for using <code>WSProxy</code>s is used as part of the Capeconnect
     * framework.
     *
     * @param url               The service endpoint
     * @param appName           The name of the application
     * @param appDescriptorLoc  the application descriptor. If null then wsdlLocation must be specified
     * @param wsdlLoc           the wsdl location. If the application descriptor specifies a wsdl this
     *                          will overide that location
     * @throws ApplicationInitException  if the underlying ApplicationContext cannot be created
     * @return The WSProxy
     */
    public static WSProxy createSoapProxy(String url,
                                          String appName,
                                          URL appDescriptorLoc,
                                          URL wsdlLoc) throws ApplicationInitException {
        return createSoapProxy(url, appName, appDescriptorLoc, wsdlLoc, null);
    }

    /**
     * Create a <code>WSProxy</code> instance. A <code>WSProxy</code>
     * performs requests against a remote web service. Support for using <code>WSProxy</code>s is used as
     * part of the Capeconnect framework.
     *
     * @param url               The service endpoint
     * @param appName           The name of the application
     * @param appDescriptorLoc  the application descriptor. If null then wsdlLocation must be specified
     * @param wsdlLoc           the wsdl location. If the application descriptor specifies a wsdl this
     *                          will overide that location
     * @param service           the Service. This value may be null in which case the service will be
     *                          constructed from the specified wsdl location.
     * @throws ApplicationInitException  if the underlying ApplicationContext cannot be created
     * @return The WSProxy
     */
    public static WSProxy createSoapProxy(String url,
                                          String appName,
                                          URL appDescriptorLoc,
                                          URL wsdlLoc,
                                          Service service) throws ApplicationInitException {
        // Throws ApplicationInitException when both locations are null.
        ApplicationDescriptor appDesc = getApplicationDescriptor(appDescriptorLoc, wsdlLoc);

        URL baseURL = null;

        try {
            // Base comes from the descriptor location, else the WSDL location. On failure it stays
            // null and the next call falls back to the working directory.
            baseURL = NetUtils.getBaseForURL((appDescriptorLoc == null) ? wsdlLoc : appDescriptorLoc);
        } catch (MalformedURLException exp) {
            // If this doesn't work continue anyway as baseURl is not required in this case
            logger.warning(i18n.msg("wspf.error.no_base_url"));
        }

        return createSoapProxy(url, appName, appDesc, baseURL, service);
    }


    /**
     * Create a new Service instance using the <code>URL</code> to the wsdl specified in the
     * <code>ApplicationDescriptor</code>.
     * @param name     the name of the service
     * @param baseURL  <code>URL</code> used to resolve the wsdl location if it is relative
     * @param appDesc  <code>ApplicationDescriptor</code> for the application
     * @return  the new <code>Service</code> instance
     * @throws ApplicationInitException if the service cannot be created
     */
    private static Service createService(String name, URL baseURL, ApplicationDescriptor appDesc) throws ApplicationInitException {
        Service service = null;
        // Declared outside the try block so the error messages can name the location; it is null
        // if the failure came before it was read.
        String wsdlLocation = null;

        try {
            wsdlLocation = appDesc.getWsdl().getLocation();
            // A relative WSDL location is resolved against baseURL.
            URL location = NetUtils.getURL(baseURL, wsdlLocation);
            // The service QName has a local part only and no namespace.
            service = (Service) new ServiceImpl(new QName(name), location, appDesc);
        } catch (JAXRPCException exp) {
            throw new ApplicationInitException(i18n.msg("wspf.error.create_service", wsdlLocation, exp.getMessage()), exp);
        } catch (MalformedURLException exp) {
            throw new ApplicationInitException(i18n.msg("wspf.error.create_service", wsdlLocation, exp.getMessage()), exp);
        }

        return service;
    }

    /**
     * Return the ApplicationDescriptor  associated  with the descriptorURL. It is first looked  for
     * in a <code>Map</code> of ApplicationDescriptors; if it is not found it is loaded from the URL.
     * If descriptorURL is null a new descriptor pointing at wsdlURL is created.
     * @param descriptorURL the application descriptor location, may be null
     * @param wsdlURL the wsdl location, overrides the one in the descriptor if not null
     * @throws ApplicationInitException if neither location is given or the descriptor cannot be loaded
     */
    private static ApplicationDescriptor getApplicationDescriptor(URL descriptorURL, URL wsdlURL) throws ApplicationInitException {
        ApplicationDescriptor appDesc;

        // A synthesized descriptor holds only the WSDL location and is not cached.
        if (descriptorURL == null) {
            // If the there is no application descriptor there must be a location for the wsdl location
            if (wsdlURL == null) {
                throw new ApplicationInitException(i18n.msg("wspf.error.no_wsdl_location"));
            }

            appDesc = new ApplicationDescriptor();
            Wsdl wsdlElement = new Wsdl();
            wsdlElement.setLocation(wsdlURL.toExternalForm());
            appDesc.setWsdl(wsdlElement);
        } else {
            // A cached descriptor is used as it stands when no wsdlURL is given. Its WSDL location
            // is whatever the last override left.
            if (appDescriptors.containsKey(descriptorURL)) {
                appDesc = (ApplicationDescriptor) appDescriptors.get(descriptorURL);
            } else {
                appDesc = loadApplicationDescriptor(descriptorURL);
            }

            // Override the wsdl location if one was specified.
            if (wsdlURL != null) {
                // This changes the same instance already stored in appDescriptors, so the
                // override persists for later calls.
                appDesc.getWsdl().setLocation(wsdlURL.toExternalForm());
            }
        }

        return appDesc;
    }

    /**
     * Load the ApplicationDescriptor specified by the given <code>URL</code>.
     * @param appDescriptorLocation - URL for the Application descriptor
     * @return  loaded ApplicationDescriptor
     * @throws ApplicationInitException if the underlying ApplicationDescriptor could not be created
     */
    private static ApplicationDescriptor loadApplicationDescriptor(URL appDescriptorLocation) throws ApplicationInitException {
        ApplicationDescriptor appDesc;

        // The descriptor is read from the "ws-application" entry of the config store at that URL.
        try {
            // load the config from the given url
            ConfigStore appDescrStore = ConfigStore.getConfigStore(appDescriptorLocation);

            // Load Application Descriptor by reading the configStore at the given URL
            appDesc = (ApplicationDescriptor)
                    appDescrStore.getObject("ws-application", 
					    ApplicationDescriptor.class);
        } catch (ConfigStoreException exp) {
            throw new ApplicationInitException(i18n.msg("wspf.error.creating_application_descriptor", appDescriptorLocation), exp);
        }

        // Reached only on success, so a failed load is retried on the next call.
        appDescriptors.put(appDescriptorLocation, appDesc);

        return appDesc;
    }

    /**
     * Create an ApplicationContext for the specified parameters
     * @throws ApplicationInitException if the underlying ApplicationContext cannot be created
     */
    private static ApplicationContext getApplicationContext(String name, ApplicationDescriptor appDescriptor, Service service, URL url) throws ApplicationInitException {
        // Construct the context
        return appCtxBuilder.buildClientCtx(name, appDescriptor, url, service, ((ServiceImpl)service).getServiceInfo());
    }

    /**
     * Return the given base <code>URL</code>. If it is null the <code>URL</code> to the current directory
     * is returned
     * @return a <code>URL</code> representing the base.
     */
    private static URL getBaseURL(URL baseURL) {

        // Null becomes the URL of the working directory. If that fails, a warning is logged and
        // null is returned.
        if (baseURL == null) {
            try {
                baseURL = new File(".").toURL();
            } catch (MalformedURLException exp) {
                // If this doesn't work continue anyway as baseURl is not required in this case
                logger.warning(i18n.msg("wspf.error.no_base_url"));
            }
        }

        return baseURL;
    }

}
