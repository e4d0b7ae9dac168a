package com.jalmedex.serialization.config.impl;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.CCTypeMappingLoader;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.serialization.config.ConfigException;
import com.jalmedex.serialization.config.ConfigLoader;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.impl.IOWriterXmlWriter;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Load java objects from XML, using a schema and a typemapping file.
 * 
 */
public class SchemaConfigLoader extends AbstractConfigLoader {

	/** our typemappings use this namespace URI */
	static final String NSURI_CONFIG = "http://schemas.capescience.com/config/typemapping.xsd";

	/** qname for a set of mappings in the typemapping file */
	static final QName QNAME_TYPEMAPPINGS = new QName(NSURI_CONFIG, "MappingsType");
	
	/** qname for inner elements of the typemapping file */
	static final QName QNAME_TYPEMAPPING = new QName(NSURI_CONFIG, "MappingType");
	
	/** qname for the top level element of the typemapping file */
	static final QName QNAME_TYPEMAPPINGCONFIG = new QName(NSURI_CONFIG, "TypeMappingConfigType");
	
	/** qname for the type loader list of the typemapping file */
	static final QName QNAME_TYPELOADERCONFIG = new QName(NSURI_CONFIG, "TypeLoaderConfig");
	
	/** qname for a single type loader declaration of the typemapping file */
	static final QName QNAME_TYPELOADER = new QName(NSURI_CONFIG, "TypeLoader");
	
	/** static typemappings --- internal mappings for handling the loading of mapping XML */
	private static final CCTypeMapping internalTypeMappings;
	
	static {
		// getGlobalTypeMapping is the same call the no-argument constructor uses, so the five
		// config classes below are registered into the mapping that such loaders use too.
		internalTypeMappings = CCTypeMapping.getGlobalTypeMapping();				// get the primary mapping

		try
		{	
			internalTypeMappings.register(TypeMappingConfig.class,   QNAME_TYPEMAPPINGCONFIG, null, null);
			internalTypeMappings.register(TypeMappings.class,        QNAME_TYPEMAPPINGS,      null, null);
			internalTypeMappings.register(TypeMapping.class,         QNAME_TYPEMAPPING,       null, null);
			internalTypeMappings.register(TypeLoaderConfig.class,    QNAME_TYPELOADERCONFIG,  null, null);
			internalTypeMappings.register(TypeLoader.class,          QNAME_TYPELOADER,        null, null);
		}
		
		catch (Throwable t)
		{
			// Any failure here stops class initialization, so SchemaConfigLoader cannot be used at
			// all rather than failing later on its first mapping file.
			throw new InternalError("failed to load internal typemappings for " + SchemaConfigLoader.class.getName() + ": " + t.getClass().getName() + ": " + t.getMessage()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
		}
	}	
	
	private CCTypeMapping typeMapping;
	private boolean useDefaultNamespace;
	private XmlFormatter formatter;
	

	/** 
	 * Initializes this loader, using the global typemapping to look up component types.
	 */
	public SchemaConfigLoader() {
		this(CCTypeMapping.getGlobalTypeMapping());							// use the static typemapping to look up the component types.
	}

	
	public SchemaConfigLoader(javax.xml.rpc.encoding.TypeMapping typeMapping) {
		// The cast requires a CCTypeMapping; any other javax.xml.rpc TypeMapping implementation
		// fails here with ClassCastException.
		this.typeMapping = (CCTypeMapping)typeMapping;						// use the supplied typemapping to look up the types
	}
	
	/** 
	 * Initializes the loader with a schema, and a typemapping file.
	 * 
	 * @param schemaManager the schema
	 * @param mappingFileLocation the URL or filename of the typemapping file. This file maps java types to their XMLSchema equivalents 
	 */
	public SchemaConfigLoader(SchemaManager schemaManager, String mappingFileLocation) 
		throws ConfigException
	{
		// init discards any mapping and builds a fresh CCTypeMapping, so loaders built this way
		// see only the given schemas and the mapping file's entries.
		init(schemaManager, mappingFileLocation);
	}
	
	/** 
	 * Initializes the loader with a schema, and a typemapping file.
	 * 
	 * @param schema a schema defining the structure of the data to load.
	 * @param mappingFileLocation the URL or filename of the type mapping file. This file maps java types to their XMLSchema equivalents 
	 */
	public SchemaConfigLoader(Schema schema, String mappingFileLocation) 
		throws ConfigException	
	{
		// The whole SchemaManager is used, so every schema it holds is visible to the loader, not
		// just this one.
		this(schema.getSchemaManager(), mappingFileLocation);
	}		

	/** 
	 * Initializes the loader with a schema, and a typemapping file.
	 * 
	 * @param schema a schema defining the structure of the data to load.
	 * @param schemaBaseURL base URL from which external references in the schema will be resolved. 
	 * @param mappingFileLocation the URL or filename of the type mapping file. This file maps java types to their XMLSchema equivalents 
	 */
	public SchemaConfigLoader(Element schema, URL schemaBaseURL, String mappingFileLocation) 
		throws ConfigException, SchemaValidityException
	{
		SchemaManager schemaMgr = SchemaManager.newInstance();		
		// With a null schema the manager stays empty and lookups rely only on the mapping file.
		if (schema != null) {				
			schemaMgr.parseSchema(schema, schemaBaseURL, null, true);	// read the schema and its dependants
		}			
		init(schemaMgr, mappingFileLocation);
	}

	/**
	 * Initializes the loader with a schema and a type mapping file.
	 * <p>
	 * 
	 * The type mapping file declares the mapping between the schema recognized by this loader, and the 
	 * objects that are produced.
	 * 
	 * @param schemaLocation URL or filename of the schema that denotes the structure of the XML to load, resolved against the current directory. 
	 * @param mappingFileLocation the URL or filename of the type mapping file. This file maps XMLSchema types to their Java equivalents.  
	 */
	public SchemaConfigLoader(String schemaLocation, String mappingFileLocation)
		throws ConfigException, SchemaValidityException, IOException 
	{
		SchemaManager schemaMgr = SchemaManager.newInstance();		
		if (schemaLocation != null) {
			// A relative schemaLocation is resolved against the process's current working
			// directory.
			schemaMgr.loadSchema(new File("./").toURL(), schemaLocation);		// read the schema and its dependants //$NON-NLS-1$			
		}			
		init(schemaMgr, mappingFileLocation);
	}


	/**
	 * Gets whether to add a default namespace when writing XML header.
	 * @return Returns whether to add a default namespace.
	 */
	public boolean isUseDefaultNamespace() {
		return useDefaultNamespace;
	}

	/**
	 * Sets whether to add a default namespace when writing XML header.
	 * 
	 * When enabled and the stored element's qname has a namespace,
	 * that namespace is declared as the default namespace of the document.
	 
	 * @param useDefaultNamespace Whether to add a default namespace. (default: <code>false</code>)
	 */
	public void setUseDefaultNamespace(boolean useDefaultNamespace) {
		this.useDefaultNamespace = useDefaultNamespace;
	}
		
	/*****
	 * Loads a component from a DOM element.
	 *****/
	public Object load(Element xml, QName xmlType, Class rootClass)
		throws ConfigException 
	{
		// A null element yields null rather than an exception.
		if (xml == null) return null;
		
		if (! (xml instanceof CCElement)) {
			
			// The node is not a CCElement node - convert it
			try {
				// The deep import copies the whole subtree into a new CCDocument; the caller's
				// node is left as it is, and later changes to it are not seen by the load.
				xml = (Element) (new CCDocument()).importNode(xml, true);
			} catch (DOMException ex) {						
				throw new ConfigException(new ResourceKey("serialization.config.importnode"), new Object[] { //$NON-NLS-1$
						ex.getMessage()
					}, ex
				);
			}
		}
		
		return this.load((CCElement)xml, xmlType, rootClass);
	}

	/**
	 * Loads a component from a CCElement.
	 * <p>
	 * If xmlType is not specified, it is taken from the "xsi:type" attribute of rootElement. If neither 
	 * yields a deserializer, the global element declaration matching rootElement's qname is used to find its type.
	 * 
	 * @param rootElement the element to load the component from
	 * @param xmlType the schema type of the component, or null
	 * @param rootClass the type of componet expected
	 * @throws ConfigException 
	 * @return a component
	 */
	public Object load(CCElement rootElement, QName xmlType, Class rootClass)
		throws ConfigException 
	{
		try
		{			
			XmlReader reader = new XmlReaderImpl(rootElement, typeMapping);
			
			// get the xsi:type, unless it was manually specified
			if (xmlType == null) xmlType = reader.getXsiType();
			
			CCDeserializer deser = null;			
			// With neither a class nor a type there is nothing to look a deserializer up by, so
			// the lookup is skipped and the element-declaration fallback below is used.
			if (rootClass != null || xmlType != null) {
				deser = reader.getDeserializer(rootClass, xmlType);
			}
			
			// The fallback runs only when no type was given or found in xsi:type; an explicit type
			// with no deserializer fails straight away.
			if (deser == null && xmlType == null) {
				
				// No deserializer was found, and no xsi:type was specified. Attempt to find the 
				// global element that this value corresponds to
				
				QName rootQName = rootElement.getQName();
				// Any exception in this lookup, such as a missing binding or schema, is swallowed,
				// and the missing-deserializer ConfigException below is raised instead.
				try {
					
					// get the schema that matches the root's namespace 
					Schema rootSchema = typeMapping.getBinding().getSchemaManager().getSchema(rootQName.getNamespaceURI());
					if (rootSchema != null) {
						
						// try to find an element declaration for our root object
						XsdElement element = rootSchema.getElement(rootQName);
						if (element != null) {
							
							// we found the root element - use its type, or generate one
							xmlType = element.getType().getName();
							// An anonymous element type gets a generated name, e.g. element
							// {urn:a}Config becomes type {urn:a}Config_AnonType.
							if (xmlType == null)
								xmlType = new QName(rootQName.getNamespaceURI(), rootQName.getLocalPart() + "_AnonType"); //$NON-NLS-1$
							
							// try to find a serializer for this type
							deser = reader.getDeserializer(rootClass, xmlType);
						}
					}
							
				// we failed to find a schema, or an element declaration for our root object. Give up.
				} catch (Exception ex) {}
			}
			
			// rootClass may be null here; the deserializer alone decides what is built.
			if (deser != null) 
				return reader.readObject(null, rootClass, deser);
			
			else
				throw new ConfigException(new ResourceKey("serialization.config.nodeserializer"), new Object[] { //$NON-NLS-1$
					xmlType == null ? "(none)" : xmlType.toString(), //$NON-NLS-1$
					rootClass == null ? "(none)" : rootClass.getName() //$NON-NLS-1$
				});
												
		} catch (ConfigException cex) {
			// A ConfigException is passed through unchanged instead of being wrapped in a second
			// one.
			throw cex;
		} catch (SerializationException ex) {
			throw new ConfigException(new ResourceKey("serialization.config.domloadfail"), new Object[] { //$NON-NLS-1$
					xmlType == null ? "(null)" : xmlType.toString(), //$NON-NLS-1$
					rootClass == null ? "(null)" : rootClass.getName(), //$NON-NLS-1$
					ex.getMessage()
				}, ex
			);
		}
	}
	
	/**
	 * Stores a value as an XML manifest in the given location.
	 * @param location file location to write the data to
	 * @param rootElement name of root xml element
	 * @param rootObject value to save
	 */
	public void store(String location, QName rootElement, QName xmlType, Object rootObject) 
		throws ConfigException  
	{
		// Both checks run before anything is written, so bad arguments never create or truncate a
		// file.
		if(rootElement == null) {
			throw new ConfigException(new ResourceKey("serialization.config.nosavename")); //$NON-NLS-1$
		}
		
		if(StringUtils.isNullOrEmpty(location, true)) {
			throw new ConfigException(new ResourceKey("serialization.config.nolocation"), new Object[] { rootElement }); //$NON-NLS-1$
		}
		
		try
		{
			// The whole document is built in memory first; the target file is opened only after
			// serialization and formatting succeed, so a SerializationException leaves an existing
			// file untouched.
			StringWriter swriter = new StringWriter(2048);
			XmlWriter xmlWriter = new IOWriterXmlWriter(rootElement, swriter, typeMapping);
			xmlWriter.setWriteXsiType(false);		// don't need xsi:type attributes in our manifest
			
			// if the root element is in a namespace, add a default namespace
			if (useDefaultNamespace && rootElement.getNamespaceURI().length() > 0)
				xmlWriter.addNamespacePrefix("", rootElement.getNamespaceURI()); //$NON-NLS-1$

			// Subclass namespaces are declared after the optional default namespace and before any
			// content, because prefixes must be in place before writeObject uses them.
			addDefaultStoreNamespaces(xmlWriter);
			// With a null rootObject the serializer is looked up by xmlType alone.
			CCSerializer ser = xmlWriter.getSerializer(rootObject == null ? null : rootObject.getClass(), xmlType);
			xmlWriter.writeObject(rootObject, ser);
			// Closes the root element that was named when the writer was constructed.
			xmlWriter.endElement();
			
			// get the data, and format it
			String data = this.getXmlFormatter().formatXmlText(swriter.toString());
			
			// Opening the FileWriter truncates any existing file at location.
			FileWriter fwriter = new FileWriter(location);
			
			try
			{
				fwriter.write(data);
				fwriter.close();
			} 
			finally
			{
				try { fwriter.close(); } catch (Exception ex) {}
			}
			
		} catch (SerializationException ex) {
			throw new ConfigException(new ResourceKey("serialization.config.serializefail"), new Object[] {  //$NON-NLS-1$
					rootElement, location, ex.getMessage() 
				}, ex
			);
			
		} catch (IOException ex) {
			throw new ConfigException(new ResourceKey("serialization.config.filewrite"), new Object[] { location, ex.getMessage() }); //$NON-NLS-1$
		}	
	}
	
	/**
	 * This method should be overridden to allow subclasses to add their own namespace prefixes
	 * before the store() method writes the document. 
	 * @param writer the XML writer that will write the document.
	 */
	protected void addDefaultStoreNamespaces(XmlWriter writer)
		throws SerializationException 
	{
		// Subclasses that override this must call super to keep the xsd prefix.
		writer.addNamespacePrefix("xsd", "http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	protected void init(SchemaManager schemaManager, String mappingFileLocation) 
		throws ConfigException
	{		
		// The binding must be set on this new mapping before loadMappings registers types into it.
		this.typeMapping = new CCTypeMapping();								// start with a brand new typemapping
		
		try {
		
			// assign the schema manager binding			
			CCTypeMappingBinding schemaBinding = CCTypeMappingBindingFactory.getBinding("", schemaManager, null); //$NON-NLS-1$
			typeMapping.setBinding(schemaBinding);
						
		} catch (SerializationException ex) {
			throw new ConfigException(new ResourceKey("serialization.config.setbinding"), new Object[] { ex.getMessage()}); //$NON-NLS-1$
		}
		
		// A null or blank mappingFileLocation leaves the mapping with only its schema binding.
		loadMappings(mappingFileLocation, typeMapping);
	}
	
	/**
	 * Loads a mapping file into a given type mapping. 
	 * Does not log any errors if mappings fail to load.
	 */
	public static void loadMappings(String mappingFileLocation, CCTypeMapping typeMapping) 
		throws ConfigException
	{
		loadMappings(mappingFileLocation, typeMapping, false);
	}

	/**
	 * Loads a mapping file into a given type mapping
	 * 
	 */
	public static void loadMappings(String mappingFileLocation, CCTypeMapping typeMapping, boolean logErrors) 
		throws ConfigException
	{
		// A null or blank location is not an error: no mappings are loaded.
		if (StringUtils.isNullOrEmpty(mappingFileLocation, true)) 
			return;
	
		// The mapping file itself is read with the internal mappings registered in the static
		// block, not with the mapping being filled.
		TypeMappingConfig typeMappingConfig = (TypeMappingConfig) load(internalTypeMappings, mappingFileLocation, QNAME_TYPEMAPPINGCONFIG, TypeMappingConfig.class);
		if (typeMappingConfig == null) return;
		
		// get the sets of mappings
		TypeMappings[] mappingSets = typeMappingConfig.getMappings();
		if (mappingSets == null) return;
		
		// Null sets and sets without mappings are skipped; the remaining sets are still processed.
		for (int v = 0; v < mappingSets.length; v++) {
			
			TypeMappings typeMappings = mappingSets[v];
			if (typeMappings == null) continue;
	
			// get the namespace of the schema types in this set
			String targetNamespace = StringUtils.normalizeToEmpty(typeMappings.getTargetNamespace(), true);
			
			// get the individual mappings
			TypeMapping[] mappings = typeMappings.getMapping();
			if (mappings == null) continue;
			
			// register each mapping
			registerMappings(typeMapping, targetNamespace, mappings, mappingFileLocation, logErrors);
		}
		
		// load any external type loaders, and get them to register their types into the type mapping
		
		TypeLoaderConfig typeLoaderConfig = typeMappingConfig.getLoaders();
		// Type loaders run only after every mapping set is registered, so they can build on or
		// replace those registrations.
		if (typeLoaderConfig == null) return;
		
		TypeLoader[] loaders = typeLoaderConfig.getLoader();		
		if (loaders != null && loaders.length > 0)
			runLoaders(typeMapping, loaders, mappingFileLocation, logErrors);		
		
	}

	/**
	 * A missing loader class is logged only when logErrors is set, while an IOException is always
	 * logged; in both cases the next loader still runs. Other exceptions, such as
	 * ClassCastException for a class that is not a CCTypeMappingLoader, propagate and stop the
	 * remaining loaders.
	 */
	private static void runLoaders(CCTypeMapping typeMapping, TypeLoader[] loaders, String mappingFileLocation, boolean logErrors) {
		
		for (int i = 0; i < loaders.length; i++) {
			String loaderClass = loaders[i].getLoaderClass();
			
			try
			{
				CCTypeMappingLoader loader = (CCTypeMappingLoader)ClassUtils.createInstance(loaderClass);
				loader.load(typeMapping);
				
			} catch (ClassNotFoundException ex) {
				if (logErrors)
					logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.noloader"), new Object[] { mappingFileLocation, loaderClass }); //$NON-NLS-1$
				
			} catch (IOException ex) {				
				logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.loadererror"), new Object[] { mappingFileLocation, loaderClass }); //$NON-NLS-1$
			}			
		}
	}

	/**
	 * A mapping whose java class or factory cannot be loaded or has the wrong type is skipped
	 * entirely, with nothing registered for it, and the loop goes on with the next mapping.
	 */
	private static void registerMappings(javax.xml.rpc.encoding.TypeMapping typeMapping, String targetNamespace, TypeMapping[] mappings, String mappingFileLocation, boolean logErrors) {
		for (int i = 0; i < mappings.length; i++) {
			
			// declaration for a mapping from a java class (holder) to a schema type
			TypeMapping mapping = mappings[i];
			if (mapping == null) continue;
			
			// normalize each of the entries to null if empty or not specified
			String schemaType			= StringUtils.normalizeToNull(mapping.getSchemaType(), true);
			String javaType				= StringUtils.normalizeToNull(mapping.getJavaType(), true);
			String serializerType		= StringUtils.normalizeToNull(mapping.getSerializerFactory(), true);
			String deserializerType		= StringUtils.normalizeToNull(mapping.getDeserializerFactory(), true);

			// generate qualified schema name
			QName qSchemaType = (schemaType == null) ? null : new QName(targetNamespace, schemaType);
			
			// load the java class 
			Class javaClass = null;			
			// Without a javaType, a null class is passed to register.
			if (javaType != null) {
				try
				{
					javaClass = ClassUtils.loadClass(javaType);
				}
	
				catch (ClassNotFoundException ex)
				{
					if (logErrors)
						logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.noclass"), new Object[] { mappingFileLocation, javaType }); //$NON-NLS-1$
					continue;
				}
			}
			
			// instantiate the serializer factory
			SerializerFactory serializerFact = null;
			if (serializerType != null) {
				try
				{
					serializerFact = (SerializerFactory)ClassUtils.createInstance(serializerType);
				}
			
				catch (ClassNotFoundException ex)
				{
					if (logErrors)					
						logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.noclass"), new Object[] { mappingFileLocation, serializerType }); //$NON-NLS-1$
					continue;
				}
				
				catch (ClassCastException ex)
				{
					if (logErrors)
						logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.wrongclasstype"), new Object[] { mappingFileLocation, "serializer", serializerType, "SerializerFactory" }); //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-1$
					continue;
				}
			}
			
			// instantiate the deserializer factory
			DeserializerFactory deserializerFact = null;
			if (deserializerType != null) {
				try
				{
					// When both factories name the same class, one instance serves both roles.
					// That class must implement both interfaces; otherwise the mapping is skipped
					// through the ClassCastException handler.
					if(deserializerType.equals(serializerType)){
						deserializerFact = (DeserializerFactory)serializerFact;
					} else {												
						deserializerFact = (DeserializerFactory)ClassUtils.createInstance(deserializerType);
					}
				}
			
				catch (ClassNotFoundException ex)
				{
					if (logErrors)
						logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.noclass"), new Object[] { mappingFileLocation, deserializerType }); //$NON-NLS-1$
					continue;
				}
				
				catch (ClassCastException ex)
				{
					if (logErrors)
						logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.config.wrongclasstype"), new Object[] { mappingFileLocation, "deserializer", deserializerType, "DeserializerFactory" }); //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
					continue;
				}
			}			
			
			// Any of the four arguments may be null here, depending on which entries the mapping
			// declared.
			typeMapping.register(javaClass, qSchemaType, serializerFact, deserializerFact);
		}
	}
	
	/**
	 * Reads an Object stored in XML.
	 */
	public static Object load(String schemaLocation, String mappingFileLocation, String xmlLocation, QName xmlType, Class rootClass) 
		throws ConfigException, SchemaValidityException, IOException 
	{
		// allocate the loader, and get it to load & use the mappings
		ConfigLoader loader = new SchemaConfigLoader(schemaLocation, mappingFileLocation);
		// Each static helper builds a new loader, so the schema and mapping file are re-read on
		// every call.
		return loader.load(xmlLocation, xmlType, rootClass);
	}
	
	/**
	 * Writes an Object in XML.
	 */
	public static void store(String schemaLocation, String mappingFileLocation, String xmlLocation, QName rootElement, QName xmlType, Object rootObject) 
		throws ConfigException, SchemaValidityException, IOException 
	{
		// allocate the loader, and get it to load & use the mappings
		ConfigLoader saver = new SchemaConfigLoader(schemaLocation, mappingFileLocation);
		saver.store(xmlLocation, rootElement, xmlType, rootObject);
	}

	/**
	 * Reads an object from a DOM element. 
	 */
	public static Object load(String schemaLocation, String mappingFileLocation, Element xml, QName xmlType, Class rootClass) 
		throws ConfigException, SchemaValidityException, IOException
	{
		// allocate the loader, and get it to load & use the mappings
		ConfigLoader loader = new SchemaConfigLoader(schemaLocation, mappingFileLocation);
		return loader.load(xml, xmlType, rootClass);		
	}
	
	/****
	 * Reads an object, using the given typemapping to look up the types.
	 ****/
	public static Object load(javax.xml.rpc.encoding.TypeMapping typeMapping, String xmlLocation, QName xmlType, Class rootClass) 
		throws ConfigException
	{
		// allocate the loader, and get it to load & use the mappings
		ConfigLoader loader = new SchemaConfigLoader(typeMapping);
		return loader.load(xmlLocation, xmlType, rootClass);
	}

	/****
	 * Saves an Object as an XML infoset.
	 * @param rootElement the name of the outer element to use
	 * @param rootObject the Object to serialize as the content of the outer element
	 * @see SchemaConfigLoader#addDefaultStoreNamespaces for a list of namespaces that are declared within the manifest		
	 ****/	
	public static void store(javax.xml.rpc.encoding.TypeMapping typeMapping, String xmlLocation, QName rootElement, QName xmlType, Object rootObject) 
		throws ConfigException
	{
		// allocate the loader, and get it to load & use the mappings
		ConfigLoader saver = new SchemaConfigLoader(typeMapping);
		saver.store(xmlLocation, rootElement, xmlType, rootObject);
	}
		
	public static Object load(javax.xml.rpc.encoding.TypeMapping typeMapping, Element xml, QName xmlType, Class rootClass) 
		throws ConfigException 
	{
		// allocate the loader, and get it to load & use the mappings
		ConfigLoader loader = new SchemaConfigLoader(typeMapping);
		return loader.load(xml, xmlType, rootClass);
	}

	private XmlFormatter getXmlFormatter() {
		// The formatter is created on the first store and reused by later stores on this loader.
		if (this.formatter == null) this.formatter = new XmlFormatter();
		return this.formatter;
	}

	/**
	 * This field is initialized after the static block at the top of the class, so that block
	 * cannot use the logger.
	 */
	static private final Logger logger = LogControl.getLogger(SchemaConfigLoader.class);

	
}
