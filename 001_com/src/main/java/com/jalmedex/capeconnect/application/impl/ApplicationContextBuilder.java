/*
 * Builds client and server application contexts for web services and connects their WSDL metadata
 * to Java serialization. Each build path creates a context, fills a type mapping from configured
 * schema-to-Java entries and sets it as the delegate of the service's registered type mappings. It
 * then walks every port's binding operations to attach Java type bindings and a Java method name
 * to each operation. Server builds also load mappings from the target provider and from
 * META-INF/cc-typemapping.xml resources, initialize the adapter when the application is enabled,
 * and record any HTTP GET/POST operations on the context.
 */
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
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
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
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class ApplicationContextBuilder {
    /**
     * Shared by every builder instance; used only for warnings about type mappings that could not
     * be registered or loaded.
     */
    private static final Logger logger = LogControl.getLogger(ApplicationContextBuilder.class);
    /**
     * Supplies the localized texts for the exceptions and warnings, looked up by key with the
     * given arguments.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(ApplicationContextBuilder.class);

    /**
     * Builds an ApplicationContext when only given a WebService client reference
     */
    public ApplicationContext buildClientCtx(Service service, ServiceInfo serviceInfo) throws ApplicationInitException {
        URL baseURL = null;
        try {
            // The base URL is derived from the WSDL document location; a malformed location leaves
            // it null, and the context is still built.
            baseURL = NetUtils.getBaseForURL(service.getWSDLDocumentLocation());
        } catch (MalformedURLException exp) {
            // leave it as null
        }

        // Comes from ws-application-client.xml in the working directory or on the class path, or
        // is the read-only default when neither can be read.
        ApplicationDescriptor appDescriptor = getClientApplicationDescriptor();
        ApplicationContextImpl ctx = new ApplicationContextImpl(service.getServiceName().getLocalPart(), appDescriptor, baseURL);
        ctx.setService(service);
        ctx.setServiceInfo(serviceInfo);

        // A fresh mapping is filled only from the client descriptor's serialization config,
        // resolved with this builder's class loader, not a context class loader.
        TypeMapping typeMapping = new CCTypeMapping();
        registerTypeMapping(service, typeMapping);
        addTypeMappingsToRegistry(service.getServiceName(), appDescriptor, typeMapping);

        // Uses the descriptor-based overload, which binds operations on every port regardless of
        // binding name.
        bindWsdlToSerialization(appDescriptor, serviceInfo, typeMapping);


        return ctx;
    }

    public ApplicationContext buildClientCtx(String anAppname, ApplicationDescriptor appDescriptor, URL baseURL,
                                             Service service, ServiceInfo serviceInfo) throws ApplicationInitException {

        // The caller supplies the name, descriptor and base URL, so no WSDL location lookup or
        // descriptor file search happens here.
        ApplicationContextImpl ctx = new ApplicationContextImpl(anAppname, appDescriptor, baseURL);
        ctx.setService(service);
        ctx.setServiceInfo(serviceInfo);

        // Builds the mapping from the descriptor's serialization config and any cc-typemapping.xml
        // resources on the context class loader, then registers the descriptor mappings again
        // through this builder's class loader.
        TypeMapping typeMapping = initSerialization(ctx);
        registerTypeMapping(service, typeMapping);
        addTypeMappingsToRegistry(service.getServiceName(), appDescriptor, typeMapping);

        bindWsdlToSerialization(appDescriptor, serviceInfo, typeMapping);

        return ctx;
    }


    public ServerApplicationContext buildServerCtx(String aName, ApplicationDescriptor aApplicationDescr, DeploymentDescriptor aDeploymentDescr,
                                                   File aBaseDir, URL[] theJavaLibraries, TargetProviderFactory aProviderFactory,
                                                   ModuleRegistry aRegistry, Service service, ServiceInfo info, IWSContainer container) throws ApplicationInitException {
        try {
            // A base directory that cannot be turned into a URL is reported below as an
            // ApplicationInitException carrying the application name.
            URL baseURL = aBaseDir.toURL();
            ServerApplicationContextImpl _result = new ServerApplicationContextImpl(aName, aApplicationDescr, aDeploymentDescr, baseURL, theJavaLibraries, aProviderFactory, aRegistry, container);

            _result.setService(service);
            _result.setServiceInfo(info);

            // Serialization is set up before the adapter is initialized, so the adapter already
            // sees bound operations and method names.
            initServerSerialization(_result, service, info);

            // A disabled application still gets a fully bound context, but its adapter is never
            // initialized.
            if (aApplicationDescr.isEnabled()) {
                _result.getAdapter().init(_result);
            }

            // Save HTTP operations if the service has GET/POST capabilities
            List httpOps = new ArrayList();

            Iterator ports = info.getPorts();
            while (ports.hasNext()) {
                PortInfo port = (PortInfo) ports.next();

                // Only ports whose binding type is the WSDL HTTP binding namespace count; SOAP and
                // other bindings are skipped.
                if (!"http://schemas.xmlsoap.org/wsdl/http/".equals(port.getBindingType()))
                    continue;

                BindingInfo binding = port.getBindingInfo();

                if (binding == null)
                    continue;

                Iterator ops = binding.getOperations();
                while (ops.hasNext()) {
                    httpOps.add(ops.next());
                }
            }

            // The property is set only when at least one HTTP operation exists, so an absent
            // "http.operations" means none, never an empty list.
            if (httpOps.size() > 0) {
                _result.setProperty("http.operations", httpOps);
            }

            return _result;
        } catch (MalformedURLException e) {
            throw new ApplicationInitException(resources.msg("appctxbuilder.error.baseurl", aName), e);
        }
    }

    private void initServerSerialization(ServerApplicationContext anAppCtxx, Service service, ServiceInfo info) throws ApplicationInitException {
        // Needs the concrete implementation; any other ServerApplicationContext fails this cast
        // with a ClassCastException.
        ServerApplicationContextImpl anAppCtx = (ServerApplicationContextImpl)anAppCtxx;
        TypeMapping defaultTypeMapping = initSerialization(anAppCtx);
        registerTypeMapping(service, defaultTypeMapping);
        // The argument is statically a context, so the context overload runs: it binds only
        // bindings named in the WSDL target mappings and returns early when there are none.
        bindWsdlToSerialization(anAppCtx, info, defaultTypeMapping);
    }

    /**
     * Mappings are added in a fixed order: target provider mappings (server contexts only), then
     * the descriptor's serialization config, then cc-typemapping.xml resources. Any exception,
     * including a missing serialization config, is wrapped with the application name and message.
     */
    private TypeMapping initSerialization(ApplicationContext anAppCtx) throws ApplicationInitException {
        try {
            ApplicationDescriptor appDesc = anAppCtx.getApplicationDescr();
            SerializationConfig serialConfig = appDesc.getSerializationConfig();

            TypeMapping _defaultTypeMapping = new CCTypeMapping();

            if(anAppCtx instanceof ServerApplicationContext) {
                TypeMappingConfigList[] _targetMappingsArray = ((ServerApplicationContext)anAppCtx).getTargetProviderFactory().getTypeMappings();
                addTypeMappingsToRegistry(anAppCtx, _defaultTypeMapping, _targetMappingsArray);
            }

            TypeMappingConfigList[] _serCfgMappingsArray = serialConfig.getMappings();
            addTypeMappingsToRegistry(anAppCtx, _defaultTypeMapping, _serCfgMappingsArray);

            registerTypeMappingResources(anAppCtx, _defaultTypeMapping);

            return _defaultTypeMapping;
        } catch (Exception e) {
            throw new ApplicationInitException(
                    resources.msg("appctxbuilder.error.serialization.init", anAppCtx.getApplicationName(), e.getMessage()), e);
        }
    }

    /**
     * Server contexts combine the target provider's mappings with the descriptor's; client
     * contexts use an empty target list. Classes resolve through the context's own class loader.
     */
    private JavaHoldersMap createJavaHoldersMap(ApplicationContext applicationContext) throws ApplicationInitException {
        TypeMappingConfigList[] _targetMappingsArray = SerializationConfig.EMPTY;
        if (applicationContext instanceof ServerApplicationContext) {
            _targetMappingsArray = ((ServerApplicationContext) applicationContext).getTargetProviderFactory().getTypeMappings();
        }

        TypeMappingConfigList[] _serCfgMappingsArray = applicationContext.getApplicationDescr().getSerializationConfig().getMappings();
        QName serviceName = applicationContext.getServiceInfo().getName();

        return createJavaHoldersMap(XmlUtils.qnameToString(serviceName),
                                applicationContext.getClassLoader(),
                                _targetMappingsArray,
                                _serCfgMappingsArray);
    }

    /**
     * Client-side variant: no target mappings, and classes resolve through this builder's class
     * loader. A null serialization mapping array becomes the empty array.
     */
    private JavaHoldersMap createJavaHoldersMap(QName serviceName, ApplicationDescriptor applicationDescriptor) throws ApplicationInitException {
        TypeMappingConfigList[] _serCfgMappingsArray =  applicationDescriptor.getSerializationConfig().getMappings();
        if (_serCfgMappingsArray == null) {
            _serCfgMappingsArray = SerializationConfig.EMPTY;
        }
        return createJavaHoldersMap(XmlUtils.qnameToString(serviceName),
                                    ClassUtils.getClassLoader(this),
                                    SerializationConfig.EMPTY,
                                    _serCfgMappingsArray);

    }

    /**
     * A class named in a mapping that cannot be loaded aborts the whole build with an
     * ApplicationInitException naming the service, unlike registration below, which only logs.
     */
    private JavaHoldersMap createJavaHoldersMap(String serviceName,
                                                ClassLoader cloader,
                                                TypeMappingConfigList[] targetMappings,
                                                TypeMappingConfigList[] serializationMappings)
                                                throws ApplicationInitException {
        try {
            return new JavaHoldersMapImpl(cloader, targetMappings, serializationMappings);
        } catch (ClassNotFoundException exp) {
            throw new ApplicationInitException(resources.msg("appctxbuilder.error.holder_map_initialization",
                                                                serviceName,
                                                                exp));
        }
    }

    /**
     * Resolves classes with the context's class loader and reports failures under the context's
     * service name.
     */
    private void addTypeMappingsToRegistry(ApplicationContext applicationContext, TypeMapping typeMapping, TypeMappingConfigList[] aMappingsArray) {
        addTypeMappingsToRegistry(applicationContext.getServiceInfo().getName(),
                                  applicationContext.getApplicationDescr(),
                                  applicationContext.getClassLoader(), typeMapping, aMappingsArray);
    }

    /**
     * Reads mappings from the descriptor itself and resolves classes with this builder's class
     * loader, for callers that have only a descriptor.
     */
    private void addTypeMappingsToRegistry(QName serviceName, ApplicationDescriptor appDescriptor, TypeMapping typeMapping) {
        SerializationConfig serialConfig = appDescriptor.getSerializationConfig();
        TypeMappingConfigList[] aMappingsArray = serialConfig.getMappings();

        addTypeMappingsToRegistry(serviceName, appDescriptor, ClassUtils.getClassLoader(this), typeMapping, aMappingsArray);
    }


    /**
     * Registers one entry per valid mapping; a failure to load or create one entry is logged as a
     * warning and skipped, so the other entries still register. A null array, null list, null
     * entry, or blank Java or schema type is silently ignored.
     */
    private void addTypeMappingsToRegistry(QName serviceName, ApplicationDescriptor appDescriptor,
                                           ClassLoader cl, TypeMapping typeMapping,
                                           TypeMappingConfigList[] aMappingsArray) {

        if (aMappingsArray == null) return;

        for (int i = 0; i < aMappingsArray.length; i++) {
            TypeMappingConfigList mappings = aMappingsArray[i];
            if (mappings == null)
                continue;

            TypeMappingConfig[] typeMappings = mappings.getMapping();
            if (typeMappings == null)
                continue;

            // One namespace applies to every entry in the list; each entry supplies only the local
            // part of the schema type.
            String namespaceUri = mappings.getNsUri();

            for (int t = 0; t < typeMappings.length; t++) {
                TypeMappingConfig mapping = typeMappings[t];
                if (mapping == null)
                    continue;

                String javaType = mapping.getJavaType();
                String schemaType = mapping.getSchemaType();
                if (StringUtils.isNullOrEmpty(javaType, true) || StringUtils.isNullOrEmpty(schemaType, true))
                    continue;

                String serializerFactoryName = mapping.getSerializerFactory();
                String deserializerFactoryName = mapping.getDeserializerFactory();

                // Example: namespace "urn:orders" with schemaType "Order" yields the QName
                // {urn:orders}Order.
                QName schemaTypeQName = new QName(namespaceUri, schemaType);

                // Read inside the loop but outside the try, so an exception here is not caught by
                // the per-entry handler and leaves the loop.
                Map initProperties = appDescriptor.getAdapterParams().getProperties();

                try {
                    Class cls = ClassUtils.classForNameOrPrimitive(javaType, true, cl);

                    CCSerializerFactory serializerFactory = null;
                    // A blank factory name leaves that factory null, so an entry may register with
                    // only a serializer, only a deserializer, or neither.
                    if (!StringUtils.isNullOrEmpty(serializerFactoryName, true)) {
                        Class serCls = Class.forName(serializerFactoryName, true, cl);
                        serializerFactory = ((CCSerializerFactory) (serCls.newInstance()));
                        serializerFactory.init(cls, schemaTypeQName, initProperties);
                    }

                    CCDeserializerFactory deserializerFactory = null;
                    if (!StringUtils.isNullOrEmpty(deserializerFactoryName, true)){

                        // When both names match, one instance serves both roles and is initialized
                        // once; this cast needs that class to implement CCDeserializerFactory as
                        // well.
                        if(deserializerFactoryName.equals(serializerFactoryName)) {
                            deserializerFactory = (CCDeserializerFactory)serializerFactory;
                        }
                        else{
                            Class deserCls = Class.forName(deserializerFactoryName, true, cl);
                            deserializerFactory = (CCDeserializerFactory) (deserCls.newInstance());
                            deserializerFactory.init(cls, schemaTypeQName, initProperties);
                        }
                    }

                    typeMapping.register(cls, schemaTypeQName, serializerFactory, deserializerFactory);
                } catch (Exception exp) {
                    logger.warning(resources.msg("appctxbuilder.warning.register.schematype",
                                                 new Object[]{schemaTypeQName, javaType, serializerFactoryName,
                                                              deserializerFactoryName, XmlUtils.qnameToString(serviceName), exp.getMessage()}), exp);
                }
            }
        }
    }

    /**
     * Every target mapping's method renamings are merged into one map, so a renaming applies to
     * operations of every binding; per Map.putAll, a later mapping replaces an earlier one for the
     * same operation name.
     */
    private void bindWsdlToSerialization(ApplicationDescriptor appDescriptor, ServiceInfo aServiceInfo, TypeMapping aDefaultTypeMapping) throws ApplicationInitException {
        XmlJavaTypeMap _xmlJavaTypeMap = createXmlJavaTypeMap(appDescriptor, aDefaultTypeMapping);
        JavaHoldersMap _javaHoldersMap = createJavaHoldersMap(aServiceInfo.getName(), appDescriptor);

        Map methodNames = CollectionsFactory.createMap(13);
        if (appDescriptor != null) {
            Wsdl wsdl = appDescriptor.getWsdl();
            if (wsdl != null) {
                WsdlTargetMapping[] mappings = appDescriptor.getWsdl().getTargetMappings();
                if (mappings != null) {
                    for (int i = 0; i < mappings.length; i++) {
                        WsdlTargetMapping mapping = mappings[i];
                        methodNames.putAll(mapping.getMethodRenamings());
                    }
                }
            }
        }

        // Each operation is bound to Java types first, then given a method built from its
        // signature arguments and a Java name.
        for (Iterator iter = aServiceInfo.getPorts(); iter.hasNext();) {
            PortInfo portInfo = (PortInfo)iter.next();

            BindingInfo bindingInfo = portInfo.getBindingInfo();
            for (Iterator _ops = bindingInfo.getOperations(); _ops.hasNext();) {
                OperationInfo _opi = (OperationInfo)_ops.next();
                _opi.bindToJava(_xmlJavaTypeMap, _javaHoldersMap);

                String _opName = _opi.getName();
                String _newName = (String)methodNames.get(_opName);
                // A renamed operation uses the configured name as is; e.g. a renaming of
                // "getQuote" to "fetchQuote" gives fetchQuote, while an operation without a
                // renaming gets XmlUtils.xmlToJavaName of its WSDL name.
                String _javaMethodName = (_newName == null? XmlUtils.xmlToJavaName(_opName, null): _newName);
                MethodInfo _methodInfo = MetaDataFactory.newInstance().createMethodInfo(_javaMethodName, _opi.getSignatureArgs());
                _opi.setMethodInfo(_methodInfo);
            }
        }
    }

    /**
     * Server-side binding: only bindings whose local name matches a target mapping's binding name
     * are bound, and each gets that mapping's interface name. With no target mappings, nothing is
     * bound and no maps are created.
     */
    private void bindWsdlToSerialization(ApplicationContext anAppCtx, ServiceInfo aServiceInfo, TypeMapping aDefaultTypeMapping) throws ApplicationInitException {
        ApplicationDescriptor appDesc = anAppCtx.getApplicationDescr();
        WsdlTargetMapping[] mappings = appDesc.getWsdl().getTargetMappings();

        if (mappings == null || mappings.length == 0)
            return;

        XmlJavaTypeMap _xmlJavaTypeMap = createXmlJavaTypeMap(appDesc, aDefaultTypeMapping);
        JavaHoldersMap _javaHoldersMap = createJavaHoldersMap(anAppCtx);

        for (int i = 0; i < mappings.length; i++) {
            WsdlTargetMapping mapping = mappings[i];

            String _bindingName = mapping.getBindingName();
            String _intfName = mapping.getInterfaceName();
            Map _methodRenamings = mapping.getMethodRenamings();

            // Checked before any port is visited, so a mapping with a blank interface name stops
            // the build even when no binding matches it.
            if (StringUtils.isNullOrEmpty(_intfName, true)) {
                throw new ApplicationInitException(resources.msg("appctxbuilder.error.intfname", _intfName));
            }

            for (Iterator iter = aServiceInfo.getPorts(); iter.hasNext();) {
                PortInfo portInfo = (PortInfo)iter.next();

                BindingInfo bindingInfo = portInfo.getBindingInfo();
                if (bindingInfo == null)
                    continue;

                // Matching compares only the local part, so bindings with the same local name in
                // different namespaces all match.
                if (!_bindingName.equals(bindingInfo.getName().getLocalPart()))
                    continue;

                // If two target mappings name the same binding, its operations are bound twice and
                // the later mapping's interface name and renamings win.
                bindingInfo.setInterfaceName(_intfName);

                for (Iterator _ops = bindingInfo.getOperations(); _ops.hasNext();) {
                    OperationInfo _opi = (OperationInfo)_ops.next();
                    _opi.bindToJava(_xmlJavaTypeMap, _javaHoldersMap);

                    String _opName = _opi.getName();
                    String _newName = (String)_methodRenamings.get(_opName);
                    String _javaMethodName = (_newName == null? XmlUtils.xmlToJavaName(_opName, null): _newName);
                    MethodInfo _methodInfo = MetaDataFactory.newInstance().createMethodInfo(_javaMethodName, _opi.getSignatureArgs());
                    _opi.setMethodInfo(_methodInfo);
                }
            }
        }
    }

    /**
     * An application whose serialization config sets map-all-to-element gets the element-only map,
     * which ignores the default type mapping; a null descriptor or config gives the ordinary map
     * built on that mapping. Subclasses may override this choice.
     */
    protected XmlJavaTypeMap createXmlJavaTypeMap(ApplicationDescriptor applicationDescr, TypeMapping aDefaultTypeMapping) {
        SerializationConfig serConfig = (applicationDescr == null?  null: applicationDescr.getSerializationConfig());
        boolean elementOnly = ((serConfig != null && serConfig.isMapAllToElement()));
        return (elementOnly ? new ElementOnlyXmlJavaTypeMapImpl() : new XmlJavaTypeMapImpl(aDefaultTypeMapping));
    }

    /**
     * Makes the given mapping the delegate of the mapping registered for each encoding style; each
     * registered mapping must be a CCTypeMapping or the cast fails.
     */
    private void registerTypeMapping(Service service, TypeMapping typeMapping) {
        TypeMappingRegistry registry = service.getTypeMappingRegistry();

        String[] encodings = service.getTypeMappingRegistry().getRegisteredEncodingStyleURIs();
        for(int i=0; i<encodings.length; i++) {
            CCTypeMapping mapping = (CCTypeMapping)registry.getTypeMapping(encodings[i]);
            mapping.setDelegate(typeMapping);
        }
    }

    /**
     * Finds every META-INF/cc-typemapping.xml visible to the context's class loader, so several
     * jars can each contribute mappings. A failure to enumerate the resources skips this step
     * without logging.
     */
    private void registerTypeMappingResources(ApplicationContext appCtx, TypeMapping typeMapping) {
        ClassLoader cl = appCtx.getClassLoader();

        Enumeration urls;
        try {
            urls = cl.getResources("META-INF/cc-typemapping.xml");
            if (urls == null || !urls.hasMoreElements())
                return;
        } catch (IOException e) {
            return;
        }

        while (urls.hasMoreElements()) {
            URL url = (URL)urls.nextElement();
            SerializationConfig config;

            try {
                // A resource that cannot be parsed is logged with its URL and the application name
                // and skipped; the remaining resources are still processed.
                ConfigStore store = ConfigStore.getConfigStore(url, false);
                config = (SerializationConfig)store.getObject(null, SerializationConfig.class);
                if (config == null)
                    continue;
            } catch (ConfigStoreException e) {
                logger.warning(
                        resources.msg("appctxbuilder.warning.typemapping.load", url.toExternalForm(), appCtx.getApplicationName(), e.getMessage()));
                continue;
            }

            TypeMappingConfigList[] mappings = config.getMappings();
            if (mappings == null || mappings.length == 0)
                continue;

            addTypeMappingsToRegistry(appCtx, typeMapping, mappings);
        }
    }

    /**
     * Returns the read-only descriptor unless a client descriptor file is found and parses; a
     * parse failure also falls back to the read-only descriptor, with nothing logged.
     */
    private ApplicationDescriptor getClientApplicationDescriptor() {
        ApplicationDescriptor applicationDescriptor = ApplicationDescriptor.READ_ONLY_DESCRIPTOR;

        ConfigStore appDescrStore = null;
        URL appDescriptorLocation = null;
        try {
            // Resolved against the process's current working directory, and checked before the
            // class path, so a local file takes precedence.
            File clientAppDesc = new File("ws-application-client.xml");
            if (clientAppDesc.exists()) {
                appDescriptorLocation = clientAppDesc.toURL();
            }
        } catch (MalformedURLException exp) {
            // fall back to the class path below
        }

        // no usable descriptor in the working directory: look on the class path
        if (appDescriptorLocation == null)
            appDescriptorLocation = ClassUtils.getClassLoader(this).getResource("META-INF/ws-application-client.xml");

        if (appDescriptorLocation == null)
            return applicationDescriptor;

        try {
            appDescrStore = ConfigStore.getConfigStore(appDescriptorLocation);
            // Reads the object stored under the "ws-application" key of the descriptor file.
            applicationDescriptor = (ApplicationDescriptor)appDescrStore.getObject("ws-application", ApplicationDescriptor.class);
        } catch (ConfigStoreException exp) {
            // keep the read-only descriptor
        }

        return applicationDescriptor;
     }
}
