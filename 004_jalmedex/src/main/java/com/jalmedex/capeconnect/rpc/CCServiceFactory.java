/*
 * Creates JAX-RPC services from a WSDL location and caches each one in a map keyed by service
 * name, so later requests for the same name get the same instance. The URL-taking createService
 * builds a ServiceImpl on a cache miss and stores it. The name-only overload, and a null URL, can
 * only return services already cached, failing with a ServiceException otherwise. Build failures
 * are logged and rethrown as a ServiceExceptionImpl carrying the cause.
 */
package com.jalmedex.capeconnect.rpc;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.ServiceExceptionImpl;

import java.net.URL;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * <tt>ServiceFactory</tt> implementation that creates <tt>ServiceImpl</tt>
 * instances from a WSDL location and caches them by service name.
 */
public class CCServiceFactory extends ServiceFactory {

    /**
     * The class object is resolved once through loadClass and cached in a static field shared by
     * both initializers, so the second initializer finds it already set.
     */
    private static final Logger logger = LogControl.getLogger(CCServiceFactory.ccServiceFactoryClass == null ? (CCServiceFactory.ccServiceFactoryClass = loadClass("com.jalmedex.capeconnect.rpc.CCServiceFactory")) : CCServiceFactory.ccServiceFactoryClass);
    private static final I18NHelper resources = I18NHelper.getInstance(CCServiceFactory.ccServiceFactoryClass == null ? (CCServiceFactory.ccServiceFactoryClass = loadClass("com.jalmedex.capeconnect.rpc.CCServiceFactory")) : CCServiceFactory.ccServiceFactoryClass);

    /**
     * Keys are service QNames and values the ServiceImpl built for them; no method here removes
     * entries.
     */
    private Map serviceMap = CollectionsFactory.createMap(11);

    private Definition def;
    private TypeMapping defaultTypeMapping;
    private URL baseURL;

    public CCServiceFactory() {
    }

    /**
     * @param aDefaultMapping <tt>TypeMapping</tt> implementation to use
     */
    public CCServiceFactory(TypeMapping aDefaultMapping) {
        this.defaultTypeMapping = aDefaultMapping;
    }

    public void setBaseURL(URL baseURL) {
        this.baseURL = baseURL;
    }

    public Service createService(QName serviceName) throws ServiceException {
        // Lookup only: nothing is built here, so a name never passed to the URL overload yields a
        // ServiceException.
        Service result = (Service) serviceMap.get(serviceName);
        if (result == null) {
            throw new ServiceException(resources.msg("svcfactory.error.service_would_not_load", serviceName));
        }
        return result;
    }

    public Definition getWSDLDefinition() {
        return def;
    }

    public Service createService(URL wsdlLocation, QName serviceName) throws ServiceException {

        if (logger.isDebugEnabled()) {
            logger.debug("Creating service " + serviceName + " from wsdl location=[" + wsdlLocation + "]");
        }

        // Without a WSDL location nothing can be built, so the cache-only lookup decides the
        // result.
        if (wsdlLocation == null) {
            return createService(serviceName);
        }

        // A cached service is returned even if wsdlLocation differs from the one it was first
        // built from.
        Service result = (Service) serviceMap.get(serviceName);
        if (result != null) {
            return result;
        }

        try {

            if (logger.isDebugEnabled()) {
                logger.debug("readWSDL: baseURL=[" + baseURL + "]" +
                    ", url=[" + wsdlLocation + "]");
            }

            result = new ServiceImpl(serviceName, wsdlLocation);
            // Stored only after the constructor succeeds, so a failed load leaves no entry and a
            // later call tries again.
            serviceMap.put(serviceName, result);

        } catch (Exception e) {
            String errorCauseMessage = e.getMessage();
            // A null or blank message is replaced by the exception's class name, e.g. a
            // NullPointerException without a message reports its class name.
            if (errorCauseMessage == null || errorCauseMessage.trim().length() == 0) {
                errorCauseMessage = e.getClass().getName();
            }

            String errorMsg = resources.msg("svcfactory.error.wsdl_load_error", wsdlLocation, errorCauseMessage);
            logger.error(errorMsg, e);
            throw new ServiceExceptionImpl(errorMsg, e);
        }

        return result;
    }


    // cached Class lookup used by the static initializers

    static Class ccServiceFactoryClass;

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked Error, so it can be raised from
     * static initializers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
