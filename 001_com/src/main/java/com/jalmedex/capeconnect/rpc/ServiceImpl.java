package com.jalmedex.capeconnect.rpc;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.ServiceInfoBuilder;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.soap.proxy.dynamic.ServiceInvocationHandlerFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * Default implementation of {@link Service}.  Instances are normally created
 * via {@link CCServiceFactory}.
 * <p/>
 * ServiceImpl holds the {@link ServiceInfo} built from the service's WSDL and
 * a {@link TypeMappingRegistry} used for serializing java objects into XML or
 * vice versa from XML into objects. {@link #getPort(QName, Class)} returns a
 * dynamic proxy for a user to call operations on this service.
 * <p/>
 * {@link ServiceImpl} does not support {@link Call} objects, the {@link
 * javax.xml.rpc.handler.HandlerRegistry} or iterating its ports.
 */
public class ServiceImpl implements Service {

  /**
   * static logger
   */
  private static final Logger logger =
      LogControl.getLogger(ServiceImpl.class);
  private static final I18NHelper resources =
      I18NHelper.getInstance(ServiceImpl.class);
  /**
   * Shared static set. getEncodingsUsed returns this same instance, so callers must not modify the
   * returned set.
   */
  private static final Set DEFAULT_BINDINGS = new HashSet();

  static {
    DEFAULT_BINDINGS.add("");
    DEFAULT_BINDINGS.add("http://schemas.xmlsoap.org/soap/encoding/");
  }

  private final URL wsdlLocation;
  private final QName serviceName;
  private final SchemaManager schemaManager;
  private final ServiceInfo serviceInfo;

  /**
   * The Type Mapping Registry holding a type mapping for each encoding used
   * by this Service.
   */
  private TypeMappingRegistry mappingRegistry = new CCTypeMappingRegistry();

  /**
   * Invocation handlers keyed by service interface.
   */
  private Map invocationHandlers = new HashMap(11);

  /**
   * Proxies created by getPort(QName, Class), keyed by service interface only. getPort(Class)
   * reads this map.
   */
  private Map ports = new HashMap(11);

  /**
   * Constructor for {@link ServiceImpl} from already built service
   * information.
   *
   * @param info          the service information
   * @param schemaManager the schema manager for the service's types
   */
  public ServiceImpl(ServiceInfo info, SchemaManager schemaManager) {
    // info must not be null. Its wsdl location is later dereferenced in getPort(QName, Class).
    this.serviceName = info.getName();
    this.serviceInfo = info;
    this.wsdlLocation = info.getWsdlLocation();
    this.schemaManager = schemaManager;
    init();
  }

  public ServiceImpl(javax.xml.namespace.QName serviceName, java.net.URL wsdlLocation) throws javax.xml.rpc.JAXRPCException {
    this(serviceName, wsdlLocation, ApplicationDescriptor.READ_ONLY_DESCRIPTOR);
  }

  public ServiceImpl(javax.xml.namespace.QName serviceName, java.net.URL wsdlLocation, ApplicationDescriptor desc)
      throws javax.xml.rpc.JAXRPCException {
    // A null descriptor falls back to the read-only one instead of failing.
    if (desc == null) {
      desc = ApplicationDescriptor.READ_ONLY_DESCRIPTOR;
    }
    this.serviceName = serviceName;
    this.wsdlLocation = wsdlLocation;
    // A null name is rejected before any WSDL is read.
    if (serviceName == null) {
      throw new JAXRPCException(resources.msg("rpc.service.error.nullname"));
    }

    try {
      ServiceInfoBuilder serviceInfoBuilder = new ServiceInfoBuilder(wsdlLocation, desc.getWsdl());
      this.serviceInfo = serviceInfoBuilder.buildServiceInfo(serviceName);
      this.schemaManager = serviceInfoBuilder.getSchemaManager();
    } catch (MetaDataException exp) {
      // Only MetaDataException is wrapped here. Runtime exceptions from building propagate
      // unchanged.
      throw new JAXRPCException(resources.msg("rpc.service.error.serviceinfo", serviceName, exp.getMessage()), exp);
    }
    // Must run after serviceInfo and schemaManager are set, because init reads serviceInfo and
    // createTypeMappings uses schemaManager.
    init();
  }

  public Call createCall()
      throws ServiceException {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
  }

  public Call createCall(QName portName)
      throws ServiceException {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
  }

  public Call createCall(QName portName, QName operationName) throws ServiceException {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
  }

  public Call createCall(QName portName, String operationName) throws ServiceException {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
  }

  public Call[] getCalls(QName portName) throws ServiceException {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
  }

  public HandlerRegistry getHandlerRegistry() {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.handlerreg.notsupp"));
  }

  public java.rmi.Remote getPort(Class serviceInterface) throws ServiceException {
    // Succeeds only for an interface already passed to getPort(QName, Class). Otherwise a
    // ServiceException is thrown.
    if (ports.containsKey(serviceInterface)) return (java.rmi.Remote) ports.get(serviceInterface);
    throw new ServiceException("No port for class");
  }

  /**
   * Uses the dynamic proxy mechanism to generate a proxy class to be used by
   * the user to call operations on this service, implementing the
   * serviceInterface passed in as parameter.
   * <p/>
   * <P>The stub returned by this method also implements the {@link com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy},
   * {@link com.jalmedex.capeconnect.soap.proxy.WSProxy}, and
   * {@link javax.xml.rpc.Stub} interfaces.
   * <p/>
   * A user can cast this stub to the <code>serviceInterface</code> or to any
   * of the 3 interfaces specified above. The created proxy is remembered and
   * returned by {@link #getPort(Class)}.
   *
   * @param portName           qualified name for the port
   * @param serviceInterface   The interface being used for this service
   * @return The proxy object for calling the operations
   * @throws ServiceException if the invocation handler cannot be created
   */
  public java.rmi.Remote getPort(javax.xml.namespace.QName portName, java.lang.Class serviceInterface)
      throws javax.xml.rpc.ServiceException {
    // Stub must stay in this list, because the _setProperty calls below cast the proxy to Stub.
    Class[] interfaces = new Class[]{
      serviceInterface,
      DynSoapProxy.class,
      WSProxy.class,
      Stub.class
    };

    Remote proxy = null;
    InvocationHandler handler = null;
    try {
      // A handler registered for the interface is reused. Otherwise every call creates a new
      // handler.
      handler = (invocationHandlers.containsKey(serviceInterface))
          ? (InvocationHandler) invocationHandlers.get(serviceInterface) : ServiceInvocationHandlerFactory.create();
      // The service interface's class loader must also see the three other interfaces, or
      // Proxy.newProxyInstance throws IllegalArgumentException.
      proxy = (Remote) Proxy.newProxyInstance(serviceInterface.getClassLoader(), interfaces, handler);
    } catch (InstantiationException exp) {
      throw new ServiceException(exp.getMessage());
    }
    ((Stub) proxy)._setProperty("com.jalmedex.rpc.service", this);
    ((Stub) proxy)._setProperty("wsdl.alternative.location.url", this.wsdlLocation.toExternalForm());
    // A later call for the same interface replaces the proxy stored here.
    ports.put(serviceInterface, proxy);
    return proxy;
  }

  public Iterator getPorts() throws ServiceException {
    throw new UnsupportedOperationException(resources.msg("rpc.service.error.getports.notsupp"));
  }

  public QName getServiceName() {
    return serviceName;
  }

  public TypeMappingRegistry getTypeMappingRegistry() {
    return mappingRegistry;
  }

  public URL getWSDLDocumentLocation() {
    return wsdlLocation;
  }

  public SchemaManager getSchemaManager() {
    return this.schemaManager;
  }

  /**
   * Determines the encodings used by this service and creates and registers
   * a type mapping for each of them with this service's
   * {@link TypeMappingRegistry}.
   *
   * @throws JAXRPCException if no encoding is found or a type mapping cannot
   *                         be created
   */
  public void init() throws javax.xml.rpc.JAXRPCException {
    // services without bindings use the default encodings
    int bindingCount = serviceInfo.getBindingCount();
    // A service with no bindings falls back to the default encodings.
    Set encodings = (bindingCount < 1 ?
        DEFAULT_BINDINGS :
        getEncodingsUsed(serviceInfo.getPorts())
    );
    // An empty encoding set is treated as an error rather than leaving the registry without
    // mappings.
    if (encodings.size() > 0) {
      createTypeMappings(encodings);
    } else {
      throw new JAXRPCExceptionImpl(resources.msg("rpc.service.error.encoding"));
    }
  }

  /**
   * Obtains the set of encodings used for a particular service
   *
   * @param portInfo the service's ports
   * @return the encodings used
   */
  Set getEncodingsUsed(Iterator portInfo) {
    // placeholder: the ports are not inspected, the default encodings are always used
    return DEFAULT_BINDINGS;
  }

  /**
   * Creates a type mapping for each of the given encodings and registers it
   * with the type mapping registry.
   *
   * @param encodings the encodings to create type mappings for
   * @throws JAXRPCException if a type mapping cannot be created
   */
  void createTypeMappings(Set encodings) throws JAXRPCException {
    try {
      for (Iterator iter = encodings.iterator(); iter.hasNext();) {
        String encoding = (String) iter.next();
        // A missing binding is only logged. The type mapping below is still created and registered
        // with a null binding.
        CCTypeMappingBinding binding = CCTypeMappingBindingFactory.getBinding(encoding, schemaManager, null);
        if (binding == null) {
          logger.warning(resources.msg("rpc.service.error.encoding.notsupp", encoding, this.wsdlLocation));
        }

        CCTypeMapping typeMapping = (CCTypeMapping) mappingRegistry.createTypeMapping();
        typeMapping.setBinding(binding);
        typeMapping.setSupportedEncodings(new String[]{encoding});
        // Each mapping is registered under its encoding string, one encoding per mapping.
        mappingRegistry.register(encoding, typeMapping);
      }

    } catch (JAXRPCException e) {
      // Rethrows JAXRPCException unchanged so it is not wrapped twice. Any other exception is
      // wrapped with the full encoding set in the message.
      throw e;
    } catch (Exception e) {
      if (logger.isDebugEnabled())
        logger.debug("failed creating type mappings for encodings " + encodings, e);
      throw new JAXRPCExceptionImpl(resources.msg("rpc.service.error.mapping", encodings, e.getMessage()), e);
    }
  }

  /**
   * Returns the service information of this service.
   */
  public ServiceInfo getServiceInfo() {
    return serviceInfo;
  }

}
