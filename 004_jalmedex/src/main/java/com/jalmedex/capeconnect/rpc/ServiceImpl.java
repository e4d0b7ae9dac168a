package com.jalmedex.capeconnect.rpc;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.ServiceInfoBuilder;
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
 * This is an implementation of the JAX-RPC specification's <tt>Service</tt>
 * interface, built from WSDL metadata.
 * <p>
 * In practice this class works as a way to build and configure <tt>DynSoapProxy</tt>s
 * based on the <tt>ServiceInfo</tt> metadata of the service.
 */
public class ServiceImpl implements Service
{

    /**
     * Both lines check the cached Class. Its static field is declared further down without an
     * initializer, so it is not reset after this assignment.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(ServiceImpl.serviceImplClass == null ? (ServiceImpl.serviceImplClass = loadClass("com.jalmedex.capeconnect.rpc.ServiceImpl")) : ServiceImpl.serviceImplClass);
    private static final Logger logger = LogControl.getLogger(ServiceImpl.serviceImplClass == null ? (ServiceImpl.serviceImplClass = loadClass("com.jalmedex.capeconnect.rpc.ServiceImpl")) : ServiceImpl.serviceImplClass);

    /**
     * This one shared set is handed out by getEncodingsUsed and init, so adding to it would change
     * every instance. Each of its two entries gets its own type mapping.
     */
    private static final Set    DEFAULT_BINDINGS = new HashSet();
    static
    {
        DEFAULT_BINDINGS.add("");
        DEFAULT_BINDINGS.add("http://schemas.xmlsoap.org/soap/encoding/");
    }


    private final URL wsdlLocation;
    private final QName serviceName;
    private final SchemaManager schemaManager;
    private final ServiceInfo serviceInfo;

    /**
     * Each instance has its own registry, which init fills with one mapping per encoding.
     */
    private TypeMappingRegistry mappingRegistry = new CCTypeMappingRegistry();
    private Map invocationHandlers = new HashMap(11);
    /**
     * Keyed by interface class. Each getPort(QName, Class) call replaces the entry, so
     * getPort(Class) returns the newest proxy.
     */
    private Map ports = new HashMap(11);

    /**
     * Create a <tt>ServiceImpl</tt> instance from a <tt>ServiceInfo</tt> object
     * and a <tt>SchemaManager</tt> capable of managing any XML Schema
     * references present in the information given in the <tt>ServiceInfo</tt>.
     *
     * @param info source of information about this ServiceImpl
     * @param schemaManager handle schemas
     */
    public ServiceImpl(ServiceInfo info, SchemaManager schemaManager)
    {
        // info must not be null. The name and WSDL location come from it, and init then runs with
        // the given schemaManager.
        this.serviceName = info.getName();
        this.serviceInfo = info;
        this.wsdlLocation = info.getWsdlLocation();
        this.schemaManager = schemaManager;
        init();
    }

    /**
     * Create a Service instance.
     *
     * @param serviceName name of the service
     * @param wsdlLocation URL from which client is to create its WSDL definition.
     *
     * @throws JAXRPCException If any error in the creation of the Service object occurs.
     */
    public ServiceImpl(QName serviceName, URL wsdlLocation) throws JAXRPCException
    {
        // Uses the read-only descriptor.
        this(serviceName, wsdlLocation, ApplicationDescriptor.READ_ONLY_DESCRIPTOR);
    }

    /**
     * Create a Service instance.
     *
     * @param serviceName name of the service
     * @param wsdlLocation URL from which client is to create its WSDL definition.
     *
     * @throws JAXRPCException If any error in the creation of the Service object occurs.
     */
    public ServiceImpl(QName serviceName, URL wsdlLocation, ApplicationDescriptor desc) throws JAXRPCException
    {
        // A null descriptor is treated the same as the two-argument constructor.
        if(desc == null)
        {
            desc = ApplicationDescriptor.READ_ONLY_DESCRIPTOR;
        }

        this.serviceName = serviceName;
        this.wsdlLocation = wsdlLocation;
        // A null name is rejected before any WSDL is read.
        if(serviceName == null)
        {
            throw new JAXRPCException(resources.msg("rpc.service.error.nullname"));
        }

        try
        {
            // One builder produces both the service metadata and the schema manager for this WSDL.
            // On MetaDataException, only its message is carried into the JAXRPCException.
            ServiceInfoBuilder serviceInfoBuilder = new ServiceInfoBuilder(wsdlLocation, desc.getWsdl());
            serviceInfo = serviceInfoBuilder.buildServiceInfo(serviceName);
            schemaManager = serviceInfoBuilder.getSchemaManager();
        } catch (MetaDataException exp) {
            throw new JAXRPCException(resources.msg("rpc.service.error.serviceinfo", serviceName, exp.getMessage()));
        }

        // Runs last because init needs serviceInfo and schemaManager to be set.
        init();
    }


    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Call createCall() throws ServiceException {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Call createCall(QName portName) throws ServiceException {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Call createCall(QName portName, QName operationName) throws ServiceException {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Call createCall(QName portName, String encodingStyle) throws ServiceException {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Call[] getCalls(QName portName) throws ServiceException {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.call.notsupp"));
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public HandlerRegistry getHandlerRegistry() {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.handlerreg.notsupp"));
    }

    /**
     * Returns the proxy previously created for the specified service endpoint interface.
     *
     * @param portInterface An interface associated with a proxy instance of this service
     *
     * @return the previously created dynamic proxy for the interface.
     *
     * @throws javax.xml.rpc.ServiceException
     *              If no proxy has been created for the interface.
     */
    public Remote getPort(Class portInterface) throws ServiceException {
        // Only returns proxies created by getPort(QName, Class) on this same instance.
        if(this.ports.containsKey(portInterface)) {
            return (Remote) this.ports.get(portInterface);
        }
        throw new ServiceException("No port for class");
    }

    /**
     * Creates a dynamic instance of the specified service endpoint interface.
     *
     * @param portName  The qualified name of the desired port.
     * @param portInterface An interface to associate with a proxy instance of this service
     *
     * @return
     *          The instance implements the
     *           specified service endpoint interface.
     *
     * @throws javax.xml.rpc.ServiceException
     *              If any error in the creation of the proxy instance occurs.
     */
    public Remote getPort(QName portName, Class portInterface) throws ServiceException {
        // The proxy implements the caller's interface plus DynSoapProxy, WSProxy and Stub. The
        // Stub casts below depend on Stub being in this list.
        Class[] interfaces = new Class[] { portInterface,
            dynSoapProxyClass == null ? ( dynSoapProxyClass = loadClass("com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy")): dynSoapProxyClass,
            wsProxyClass== null ? ( wsProxyClass = loadClass("com.jalmedex.capeconnect.soap.proxy.WSProxy")): wsProxyClass,
            stubClass == null ? ( stubClass = loadClass("javax.xml.rpc.Stub")): stubClass
            };

        // The properties set below pass this service and the WSDL location to the proxy. A null
        // wsdlLocation makes that step throw NullPointerException.
        Remote proxy = null;

        try
        {
            // A handler already held for this interface is reused; otherwise the factory makes
            // one. An InstantiationException becomes a ServiceException that keeps only its
            // message.
            InvocationHandler handler = invocationHandlers.containsKey(portInterface) ? (InvocationHandler) invocationHandlers.get(portInterface) : ServiceInvocationHandlerFactory.create(portInterface);
            // The interface's class loader must be able to see all four interfaces, or Proxy
            // throws IllegalArgumentException.
            proxy = (Remote) Proxy.newProxyInstance(portInterface.getClassLoader(), interfaces, handler);
        }
        catch (InstantiationException exp) {
            throw new ServiceException(exp.getMessage());
        }

        ((Stub)proxy)._setProperty("com.jalmedex.rpc.service", this);
        ((Stub)proxy)._setProperty("wsdl.alternative.location.url", this.wsdlLocation.toExternalForm());

        // Every call builds a new proxy and overwrites the one stored earlier for this interface.
        this.ports.put(portInterface, proxy);
        return proxy;

    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Iterator getPorts() throws ServiceException {
        throw new UnsupportedOperationException(resources.msg("rpc.service.error.getports.notsupp"));
    }

    /**
     * Gets the name of this service.
     * @return The name of this service.
     */
    public QName getServiceName() {
        return this.serviceName;
    }

    /**
     * Returns an instance of the JAX-RPC runtime's type mapping registry.
     * @return TypeMappingRegistry  the registry instance
     */
    public TypeMappingRegistry getTypeMappingRegistry() {
        return mappingRegistry;
    }

    /**
     * Gets the location of the WSDL document for this service.
     * @return The URL for the location of the WSDL document for this service.
     */
    public URL getWSDLDocumentLocation() {
        return this.wsdlLocation;
    }

    /**
     * This is an extension to the JAX-RPC standard.  This
     * gives access to the metadata about the schemas referenced by this
     * service's port (and 'binding') definitions.
     *
     * @return object providing schema metadata (XML Schema objects)
     */
    public SchemaManager getSchemaManager() {
        return this.schemaManager;
    }

    /**
     * Sets up the type mappings for the encodings used by this service.
     * If the service metadata lists no bindings, the default encodings
     * are used; if no encodings are found, a JAXRPCException is thrown.
     */
    public void init() throws JAXRPCException {
        // With no bindings the default set is used. Otherwise getEncodingsUsed decides, and it
        // also returns the defaults, so both paths give the same two encodings.
        int _bindingCount = this.serviceInfo.getBindingCount();

        // initialize bindings and mappings
        Set encodings = _bindingCount < 1 ? DEFAULT_BINDINGS : getEncodingsUsed(this.serviceInfo.getPorts());

        if(encodings.size() > 0) {
            createTypeMappings(encodings);
        } else {
            throw new JAXRPCExceptionImpl(resources.msg("rpc.service.error.encoding"));
        }
    }

    /**
     * Gets the set of encoding styles used by this service.
     * Currently always returns the default encodings.
     *
     * @return The set of encoding styles used by this service.
     */
    Set getEncodingsUsed(Iterator portInfo) {
        // Returns the shared static set itself, not a copy, and ignores portInfo. Callers must not
        // modify it.
        Set encodings = DEFAULT_BINDINGS;
        return encodings;
    }

    /**
     * Creates a TypeMapping object for the given Set of encodings, which it
     * then adds to it's TypeMappingRegistry under the URI value of each
     * encoding handled.
     */
    void createTypeMappings(Set encodings) throws JAXRPCException {
        try {
            // add the mappings to the mapping registry for each encoding
            Iterator iter = encodings.iterator();

            while(iter.hasNext()) {
                String encoding = (String) iter.next();

                // An encoding with no binding is only logged as a warning. A mapping is still
                // created and registered for it, with a null binding.
                CCTypeMappingBinding binding = CCTypeMappingBindingFactory.getBinding(encoding, this.schemaManager, null);
                if(binding == null) {
                    logger.warning(resources.msg("rpc.service.error.encoding.notsupp", encoding, this.wsdlLocation));
                }
                // Creates one mapping per encoding, registered under that encoding string and
                // supporting only that encoding. If the cast fails, the generic catch below
                // handles it.
                CCTypeMapping typeMapping = (CCTypeMapping) this.mappingRegistry.createTypeMapping();
                typeMapping.setBinding(binding);
                typeMapping.setSupportedEncodings(new String[] {encoding});
                this.mappingRegistry.register(encoding, typeMapping);
            }
        } catch (JAXRPCException e) { //pass along JAXRPCException
            // A JAXRPCException passes through unwrapped. Any other exception is wrapped, with the
            // whole encoding set in the message.
            throw e;
        } catch (Exception e) {
            if (logger.isDebugEnabled())
                logger.debug("failed creating type mappings for encodings " + encodings, e);
            throw new JAXRPCExceptionImpl(resources.msg("rpc.service.error.mapping", encodings, e.getMessage()), e);
        }
    }

    /**
     * <p>Extension: providing access to service metadata information (via WSDL).</p>
     *
     * @return service metadata
     */
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }


    // cached Class lookups used by the static initializers and getPort

    static Class serviceImplClass;
    static Class dynSoapProxyClass;
    static Class wsProxyClass;
    static Class stubClass;

    /**
     * Turns the checked exception into an Error so this can be used in static initializers and in
     * getPort.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
