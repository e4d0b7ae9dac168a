package com.jalmedex.capeconnect.rpc;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.ServiceExceptionImpl;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

/**
 * Implementation of the JAX-RPC ServiceFactory.
 * <p/>
 * The main purpose of this class is to create and return instances of {@link
 * ServiceImpl}.  Each of the {@link ServiceImpl} instances created using this
 * factory is cached by its service name, such that a further call to this
 * factory for the same service name returns a reference to that instance.
 */
public class CCServiceFactory extends ServiceFactory {
  private static final Logger logger =
      LogControl.getLogger(CCServiceFactory.class);

  private static final I18NHelper resources =
      I18NHelper.getInstance(CCServiceFactory.class);

  /**
   * Cache of services keyed by service QName. The shown code only adds entries and never removes
   * them.
   */
  private Map serviceMap = CollectionsFactory.createMap(11);
  private URL baseURL;

  /**
   * Set the baseURL, which is logged when a service's WSDL is read.
   */
  public void setBaseURL(URL baseURL) {
    this.baseURL = baseURL;
  }

  /**
   * Return the previously created service with the specified name
   *
   * @param serviceName The service name
   * @return The service instance
   * @throws ServiceException If no service with that name has been created
   */
  public Service createService(QName serviceName) throws ServiceException {
    // Only returns services that an earlier call with a WSDL location has built and cached.
    Service result = (Service)serviceMap.get(serviceName);
    if (result == null) {
      throw new ServiceException(resources.msg("svcfactory.error.service_would_not_load", serviceName));
    }
    return result;
  }

  /**
   * Create a service with the specified name at the specified wsdl's location
   *
   * @param wsdlLocation The service wsdl's location
   * @param serviceName The service name
   * @return The service instance
   * @throws ServiceException If there is a problem creating the service
   */
  public Service createService(URL wsdlLocation, QName serviceName) throws ServiceException {
    if (logger.isDebugEnabled())
      logger.debug("Creating service " + serviceName + " from wsdl location=[" + wsdlLocation + "]");

    // without a wsdl location only an already created service can be returned
    if (wsdlLocation == null) {
      return createService(serviceName);
    }

    // A cache hit wins even if the WSDL location differs from the one the cached service was built
    // from.
    Service result = (Service)serviceMap.get(serviceName);
    if (result != null) {
      return result;
    }

    try {
      if (logger.isDebugEnabled())
        logger.debug("readWSDL: baseURL=[" + baseURL + "]" +
	             ", url=[" + wsdlLocation + "]");

      // The service is cached only after construction succeeds, so a failed load is not cached and
      // a later call reads the WSDL again.
      result =  new ServiceImpl(serviceName, wsdlLocation);
      serviceMap.put(serviceName, result);
      return result;

    } catch (Exception e) {
      String errorCauseMessage = e.getMessage();
      // Uses the exception class name when there is no usable message, so the reported cause is
      // never blank.
      if ((errorCauseMessage == null) || (errorCauseMessage.trim().length() == 0)) {
        errorCauseMessage = e.getClass().getName();
      }

      String errorMsg = resources.msg("svcfactory.error.wsdl_load_error", wsdlLocation, errorCauseMessage);
      logger.error(errorMsg, e);
      throw new ServiceExceptionImpl(errorMsg, e);
    }
  }

  /**
   * Same as {@link #createService(URL, QName)}; the properties are not used.
   */
  public Service loadService(URL wsdlLocation, QName serviceName, Properties properties) throws ServiceException {
    return createService(wsdlLocation, serviceName);
  }

  /**
   * Generated service interfaces are not supported: services are built from their WSDL only.
   */
  public Service loadService(Class serviceInterface) throws ServiceException {
    throw new ServiceException(resources.msg("svcfactory.error.service_interface_unsupported", serviceInterface));
  }

  /**
   * Generated service interfaces are not supported: services are built from their WSDL only.
   */
  public Service loadService(URL wsdlLocation, Class serviceInterface, Properties properties) throws ServiceException {
    throw new ServiceException(resources.msg("svcfactory.error.service_interface_unsupported", serviceInterface));
  }

}
