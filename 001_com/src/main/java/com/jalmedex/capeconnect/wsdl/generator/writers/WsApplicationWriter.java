/*
 * Builds or updates the ws-application descriptor for a generated service from a Config and a
 * Definition. updateDescriptor(Config, Definition) opens a FileConfigStore on the configured file,
 * loads the existing descriptor or starts a new one, overlays adapter parameters, WSDL target
 * mappings, serialization type mappings and the description, and saves it back into the store.
 * toXml then writes the store to disk, while generateDescriptor only reads the saved object back.
 * Component type 2 takes CORBA paths built from the CorbaComponent's IDL info and type generator;
 * other types use the Definition's port types and defined classes.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.application.ActivationPolicy;
import com.jalmedex.capeconnect.application.ActivationPolicyFactory;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.SerializationConfig;
import com.jalmedex.capeconnect.application.config.TypeMappingConfig;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.corba.IDLInfo;
import com.jalmedex.capeconnect.wsdl.generator.corba.IDLInterface;
import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.model.impl.EjbPortTypeImpl;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generates the ws-application.xml for a service.
 * <p>
 * @see com.jalmedex.capeconnect.wsdl.generator.model.Definition
 */
public class WsApplicationWriter implements WsdlGenConfig
{

    private static String MODULE = "WsApplicationWriter";
    private static final Logger logger =
            LogControl.getLogger(MODULE);

    /**
     * Key under which the CORBA package prefix is stored in the adapter instance properties map.
     */
    private static final String PREFIX_PROP = "PackagePrefix";

	/**
	 * Names of the nine public and protected java.lang.Object methods; stubHasUnderscore checks
	 * membership to decide which CORBA operations get an underscore-prefixed stub name.
	 */
	private static final List objectOperations;
	
	static {
	   objectOperations = new ArrayList();
	   objectOperations.add("clone");
	   objectOperations.add("equals");
	   objectOperations.add("finalize");
	   objectOperations.add("getClass");
	   objectOperations.add("hashCode");
	   objectOperations.add("notify");
	   objectOperations.add("notifyAll");
	   objectOperations.add("toString");
	   objectOperations.add("wait");
	}
    /**
     * Generates a ws-application.xml for the specified Definition.
     * <p>
     * If the ws-application.xml already exists it will be updated
     * with the changes for the adapter and typemapping configuration
     * of the specified Definition.
     * <p>
     * @param def the Definition object to generate the application descriptor from
     * @exc WsdlGenException if an error was encountered during generation or writing
     */
    public static void toXml(Config config, Definition def)
        throws WsdlGenException
    {
        // Errors raised while building the descriptor already arrive as WsdlGenException; this
        // catch wraps failures of the config store, including the write to disk.
        try
        {
            FileConfigStore store =
                WsApplicationWriter.updateDescriptor(config, def);

            store.write();
        }
        catch (ConfigStoreException exc)
        {
            throw new WsdlGenException("while creating ws-application.xml", exc);
        }
    }

    /**
     * Generates a ws-application.xml for the specified Definition.
     * <p>
     * If the ws-application.xml already exists it will be updated
     * with the changes for the adapter and typemapping configuration
     * of the specified Definition.
     * <p>
     * @param def the Definition object to generate the application descriptor from
     * @return the generated ApplicationDescriptor object
     * @exc WsdlGenException if an error was encountered during generation
     */
    public static ApplicationDescriptor generateDescriptor(Config config, Definition def)
        throws WsdlGenException
    {
        try
        {
            FileConfigStore store =
                WsApplicationWriter.updateDescriptor(config, def);
            // Reads back the object that updateDescriptor just saved under the same
            // "ws-application" key; nothing is written to disk on this path.
            return (ApplicationDescriptor) store.getObject("ws-application",
            	ApplicationDescriptor.class);

        }
        catch (ConfigStoreException exc)
        {
            throw new WsdlGenException("while creating ws-application.xml", exc);
        }
    }

    /**
     * Updates the ws-application.xml entry with data from
     * the specified Definition.
     * <p>
     * @param def the Definition used to update the ApplicationDescriptor with
     * @return the config store holding the updated ApplicationDescriptor
     * @exc WsdlGenException if an error was encountered during updating
     */

    static FileConfigStore updateDescriptor(Config config, Definition def)
        throws WsdlGenException
    {
        try
        {
            File wsappFile = config.getWsApplication();
            // An existing file has its descriptor loaded so only the adapter, WSDL, serialization
            // and description parts are replaced; otherwise the store is created with
            // ApplicationDescriptor.STORE_ROOT as its root and a fresh descriptor is used.
            if (wsappFile.exists()) {
                logger.info("Updating "+wsappFile+"...");
            }
            else {
                logger.info("Generating "+wsappFile+"...");
            }

            // File.toURL can throw MalformedURLException, which is wrapped in a WsdlGenException
            // below.
            URL wsappUrl = wsappFile.toURL();
            FileConfigStore store = wsappFile.exists() ?
                                    new FileConfigStore(wsappUrl): 
                                    new FileConfigStore(wsappUrl,ApplicationDescriptor.STORE_ROOT);

            ApplicationDescriptor descriptor = wsappFile.exists() ?
                                               (ApplicationDescriptor) store.getObject("ws-application",
                                               	ApplicationDescriptor.class):
                                               new ApplicationDescriptor();
            // The overlay mutates the descriptor in place; it is then saved under the same key it
            // was read from, so toXml and generateDescriptor both see the updated object.
            WsApplicationWriter.updateDescriptor(descriptor, config, def);
            store.saveObject("ws-application", descriptor);
            return store;
        }
        catch (MalformedURLException exc)
        {
            throw new WsdlGenException("while creating ws-application.xml", exc);
        }
        catch (ConfigStoreException exc)
        {
            throw new WsdlGenException("while creating ws-application.xml", exc);
        }
    }

    /**
     * The old target mappings are passed into getWsdl so CORBA lookup names from a previous run
     * survive regeneration.
     */
    static ApplicationDescriptor updateDescriptor(ApplicationDescriptor desc, Config config, Definition def)
        throws WsdlGenException
    {
        // Create the AdapterInstanceParams
        desc.setAdapterParams(WsApplicationWriter.updateAdapter(desc.getAdapterParams(), config));

        desc.setWsdl(WsApplicationWriter.getWsdl(desc.getWsdl().getTargetMappings(), config, def));

        // Create the SerializationConfig
        SerializationConfig serialConfig =
            WsApplicationWriter.createSerialization(config, def);
        // When no type mapping list is produced, any serialization config already in the
        // descriptor is kept rather than cleared; the description follows the same rule for a null
        // comment.
        if (serialConfig != null)
        {
            desc.setSerializationConfig(serialConfig);
        }

        String comment = config.getComment();
        if (comment != null) {
            desc.setDescription(comment);
        }

        return desc;
    }

    /**
     * Existing parameters are reused only when their target name equals the configured adapter;
     * otherwise a fresh object replaces them, dropping old properties and activation settings. The
     * adapter name must be non-null because equals is called on it.
     */
    static AdapterInstanceParams updateAdapter(AdapterInstanceParams adapParams, Config config)
        throws WsdlGenException
    {


        String adapterName = config.getProperties().getAdapter();
        logger.debug("Setting adapter: "+adapterName);

        if (null == adapParams || !adapterName.equals(adapParams.getTargetName())) {
            adapParams = new AdapterInstanceParams();
            adapParams.setTargetName(adapterName);
        }

        String policyString = config.getProperties().getActivationPolicy();
        ActivationPolicy policy = null;
        // The policy string is only validated when it is not null or empty; an unknown policy
        // becomes a WsdlGenException without the factory's exception as cause.
        if (!StringUtils.isNullOrEmpty(policyString, true)) {
            try {
                policy = ActivationPolicyFactory.getInstance().getActivationPolicy(policyString);
            } catch (ApplicationInitException e) {
                throw new WsdlGenException("Invalid ActivationPolicy '"+policyString+"'");
            }
        }

        // component type 2 is CORBA
        if (config.getComponentType() == 2) {
            // set package prefix as a property.
            CorbaComponent comp = (CorbaComponent)config.getComponent();
            String prefix = comp.getPackagePrefix();
            if ((prefix != null) && (prefix.length() != 0)) {
                // An existing properties map is reused so other entries are kept, and the prefix
                // entry is added or overwritten.
                Map props = adapParams.getProperties();
                if (null == props) {
                    props = new HashMap();
                }
                props.put(PREFIX_PROP, prefix);
                adapParams.setProperties(props);
            }
            // CORBA services do not store activation policy in ws-app at present
            if (policy != null && !"request".equals(policyString)) {
                logger.warning("Invalid activation policy '"+policyString+"' for CORBA. Only '"+
                        "request"+"' policy may be used with a CORBA service at present. Using request" +
                                " policy.");
            }
        }
        else {
            // policy is null only when the string was blank, so a blank value falls back to
            // "application" while any valid string is stored verbatim; for example "" gives
            // "application" and "request" gives "request".
            if (policy == null) {
                policyString = "application";
            }
            adapParams.getActivationConfig().setPolicy(policyString);
        }

        return adapParams;
    }

    /**
     * A new Wsdl is built on every call; only the lookup names are carried over from the old
     * mappings.
     */
    static Wsdl getWsdl(WsdlTargetMapping[] oldmappings, Config config, Definition def)
    {

		WsdlTargetMapping[] mappings;
		if (config.getComponentType() == 2) {
		    mappings = getCorbaTypeMapping(config);
		}
		else {
		    mappings = getJavaTypeMapping(config, def);
		}

        Wsdl wsdl = new Wsdl();
        wsdl.setLocation(config.getFileName());

        GenerationProperties genProps = def.getProperties();
        // "nowrapper" is chosen only for document style that is not wrapped; document wrapped, and
        // any other style such as rpc, gives "wrapper".
        if ("document".equals(genProps.getStyle()) && !genProps.isWrapped()) {
            wsdl.setParameterStyle("nowrapper");
        }
        else {
            wsdl.setParameterStyle("wrapper");
        }

        // Each new CORBA mapping takes the lookup name of the first old mapping with an equal
        // interface name; new mappings with no match keep no lookup name.
        if ((oldmappings != null) && (oldmappings.length > 0)) {
            // copy the lookup name from the old mappings for CORBA services
            if (config.getComponentType() == 2) {
                for (int i = 0; i < mappings.length; i++) {
                    String interfacename = mappings[i].getInterfaceName();
                    for (int j = 0; j < oldmappings.length; j++) {
                        String oldinterfacename = oldmappings[j].getInterfaceName();
                        // old and new mappings are matched by interface name
                        if (interfacename.equals(oldinterfacename)) {
                            mappings[i].setLookupName(oldmappings[j].getLookupName());
                            break;
                        }
                    }
                }
            }
        }
        wsdl.setTargetMappings(mappings);
        return wsdl;
    }

    static SerializationConfig createSerialization(Config config, Definition def)
    {
		// Create the TypeMappingConfigs
		TypeMappingConfigList mappinglist;
		// The Java path may return null when no classes are mapped, while the CORBA path always
		// returns a list, possibly with an empty mapping array.
		if (config.getComponentType() != 2) {
		    mappinglist = WsApplicationWriter.createMappingList(config, def, config.getSchemaNamespace());
        }
        else {
            mappinglist = WsApplicationWriter.createCorbaMappingList(config);
        }
		if (mappinglist == null) {
		    return null;
        }

		SerializationConfig serialConfig = new SerializationConfig();
		serialConfig.setMappings(new TypeMappingConfigList[] {mappinglist});
		return serialConfig;
    }

    /**
     * Builds one mapping per defined Java class, keyed by class name and pointing at the
     * DataType's schema name, under the given namespace.
     */
    private static TypeMappingConfigList
        createMappingList(Config config, Definition def, String ns)
    {
        // java class to its DataType
        Map classes = def.getDefinedClasses();
        List mappedList = new ArrayList(classes.size());

        GenerationProperties props = config.getProperties();
        String use = props.getUse();
        Iterator iter = classes.keySet().iterator();
        while (iter.hasNext()) {
            Class cls = (Class)iter.next();
            DataType type = (DataType)classes.get(cls);

            // With literal use, array types that have no schema declaration get no mapping; if
            // every class is such an array, the method returns null.
            if ("literal".equals(use) && type.isArray() && !type.hasDeclaration()) {
                // skip undeclared arrays for literal use
                continue;
            }
            TypeMappingConfig mapping = new TypeMappingConfig();
            mapping.setJavaType(cls.getName());
            mapping.setSchemaType(type.getSchemaName());
            // A holder class is recorded only when the DataType has one.
            if (type.hasJavaTypeHolder()) {
                mapping.setHolder(type.getJavaTypeHolder().getName());
            }
            mappedList.add(mapping);
        }

        if (mappedList.size() == 0) {
            return null;
        }

        TypeMappingConfig[] mappings = new TypeMappingConfig[mappedList.size()];
        mappedList.toArray(mappings);

        TypeMappingConfigList list = new TypeMappingConfigList();
        list.setNsUri(ns);
        list.setMapping(mappings);
        return list;
    }

    private static WsdlTargetMapping[] getJavaTypeMapping(Config config, Definition def)
    {
		// The array is sized by the port type count and the iterator is advanced that many times,
		// so the count and the iterator must agree.
		WsdlTargetMapping[] mappings = new WsdlTargetMapping[def.getPortTypesCount()];
		Iterator porttypes = def.getPortTypes();
		for (int i=0; i < mappings.length; i++) {
		    PortType porttype = (PortType)porttypes.next();
		    String binding = BindingsWriter.createBindingName(porttype);
		    String iface = porttype.getComponentName();
		    Operation[] operations = porttype.getOperations();
		    // Renamings map each WSDL operation name to the component method name it calls; the
		    // capacity is sized from the operation count.
		    Map renamings = new HashMap(operations.length+1);
		    for (int j=0; j < operations.length; j++) {
		        String name = operations[j].getName();
		        String compName = operations[j].getComponentName();
		        if (name != compName)
		            renamings.put(name, compName);
		    }

		    WsdlTargetMapping mapping = new WsdlTargetMapping();
		    mapping.setBindingName(binding);
		    mapping.setInterfaceName(iface);
		    mapping.setMethodRenamings(renamings);

		    // ejb specific (component type 1): set the JNDI lookup name
		    if (config.getComponentType() == 1) {
		        // For component type 1 every port type must be an EjbPortTypeImpl, otherwise this
		        // cast throws ClassCastException.
		        String jndiname = ((EjbPortTypeImpl)porttype).getJndiName();
		        mapping.setLookupName(jndiname);
		    }

		    mappings[i] = mapping;
		}
		return mappings;
    }

    private static WsdlTargetMapping[] getCorbaTypeMapping(Config config)
    {
        // One mapping is produced per binding map entry: the key becomes the binding name and the
        // value the interface name, with slashes turned into dots, so "mod/Iface" becomes
        // "mod.Iface".
        CorbaComponent comp = (CorbaComponent)config.getComponent();
        IDLInfo info = comp.getIDLInfo();

        Map bindingMap = info.getBindingMap();
        Set keySet = bindingMap.keySet();
        Iterator keys = keySet.iterator();
        WsdlTargetMapping[] mappings = new WsdlTargetMapping[bindingMap.size()];
        for (int i = 0; i < bindingMap.size(); i++) {
            WsdlTargetMapping mapping = new WsdlTargetMapping();
            String key = (String)keys.next();
            mapping.setBindingName(key.replace('/', '.'));
            String value = (String)bindingMap.get(key);
            mapping.setInterfaceName(value.replace('/', '.'));
            mappings[i] = mapping;
            // Every IDL interface is scanned for each binding, and each match adds its attributes
            // and operations to this binding's renaming map.
            IDLInterface[] ifaces = info.getInterfaces();
            int theSize = ifaces.length;
            Map methodMap = new HashMap();
            for (int j = 0; j < theSize; j++) {
                IDLInterface iface = ifaces[j];

                // Find the interface with the fully qualified name that matches
                // the current interface name from the bindingMap.  Then pull all
                // of its attributes and operations from the tree.
                String prefix = comp.getPackagePrefix();
                int prefixLength = prefix==null? 0: prefix.length();
                // Without a prefix the interface's FQName must equal "/" plus the slash-form
                // value, so "mod/Iface" matches "/mod/Iface". With a prefix only its length is
                // used: a prefix of length 8 and value "pkg/pfx1/mod/Iface" compare "/mod/Iface"
                // against the FQName.
                if (((prefixLength == 0) && iface.getFQName().equals("/" + value)) ||
                    ((prefixLength != 0) && iface.getFQName().equals(value.substring(prefixLength)))) {

                    InterfaceDef idef = iface.getInterfaceDef();
                    if (idef._attributes != null) {
                        for (int z = 0; z < idef._attributes.size(); z++) {
                            AttributeDef attr = (AttributeDef)idef._attributes.get(z);
                            // Each attribute gets a getter entry and, unless read-only, a setter
                            // entry; for attribute "x" the keys "get_attribute_x" and
                            // "set_attribute_x" both map to "x".
                            methodMap.put("get_attribute_"+attr.name(), attr.name());
                            if (!attr.readonly()) {
                                methodMap.put("set_attribute_"+attr.name(), attr.name());
                            }
                        }
                    }
                    if (idef._operations != null) {
                        for (int z = 0; z < idef._operations.size(); z++) {
                            OperationDef op = (OperationDef)idef._operations.get(z);
                            // Only operations whose names clash with java.lang.Object methods are
                            // renamed, for example "equals" maps to "_equals"; other operations
                            // need no entry.
                            if (WsApplicationWriter.stubHasUnderscore(op.name())) {
                                methodMap.put(op.name(), "_"+op.name());
                            }
                        }
                    }
                }
            }
            // Method renamings are set only when at least one entry was found.
            if (methodMap.size() > 0) {
                mapping.setMethodRenamings(methodMap);
            }
        }
        return mappings;
    }

    private static TypeMappingConfigList
        createCorbaMappingList(Config config)
    {
        // One mapping is built per schema type key in the generator's types map, using the same
        // key to look up the Java type, holder and serializer.
        CorbaComponent comp = (CorbaComponent)config.getComponent();
        CorbaTypeGenerator typeGen = comp.getCorbaTypeGenerator();

        Map typesMap = typeGen.getTypesMap();
        Map holdersMap = typeGen.getHoldersMap();
        Map serializersMap = typeGen.getSerializersMap();

        Set keySet = typesMap.keySet();
        Iterator keys = keySet.iterator();
        List mappedList = new ArrayList();
        while (keys.hasNext()) {
            TypeMappingConfig mapping = new TypeMappingConfig();
            String type = (String)keys.next();
            String javaType = (String)typesMap.get(type);
            // The holder lookup may yield null, and it is set on the mapping as is.
            String holder = (String)holdersMap.get(type);
            mapping.setJavaType(javaType);
            mapping.setSchemaType(type);
            mapping.setHolder(holder);

            String serializer = (String)serializersMap.get(type);
            // When a serializer is registered for the type, the same factory name is used for both
            // serialization and deserialization.
            if (serializer != null) {
                mapping.setSerializerFactory(serializer);
                mapping.setDeserializerFactory(serializer);
            }

            mappedList.add(mapping);
        }
        // The list is copied into an array in iteration order; an empty types map yields an empty
        // array rather than null.
        TypeMappingConfig[] mappings = new TypeMappingConfig[mappedList.size()];
        for (int i = 0; i < mappedList.size(); i++) {
            mappings[i] = (TypeMappingConfig)mappedList.get(i);
        }

        TypeMappingConfigList list = new TypeMappingConfigList();
        list.setNsUri(config.getSchemaNamespace());
        list.setMapping(mappings);
        return list;
    }

    // operations named like java.lang.Object methods get an underscore prefix in the stubs
    private static boolean
        stubHasUnderscore(String operationName)
    {
        // The match is exact and case-sensitive: "toString" returns true while "tostring" returns
        // false.
        return objectOperations.contains(operationName);
    }
}
