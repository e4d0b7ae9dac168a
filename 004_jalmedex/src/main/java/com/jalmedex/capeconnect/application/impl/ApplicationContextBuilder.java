package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.DeploymentDescriptor;
import com.jalmedex.capeconnect.application.config.SerializationConfig;
import com.jalmedex.capeconnect.application.config.TypeMappingConfig;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializerFactory;
import com.jalmedex.serialization.CCSerializerFactory;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Builds application context objects for the different types of application contexts.
 * 
 * @see ApplicationContext
 */
public class ApplicationContextBuilder
{
    /** Lazily resolved class references. */
    static Class applicationContextBuilderClass;    
    static Class applicationDescriptorClass;    

    /** Logger */
    private static final Logger logger = LogControl.getLogger(applicationContextBuilderClass == null ? (applicationContextBuilderClass = classForName("com.jalmedex.capeconnect.application.impl.ApplicationContextBuilder")) : applicationContextBuilderClass);

    /** Used to internationalise messages */
    private static final I18NHelper resources = I18NHelper.getInstance(applicationContextBuilderClass == null ? (applicationContextBuilderClass = classForName("com.jalmedex.capeconnect.application.impl.ApplicationContextBuilder")) : applicationContextBuilderClass);
    

    /**
     * Create an application context object with all the metadata and state reuired for running
     * the client side.
     * <p>
     * NOTE: this is for operation when running on the client side without a configuration store.
     * When running in a server environment, this is undefined.
     * 
     * @param service The Service instance that is the base of the proxy being used. Cannot be null;
     * @param serviceInfo The metadata information for the adapter/service. Cannot be null;
     * @return The new client side aplication context object.
     * @throws ApplicationInitException Thrown if thete is a problem building the application context.
     */
    public ApplicationContext buildClientCtx(Service service, ServiceInfo serviceInfo)
        throws ApplicationInitException
    {
        // Stays null when the WSDL location yields no base URL; ApplicationContextImpl then uses
        // the current working directory as the base.
        URL baseURL = null;
        try {
            baseURL = NetUtils.getBaseForURL(service.getWSDLDocumentLocation());
        } catch (MalformedURLException exp) {
            // ignore.
        }

        // Uses the working-directory or classpath client descriptor when one can be read,
        // otherwise ApplicationDescriptor.READ_ONLY_DESCRIPTOR.
        ApplicationDescriptor appDescriptor = getClientApplicationDescriptor();

        // The local part of the service QName becomes the application name.
        ApplicationContextImpl ctx = 
            new ApplicationContextImpl(service.getServiceName().getLocalPart(), appDescriptor, baseURL);
        ctx.setService(service);
        ctx.setServiceInfo(serviceInfo);

        // A fresh mapping filled from the descriptor's serialization mappings; operations below
        // resolve their XML types through it.
        TypeMapping typeMapping = new CCTypeMapping();
        addTypeMappingsToRegistry(service.getServiceName(), appDescriptor, typeMapping);
        // Makes this mapping the delegate of every CCTypeMapping in the service's registry.
        registerTypeMapping(service, typeMapping);

        // The descriptor overload binds every binding of every port and does not require WSDL
        // target mappings.
        bindWsdlToSerialization(appDescriptor, serviceInfo, typeMapping);

        return ctx;
    }

    /**
     * Create an application context object with all the metadata and state reuired for running
     * the client side. This is used when there is a configuration store that provides the state
     * for the applicatin. These are used in browser adapter contexts.
     * 
     * @param anAppname The name of the applicatin.
     * @param appDescriptor The application descriptor object that contains the application
     *          configuration information. Cannot be null;
     * @param baseURL The base URL for any files that need to be located remotely or locally.
     *          For exampl, if the WSDL is located at "http://../foo.com/hello.wsdl" then this
     *          is the same base URL, i.e. "http://../foo.com/" that can be used to locate files
     *          using url for demos etcc.
     * @param service The Service instance that is the base of the proxy being used. Cannot be null;
     * @param serviceInfo The metadata information for the adapter/service. Cannot be null;
     * @return The new application context object for a browser client side test endpoint.
     * @throws ApplicationInitException Thrown if thete is a problem building the application
     *          context.
     */
    public ApplicationContext buildClientCtx(String anAppname, ApplicationDescriptor appDescriptor, URL baseURL,
        Service service, ServiceInfo serviceInfo)
        throws ApplicationInitException
    {
        // Service and service info must be set before initSerialization, because registering type
        // mappings reads getServiceInfo().getName() from the context.
        ApplicationContextImpl ctx = new ApplicationContextImpl(anAppname, appDescriptor, baseURL);
        ctx.setService(service);
        ctx.setServiceInfo(serviceInfo);

        // TODO: should have two distinct methods for client and server init.
        TypeMapping typeMapping = initSerialization(ctx);
        // Makes this mapping the delegate of every CCTypeMapping in the service's registry.
        registerTypeMapping(service, typeMapping);
        // Registers the descriptor's serialization mappings into the same mapping again, resolving
        // classes with this class's loader rather than the context's loader.
        addTypeMappingsToRegistry(service.getServiceName(), appDescriptor, typeMapping);
        // The descriptor overload does not fail on absent target mappings, unlike the server path.
        bindWsdlToSerialization(appDescriptor, serviceInfo, typeMapping);

        return ctx;
    }

    /**
     * Create an application context object with all the metadata and state reuired for running
     * on the server side.
     * 
     * @param aName The name to give the application. This is resolved via
     *          the ApplicationServerDeploymentDescr.getApplicationName rule.
     * @param aApplicationDescr The application descriptor object that contains the
     *         application configuration information. Cannot be null;
     * @param aDeploymentDescr The application server deployment descriptor information.
     *          Cannot be null;
     * @param aBaseDir The base directory for any files that need to be located remotely
     *          or locally. Cannot be null.
     * @param theJavaLibraries All the java libraries associated with the application.
     *          This can be zero length but cannot be null.
     * @param aProviderFactory The target provider factory to use.
     * @param aRegistry The module registry to use.
     * @param service The Service instance that is the base of the proxy being used. Cannot be null;
     * @param info The metadata information for the adapterl/service. Cannot be null;
     * @return The new application context object for a server side test endpoint.
     * @throws ApplicationInitException Thrown if thete is a problem building the
     *          application context.
     */
    public ServerApplicationContext buildServerCtx(String aName,
        ApplicationDescriptor aApplicationDescr, 
        DeploymentDescriptor aDeploymentDescr, 
        File aBaseDir, 
        URL[] theJavaLibraries,
        TargetProviderFactory aProviderFactory,
        ModuleRegistry aRegistry, 
        Service service, 
        ServiceInfo info)
        throws ApplicationInitException
    {
        try {
            // A MalformedURLException here is reported as appctxbuilder.error.baseurl with the
            // application name.
            URL baseURL = aBaseDir.toURL();
            ServerApplicationContextImpl _result = new ServerApplicationContextImpl(aName, aApplicationDescr, aDeploymentDescr, baseURL, 
                theJavaLibraries, aProviderFactory, aRegistry);
            // Set before initServerSerialization, which reads the service info name and target
            // mappings from the context.
            _result.setService(service);
            _result.setServiceInfo(info);
            // Operations are bound to Java before the adapter is initialised, so the adapter sees
            // the finished metadata.
            initServerSerialization(_result, service, info);
            _result.getAdapter().init(_result);
            return _result;
        } catch (MalformedURLException e) {
            throw new ApplicationInitException(
                resources.msg("appctxbuilder.error.baseurl", aName), e);
        }
    }

    private void initServerSerialization(ServerApplicationContext anAppCtxx, Service service, ServiceInfo info)
        throws ApplicationInitException
    {
        // The only caller passes a ServerApplicationContextImpl, so this cast holds.
        ServerApplicationContextImpl anAppCtx = (ServerApplicationContextImpl)anAppCtxx;

        TypeMapping defaultTypeMapping = initSerialization(anAppCtx);
        registerTypeMapping(service, defaultTypeMapping);
        // The context overload throws ApplicationInitException if the descriptor has no WSDL
        // target mappings.
        bindWsdlToSerialization(anAppCtx, info, defaultTypeMapping);
    }

    private TypeMapping initSerialization(ApplicationContext anAppCtx)
        throws ApplicationInitException
    {
        try {
            ApplicationDescriptor appDesc = anAppCtx.getApplicationDescr();
            SerializationConfig serialConfig = appDesc.getSerializationConfig();

            TypeMapping _defaultTypeMapping = new CCTypeMapping();

            // Provider factory mappings are registered before the application's own serialization
            // mappings.
            if (anAppCtx instanceof ServerApplicationContext) {
                TypeMappingConfigList[] _targetMappingsArray = 
                    ((ServerApplicationContext)anAppCtx).getTargetProviderFactory().getTypeMappings();

                addTypeMappingsToRegistry(anAppCtx, _defaultTypeMapping, _targetMappingsArray); 
            }

            TypeMappingConfigList[] _serCfgMappingsArray = serialConfig.getMappings();

            addTypeMappingsToRegistry(anAppCtx, _defaultTypeMapping, _serCfgMappingsArray); 

            return _defaultTypeMapping;
        } catch (Exception e) {
            // Every failure, runtime ones included, is wrapped with the application name and the
            // cause message.
            throw new ApplicationInitException(
                resources.msg("appctxbuilder.error.serialization.init", anAppCtx.getApplicationName(), e.getMessage()), e);
        }
    }

    private JavaHoldersMap createJavaHoldersMap(ApplicationContext applicationContext)
        throws ApplicationInitException
    {
        // Non-server contexts have no target provider, so no target mappings take part.
        TypeMappingConfigList[] _targetMappingsArray = SerializationConfig.EMPTY;
        if (applicationContext instanceof ServerApplicationContext) {
            _targetMappingsArray = 
                ((ServerApplicationContext)applicationContext).getTargetProviderFactory().getTypeMappings();
        }

        TypeMappingConfigList[] _serCfgMappingsArray = 
            applicationContext.getApplicationDescr().getSerializationConfig().getMappings();
        
        QName serviceName = applicationContext.getServiceInfo().getName();

        return createJavaHoldersMap(XmlUtils.qnameToString(serviceName),
            applicationContext.getClassLoader(), _targetMappingsArray, _serCfgMappingsArray);
    }

    private JavaHoldersMap createJavaHoldersMap(QName serviceName, ApplicationDescriptor applicationDescriptor)
        throws ApplicationInitException
    {
        TypeMappingConfigList[] _serCfgMappingsArray = applicationDescriptor.getSerializationConfig().getMappings();

        // A null mapping array is treated as an empty one.
        if (_serCfgMappingsArray == null) { // maybe target mappings is missing.
            _serCfgMappingsArray = SerializationConfig.EMPTY;
        }

        return createJavaHoldersMap(XmlUtils.qnameToString(serviceName),
            ClassUtils.getClassLoader(this), SerializationConfig.EMPTY, _serCfgMappingsArray);
    }

    private JavaHoldersMap createJavaHoldersMap(String serviceName, ClassLoader cloader, 
        TypeMappingConfigList[] targetMappings, 
        TypeMappingConfigList[] serializationMappings)
        throws ApplicationInitException
    {
        try {
            // Only ClassNotFoundException is wrapped; other exceptions from the constructor
            // propagate unchanged.
            return new JavaHoldersMapImpl(cloader, targetMappings, serializationMappings);
        } catch (ClassNotFoundException exp) {
            throw new ApplicationInitException(resources.msg("appctxbuilder.error.holder_map_initialization", serviceName, exp));
        }
    }

    private void addTypeMappingsToRegistry(ApplicationContext applicationContext, TypeMapping typeMapping,
        TypeMappingConfigList[] aMappingsArray)
    {
        addTypeMappingsToRegistry(applicationContext.getServiceInfo().getName(), 
            applicationContext.getApplicationDescr(), applicationContext.getClassLoader(), 
            typeMapping, aMappingsArray);
    }

    private void addTypeMappingsToRegistry(QName serviceName, ApplicationDescriptor appDescriptor,
        TypeMapping typeMapping)
    {
        SerializationConfig serialConfig = appDescriptor.getSerializationConfig();
        TypeMappingConfigList[] aMappingsArray = serialConfig.getMappings();

        addTypeMappingsToRegistry(serviceName, appDescriptor, ClassUtils.getClassLoader(this), 
            typeMapping, aMappingsArray);
    }

    /**
     * adds the static type mappings specified in aMappingsArray to the
     * typemapping registry for this service
     */
    private void addTypeMappingsToRegistry(QName serviceName, ApplicationDescriptor appDescriptor,
        ClassLoader cl, TypeMapping typeMapping, TypeMappingConfigList[] aMappingsArray)
    {

        // A null array is a no-op; null lists, null mapping arrays and null entries below are
        // skipped.
        if (aMappingsArray == null) {
            return;
        }

        for (int i = 0; i < aMappingsArray.length; i++) {

            TypeMappingConfigList mappings = aMappingsArray[i];

            if (mappings == null)
                continue;

            TypeMappingConfig[] typeMappings = mappings.getMapping();

            if (typeMappings == null)
                continue;

            // The list's namespace is shared by every schema type in it.
            String namespaceUri = mappings.getNsUri();

            for (int t = 0; t < typeMappings.length; t++) {

                TypeMappingConfig mapping = typeMappings[t];

                if (mapping == null)
                    continue;

                String javaType = mapping.getJavaType();
                String schemaType = mapping.getSchemaType();

                // Mappings lacking a Java type or a schema type are skipped without a warning.
                if (StringUtils.isNullOrEmpty(javaType, true) || StringUtils.isNullOrEmpty(schemaType, true)) {
                    // skip invalid mappings
                    continue;
                }

                String serializerFactoryName = mapping.getSerializerFactory();
                String deserializerFactoryName = mapping.getDeserializerFactory();

                QName schemaTypeQName = new QName(namespaceUri, schemaType);

                // The adapter properties are handed to each factory's init; getAdapterParams()
                // must not return null.
                Map initProperties = appDescriptor.getAdapterParams().getProperties();

                try {

                    // Accepts primitive type names as well as class names.
                    Class cls = ClassUtils.classForNameOrPrimitive(javaType, true, cl);

                    CCSerializerFactory serializerFactory = null;

                    // With no factory name, null is registered for that direction.
                    if (!StringUtils.isNullOrEmpty(serializerFactoryName, true)) {
                        Class serCls = Class.forName(serializerFactoryName, true, cl);
                        serializerFactory = (CCSerializerFactory)serCls.newInstance();

                        serializerFactory.init(cls, schemaTypeQName, initProperties);
                    }

                    CCDeserializerFactory deserializerFactory = null;

                    if (!StringUtils.isNullOrEmpty(deserializerFactoryName, true)) {

                        // With equal names the serializer instance is reused without a second
                        // init. If that class is not a CCDeserializerFactory, the cast fails and
                        // the mapping is logged and skipped.
                        if (deserializerFactoryName.equals(serializerFactoryName)) {
                            // Use same object if both names equal.
                            deserializerFactory = (CCDeserializerFactory)serializerFactory;
                        } else {
                            Class deserCls = Class.forName(deserializerFactoryName, true, cl);
                            deserializerFactory = (CCDeserializerFactory)deserCls.newInstance();
                            deserializerFactory.init(cls, schemaTypeQName, initProperties );
                        }
                    }

                    typeMapping.register(cls, schemaTypeQName, serializerFactory, deserializerFactory);
                    
                } catch (Exception exp) {
                    // One failing mapping is logged as a warning and the loop goes on with the
                    // next, so it never aborts initialisation.
                    logger.warning(resources.msg("appctxbuilder.warning.register.schematype",
                        new Object[]{schemaTypeQName, javaType, serializerFactoryName, deserializerFactoryName, 
                            XmlUtils.qnameToString(serviceName), exp.getMessage()}), exp);
                }
            }
        }
    }

    private void bindWsdlToSerialization(ApplicationDescriptor appDescriptor, 
        ServiceInfo aServiceInfo, TypeMapping aDefaultTypeMapping)
        throws ApplicationInitException
    {
        XmlJavaTypeMap _xmlJavaTypeMap = new XmlJavaTypeMapImpl(aDefaultTypeMapping);

        // Uses this class's loader and no provider mappings.
        JavaHoldersMap _javaHoldersMap = createJavaHoldersMap(aServiceInfo.getName(), appDescriptor);

        // Pick method name renamings out from app descriptor
        Map methodNames = CollectionsFactory.createMap(13);
        if (appDescriptor != null) {
            Wsdl wsdl = appDescriptor.getWsdl();
            if (wsdl != null) {
                // All renamings merge into one map; a later target mapping's entry replaces an
                // earlier one for the same operation name.
                WsdlTargetMapping mappings[] = appDescriptor.getWsdl().getTargetMappings();
                if (mappings != null) {
                    for (int i = 0; i < mappings.length; i++) {
                        methodNames.putAll(mappings[i].getMethodRenamings());
                    }
                }
            }
        }

        // Every operation of every binding is bound, whatever binding names the target mappings
        // give.
        Iterator iter = aServiceInfo.getPorts();

        while (iter.hasNext()) {
            PortInfo portInfo = (PortInfo)iter.next();
            Iterator biter = portInfo.getBindings();
            while (biter.hasNext()) {
                BindingInfo bindingInfo = (BindingInfo)biter.next();
                Iterator _ops = bindingInfo.getOperations();

                while (_ops.hasNext()) {
                    OperationInfo _opi = (OperationInfo)_ops.next();
                    _opi.bindToJava(_xmlJavaTypeMap, _javaHoldersMap);
                    String _opName = _opi.getName();
                    String _newName = (String)methodNames.get(_opName);
                    // With no renaming, the Java method name is derived from the operation name by
                    // XmlUtils.xmlToJavaName.
                    String _javaMethodName = (_newName == null ? XmlUtils.xmlToJavaName(_opName, null) : _newName);
                    MethodInfo _methodInfo = MetaDataFactory.newInstance().createMethodInfo(_javaMethodName, _opi.getSignatureArgs());
                    _opi.setMethodInfo(_methodInfo);
                }
            }
        }
    }

    /**
     * Binds the wsdl with the java side of things. These are then availble to the adapter for its validation routines.
     */
    private void bindWsdlToSerialization(ApplicationContext anAppCtx, ServiceInfo aServiceInfo,
        TypeMapping aDefaultTypeMapping)
        throws ApplicationInitException
    {
        // getWsdl() must not be null here.
        WsdlTargetMapping mappings[] = anAppCtx.getApplicationDescr().getWsdl().getTargetMappings();

        // On the server path, target mappings are required: null or empty stops initialisation.
        if (mappings == null || mappings.length == 0) {
            throw new ApplicationInitException(resources.msg("appctxbuilder.error.missing.targetmappings", anAppCtx.getApplicationName()));
        }

        XmlJavaTypeMap _xmlJavaTypeMap = new XmlJavaTypeMapImpl(aDefaultTypeMapping);
        JavaHoldersMap _javaHoldersMap = createJavaHoldersMap(anAppCtx);

        for (int i = 0; i < mappings.length; i++) {
            WsdlTargetMapping mapping = mappings[i];
            String _bindingName = mapping.getBindingName();
            String _intfName = mapping.getInterfaceName();
            Map _methodRenamings = mapping.getMethodRenamings();

            // One blank interface name stops the whole initialisation, not only that mapping.
            if (StringUtils.isNullOrEmpty(_intfName, true)) {
                throw new ApplicationInitException(resources.msg("appctxbuilder.error.intfname", _intfName));
            }
            
            Iterator iter = aServiceInfo.getPorts();

            while (iter.hasNext()) {
                PortInfo portInfo = (PortInfo)iter.next();
                // Only the binding named by this mapping is bound; ports without it are skipped,
                // and operations in bindings no mapping names get no MethodInfo here.
                BindingInfo bindingInfo = portInfo.getBindingInfo(_bindingName);

                if (bindingInfo == null) {
                    continue;
                }

                bindingInfo.setInterfaceName(_intfName);

                Iterator _ops = bindingInfo.getOperations();
                while (_ops.hasNext()) {
                    OperationInfo _opi = (OperationInfo)_ops.next();
                    _opi.bindToJava(_xmlJavaTypeMap, _javaHoldersMap);
                    String _opName = _opi.getName();
                    // Only this mapping's renamings apply; getMethodRenamings() must not be null.
                    String _newName = (String)_methodRenamings.get(_opName);
                    String _javaMethodName = (_newName == null ? XmlUtils.xmlToJavaName(_opName, null) : _newName);
                    MethodInfo _methodInfo = MetaDataFactory.newInstance().createMethodInfo(_javaMethodName, _opi.getSignatureArgs());
                    _opi.setMethodInfo(_methodInfo);
                }
            }
        }
    }

    /**
     * Registers the delegate type mapping so the proxy based type mapping (CCTypeMapping) will be
     * registered for all the registered encodings.
     * 
     * @param service The service instance to use to register the type mapping.
     * @param typeMapping the Type mapping instance to apply as the delegate.
     */
    private void registerTypeMapping(Service service, TypeMapping typeMapping)
    {
        TypeMappingRegistry registry = service.getTypeMappingRegistry();
        // Every mapping registered for an encoding must be a CCTypeMapping, or the cast throws
        // ClassCastException.
        String[] encodings = service.getTypeMappingRegistry().getRegisteredEncodingStyleURIs();
        for (int i = 0; i < encodings.length; i++) {
            CCTypeMapping mapping = (CCTypeMapping)registry.getTypeMapping(encodings[i]);
            mapping.setDelegate(typeMapping);
        }
    }

    /**
     * Get a client side application descriptor, if provided, otherwise provide a defaulted or empty one.
     */
    private ApplicationDescriptor getClientApplicationDescriptor() 
    {
            // Returned when no descriptor file is found or it cannot be read.
            ApplicationDescriptor applicationDescriptor = ApplicationDescriptor.READ_ONLY_DESCRIPTOR;

            // Look for it either locally, or in the root of the classpath
            URL appDescriptorLocation = null;

            try {
                // Resolved against the working directory, so it takes precedence over the
                // classpath copy.
                File clientAppDesc = new File("ws-application-client.xml");
                if (clientAppDesc.exists()) {
                    appDescriptorLocation = clientAppDesc.toURL();
                }
            } catch (MalformedURLException exp) {
                // fall back to the classpath below
            }

            if (appDescriptorLocation == null) {
                // Falls back to META-INF/ws-application-client.xml on the classpath.
                appDescriptorLocation = 
                    ClassUtils.getClassLoader(this).getResource("META-INF/ws-application-client.xml");
            }

            ConfigStore appDescrStore = null;

            if (appDescriptorLocation == null) {
                return applicationDescriptor;
            }

            try {
                appDescrStore = ConfigStore.getConfigStore(appDescriptorLocation);
                // The descriptor is read from the "ws-application" element.
                applicationDescriptor = 
                    (ApplicationDescriptor)appDescrStore.getObject("ws-application", applicationDescriptorClass == null ? (applicationDescriptorClass = classForName("com.jalmedex.capeconnect.application.config.ApplicationDescriptor")) : applicationDescriptorClass);
            } catch (ConfigStoreException exp) {
                // Using read only application descriptor.
            }

            return applicationDescriptor;
    }

    /** Loads a class by name, rethrowing a missing class as an error. */
    static Class classForName(String className) {
        // NoClassDefFoundError is unchecked, so this can run in static field initialisers.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }   
    }   
}
