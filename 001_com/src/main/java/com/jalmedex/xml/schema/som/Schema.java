package com.jalmedex.xml.schema.som;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * Root node of the schema object model: the constructor makes it its own owning schema, and it
 * implements the list capabilities for each kind of top-level component so that generic code can
 * add, list or remove any of them through this one object.
 */
public class Schema
	extends Annotated
	implements Capabilities.AttributeListCapable,
			   Capabilities.AttributeGroupListCapable,
			   Capabilities.ComplexTypeCapable, 
			   Capabilities.ElementListCapable,
			   Capabilities.GroupListCapable, 
			   Capabilities.ImportListCapable,
			   Capabilities.IncludeListCapable,
			   Capabilities.KeyListCapable, 
			   Capabilities.KeyRefListCapable,
			   Capabilities.NotationListCapable, 
			   Capabilities.SimpleTypeCapable,
			   Capabilities.TypeListCapable,
			   Capabilities.UniqueListCapable 
{
  private static final long serialVersionUID = 2399153310994898038L;

  /**
   * Only used to trace additions in addToRegistry when debug logging is enabled.
   */
  private final static Logger logger = LogControl.getLogger(
    Schema.class);

  /**
   * Consulted by getKnownSchemaForUri: only when this flag is both active and explicit does an
   * unknown namespace stay unresolved instead of being loaded and recorded as a new import.
   */
  public final static DebugFlag STRICT_IMPORT =
    DebugControl.getDebugFlag("feature/schema/strictImport");

  /** the target namespace */
  private String targetNamespace;
  /** XSD namespace */
  private String xsdNamespace = 
				XMLConstants.W3C_XML_SCHEMA_NS_URI;

  /** Contains all Attribute declarations, indexed by name */
  private final OrderedSchemaMap attributeRegistry = new OrderedSchemaMap();
  /** Contains all AttributeGroup declarations, indexed by name */
  private final OrderedSchemaMap attributeGroupRegistry = new OrderedSchemaMap();
  /** Contains all Type declarations, indexed by name */
  private final OrderedSchemaMap typeRegistry = new OrderedSchemaMap();
  /** Contains all Elements declarations, indexed by name */
  private final OrderedSchemaMap elementRegistry = new OrderedSchemaMap();
  /** Contains all Group declarations, indexed by name */
  private final OrderedSchemaMap groupRegistry = new OrderedSchemaMap();
  /** Contains all Key definitions, indexed by name */
  private final OrderedSchemaMap keyRegistry = new OrderedSchemaMap();
  /** Contains all KeyRef declarations, indexed by name */
  private final OrderedSchemaMap keyRefRegistry = new OrderedSchemaMap();
  /** Contains all Notation declarations, indexed by name */
  private final OrderedSchemaMap notationRegistry = new OrderedSchemaMap();
  /** Contains all Unique definitions, indexed by name */
  private final OrderedSchemaMap uniqueRegistry = new OrderedSchemaMap();
  /**
   * Fixed list of the nine registries, so that changeName and targetNamespaceChanged can reach
   * every declaration without naming each registry; a new registry has to be added here, in
   * REGISTRY_FINDERS and in the switch in changeName.
   */
  private final OrderedSchemaMap[] registries = {
    attributeRegistry, 
    attributeGroupRegistry,
	typeRegistry,
	elementRegistry,
	groupRegistry,
	keyRegistry,
	keyRefRegistry,
	notationRegistry,
	uniqueRegistry
  };

  /**
   * Whether the schema is being validated, helps to protect
   * against cycles.
   */
  boolean validating;

  /** Maps a component type index to the registry holding that kind of component */
  private static final Map REGISTRY_FINDERS = new HashMap();
  static {
    // Each finder reads the field of whatever Schema it is given, so one static table serves both
    // the root and each included schema while findComponent recurses through includes.
    REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_ATTRIBUTE),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.attributeRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_ATTRIBUTEGROUP),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.attributeGroupRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_COMPLEXTYPE),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.typeRegistry;
		}
	  });
	// all are in the same registry now
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_SIMPLETYPE),
	  new RegistryFinder() {
	    // Because simple and complex types share typeRegistry, addToRegistry rejects a simpleType
	    // and a complexType with the same local name as duplicates.
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.typeRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_ELEMENT),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.elementRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_GROUP),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.groupRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_KEY),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.keyRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_KEYREF),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.keyRefRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_NOTATION),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.notationRegistry;
		}
	  });
	REGISTRY_FINDERS.put(
	  new Integer(SchemaConstants.INDEX_UNIQUE),
	  new RegistryFinder() {
	    public OrderedSchemaMap getRegistry(Schema schema) {
		  return schema.uniqueRegistry;
		}
	  });
  }

  /** Contains the list of imported XSD schemas */
  private final List importedSchemas = new ArrayList();
  /** the default element form (qualfied or unqualified) */
  private Boolean elementFormDefault;
  /** the default attribute form (qualfied or unqualified) */
  private Boolean attributeFormDefault;
  /**
   * The blocking rules (applied to elements and types):
   * any combination of extension, restriction and substitution
   * combined with OR (such as extension | restriction).
   * Stored as a bitmask in "long"; -1 when not set.
   */
  private long blockDefault = -1;
  /**
   * The final rules (applied to elements and types):
   * any combination of extension, and/or restriction combined with OR.
   * Stored as a bitmask in "long"; -1 when not set.
   */
  private long finalDefault = -1;
  private String schemaLocation;
  private String loadedFromLocation;

  /**
   * Prefix-to-URI map for this document; the constructor seeds it with an xsd prefix when none is
   * supplied, and setTargetNamespaceUri keeps the tns prefix in it pointing at the current target
   * namespace.
   */
  private Namespaces namespaces;
  /**
   * Its presence sets bit 33 in getAttributesAllowMask.
   */
  private String version;
  /**
   * Every declaration registered through addToRegistry, across all registries, kept in document
   * position; a caller's index positions the decl only here, while each registry's own list just
   * appends.
   */
  private List order = new ArrayList(30);
  /**
   * Base URL handed to SchemaManager.loadSchema when getKnownSchemaForUri has to load a namespace
   * on demand.
   */
  private URL xmlBase;
  /**
   * XsdInclude entries; searched after this schema's own registries by both findComponent and
   * ComponentFinder, and walked by changeName and targetNamespaceChanged.
   */
  private List includes = new ArrayList();
  /**
   * Non-null once this schema has been included; defaults then fall back to this schema,
   * getRootSchema climbs through it, and setValidated(false) propagates to it.
   */
  private Schema includingSchema;
  private SchemaManager schemaManager;

  /** the allowed attributes for this component */
  public static final long MASK_ALLOW_ATTRIBUTES =0x00000002000018A5L;
  /** the allowed content for this component - exclusive of annotation */
  public static final long MASK_EXCLUDE_WITH_CONTENT = 0xFFFFFFFFFFFF7F3FL;
  /** the allowed transition for this component */
  public static final long MASK_CONTENT = 0x00000000807086FBL;

  /**
   * With no context supplied, the main constructor builds one with the xsd prefix, and a fresh
   * SchemaManager.newInstance() is used.
   */
  public Schema(String namespaceUri) {
    this(namespaceUri, null, SchemaManager.newInstance());
  }
  
  /**
   * A caller-supplied namespace context is kept as given; no xsd prefix is added to it.
   */
  public Schema(String namespaceUri,
                Namespaces namespaces) {
	this(namespaceUri, namespaces, SchemaManager.newInstance());
  }
  
  public Schema(String namespaceUri, 
                SchemaManager schemaManager) {
    this(namespaceUri, null, schemaManager);
  }
  
  /**
   * Main constructor; the other three delegate here.
   */
  public Schema(String namespaceUri,
                Namespaces namespaces,
                SchemaManager schemaManager) {
    super(null, null);
    // The schema owns itself, so getOwningSchema() on a root returns this, which getRootSchema and
    // the create methods rely on.
    super.setOwningSchema(this);
	this.schemaManager = schemaManager;
	// At this point xsdNamespace still holds the W3C XSD URI from its initializer, so the default
	// context maps xsd to that namespace.
	if (namespaces == null) {
	  namespaces = new com.jalmedex.xml.NamespaceContext();
	  namespaces.addNamespacePrefix(
	    "xsd", 
		xsdNamespace);
	}
	// Stored before setTargetNamespaceUri runs, because that call writes the tns prefix into this
	// context.
	this.namespaces =
	  (namespaces == null ?
		new com.jalmedex.xml.NamespaceContext() :
		namespaces);
	
    this.setTargetNamespaceUri(namespaceUri);
  }
  
  public URL getXmlBase() {
    return xmlBase;
  }
  
  /**
   * Setters route through the overridden setValidated, so an included schema also marks its
   * including schema as not validated.
   */
  public void setXmlBase(URL xmlBase) {
    this.xmlBase = xmlBase;
	this.setValidated(false);
  }
  
  public String getVersion() {
    return version;
  }
  
  public void setVersion(String version) {
    this.version = version;
	this.setValidated(false);
  }
  
  /**
   * Drives the delegation to the including or root schema in setTargetNamespaceUri, nameChanged,
   * getRootSchema and the default getters.
   */
  public boolean isInclude() {
    return (includingSchema != null);
  }
  
  /**
   * An unset value inherits recursively up the include chain and is false at the top; for example
   * a root set to true with an included child left unset makes the child return true.
   */
  public boolean getElementFormDefault() {
    return elementFormDefault == null ?
	  (includingSchema == null ? 
	     false :
		 includingSchema.getElementFormDefault()) :
	  elementFormDefault.booleanValue();
  }
  
  /**
   * Kept as a Boolean so that null can mean "not set", which is distinct from an explicit false
   * and is what hasElementFormDefault reports.
   */
  public void setElementFormDefault(boolean elementFormDefault) {
    this.elementFormDefault =
	  elementFormDefault ? Boolean.TRUE : Boolean.FALSE;
	this.setValidated(false);
  }
  
  /**
   * After removal the getter reverts to the inherited value, or false at the top.
   */
  public void removeElementFormDefault() {
    this.elementFormDefault = null;
	this.setValidated(false);
  }
  
  public boolean hasElementFormDefault() {
    return (elementFormDefault != null);
  }
  
  /**
   * Same inheritance as getElementFormDefault: unset inherits from the including schema, false at
   * the top.
   */
  public boolean getAttributeFormDefault() {
	return attributeFormDefault == null ?
	  (includingSchema == null ? 
	     false : 
		 includingSchema.getAttributeFormDefault()) :
	  attributeFormDefault.booleanValue();
  }
  
  public void setAttributeFormDefault(boolean attributeFormDefault) {
    this.attributeFormDefault =
	  attributeFormDefault ? Boolean.TRUE : Boolean.FALSE;
	this.setValidated(false);
  }
  
  public void removeAttributeFormDefault() {
    this.attributeFormDefault = null;
	this.setValidated(false);
  }
  
  public boolean hasAttributeFormDefault() {
    return (attributeFormDefault != null);
  }
    
  /**
   * SchemaUtils converts the list into a bitmask limited to MASK_BLOCK_ALL; if it throws, the
   * assignment does not happen and blockDefault keeps its previous value.
   */
  public void setBlockList(String items) throws SchemaValidityException {
    blockDefault = SchemaUtils.getTagMaskFromList(
	  items,
	  SchemaConstants.MASK_BLOCK_ALL);
	this.setValidated(false);
  }
  
  /**
   * -1 marks "not set": the mask is then taken from the including schema, recursively, or is 0 at
   * the top of the chain.
   */
  public long getBlockMask() {
    return hasBlock() ? 
	  blockDefault :
	  (includingSchema == null ? 
	     0 :
	     includingSchema.getBlockMask());
  }
  
  /**
   * Renders only this schema's own value: unlike getBlockMask it does not inherit, and an unset
   * value is rendered as mask 0.
   */
  public String getBlockList() {
    return SchemaUtils.getListFromTagMask(
	  (blockDefault == -1 ?
		 0 :
		 blockDefault),
	  SchemaConstants.MASK_BLOCK_ALL);
  }
  
  public boolean hasBlock() {
    return (blockDefault != -1);
  }
  
  /**
   * Same as setBlockList but limited to MASK_FINAL_SCHEMA_ALL; a parse failure leaves finalDefault
   * unchanged.
   */
  public void setFinalList(String items) throws SchemaValidityException {
    finalDefault = SchemaUtils.getTagMaskFromList(
	  items,
	  SchemaConstants.MASK_FINAL_SCHEMA_ALL);
	this.setValidated(false);
  }
  
  /**
   * Inherits like getBlockMask: an unset value (-1) defers to the including schema, or yields 0 at
   * the top.
   */
  public long getFinalMask() {
    return hasFinal() ? 
	  finalDefault :
	  (includingSchema == null ?
	     0 :
		 includingSchema.getFinalMask());
  }
  
  /**
   * Renders only the locally set value; unset is rendered as mask 0 and nothing is inherited.
   */
  public String getFinalList() {
    return SchemaUtils.getListFromTagMask(
	  (finalDefault == -1 ?
		 0 :
		 finalDefault),
	  SchemaConstants.MASK_FINAL_SCHEMA_ALL);
  }
  
  public boolean hasFinal() {
    return (finalDefault != -1);
  }
  
  public void setSchemaLocation(String location) {
    schemaLocation = location;
	this.setValidated(false);
  }
  
  public String getSchemaLocation() {
    return schemaLocation;
  }
  
  public void setLoadedFromLocation(String location) {
    loadedFromLocation = location;
	this.setValidated(false);
  }
  
  public String getLoadedFromLocation() {
    return loadedFromLocation;
  }
  
  /**
   * @param uri the new target namespace or <code>null</code>.
   */
  public void setTargetNamespaceUri(String uri) {
	// The normalized form is both what is compared below and what gets stored.
	uri = StringUtils.normalizeToNull(uri, true);

	// no change
	if (StringUtils.stringEquals(
		  uri,
		  this.getTargetNamespaceUri())) {
	  // An unchanged value returns before any declaration is notified, the tns prefix is touched
	  // or the validated flag is cleared.
	  return;
	}
	
	// validation - changing the target namespace of an included schema
	// will promote the target namespace of the inclusion to the root
	if (isInclude() && !StringUtils.stringEquals(
	        getIncludingSchema().getTargetNamespaceUri(),
		    getTargetNamespaceUri())) {
	  // Here the included schema's namespace differs from its includer's, so the root's own call
	  // performs the notification over the root's registries and includes; this schema's field is
	  // still assigned below.
	  getRootSchema().setTargetNamespaceUri(uri);
	}
	// just change at this level
	else {
	  // Declarations are notified while the field still holds the old value, so each one receives
	  // both the old and the new namespace.
	  this.targetNamespaceChanged(
		this.targetNamespace, uri);
	}
	this.targetNamespace = uri;
	
	// update the tns prefix to reflect the new target namespace
	if (uri != null) {
	  // The tns prefix tracks the target namespace: it is replaced if already defined and added
	  // otherwise, and it is removed when the namespace becomes null.
	  if (this.getDefinedNamespaces().getURIForPrefix(
			"tns") != null) {
	    this.getDefinedNamespaces().setNamespacePrefix(
		  "tns", uri);
	  }
	  else {
		this.getDefinedNamespaces().addNamespacePrefix(
		  "tns", uri);
	  }
    }
	else {
	  this.getDefinedNamespaces().removeNamespacePrefix(
	    "tns", true);
	}
	this.setValidated(false);
  }
  
  public String getTargetNamespaceUri() {
	return this.targetNamespace;
  }
  
  /**
   * Changes only the stored URI used by getKnownSchemaForUri's skip check; the xsd prefix in the
   * namespace context is left as it is.
   */
  public void setSchemaNamespace(String uri) {
    xsdNamespace = uri;
	this.setValidated(false);
  }
  
  public String getSchemaNamespace() {
    return xsdNamespace;
  }
  
  /**
   * Lazily recreates a context if null was passed to setDefinedNamespaces; this path does not
   * clear the validated flag.
   */
  public Namespaces getDefinedNamespaces() {
	if (namespaces == null) {
	  namespaces = new com.jalmedex.xml.NamespaceContext();
	}
	return namespaces;
  }
  
  public void setDefinedNamespaces(Namespaces namespaces) {
    this.namespaces = namespaces;
	this.setValidated(false);
  }  
  
  /**
   * Read-only view of the cross-registry order maintained by addToRegistry and removeFromRegistry.
   */
  public List getComponentOrder() {
    return SchemaUtils.getReadOnlyList(order);
  }
    
  public String getLocation() {
    String result = super.getLocation();
	String tns = this.getTargetNamespaceUri();
	if (tns != null &&
	    tns.length() > 0) {
	  return result + "[@targetNamespace=\"" + tns + "\"]";
	}
	return result;
  }
  
  /**
   * The anonymous finder supplies the local String lookup; findComponent maps the QName's
   * namespace to a schema (possibly loading and importing one) and then searches that schema and
   * its includes. Validity exceptions become null here, unlike the key, keyref, unique and
   * notation lookups, which propagate them.
   */
  public XsdSchemaType getType(final QName name) {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getType(name);
	}};
	
    try {
      return (XsdSchemaType)finder.findComponent(this, name);
    }
    catch (SchemaValidityException e) {
      return null;
    }
  }

  /**
   * Looks up only this schema's typeRegistry by local name: includes and imports are not searched.
   */
  public XsdSchemaType getType(String name) {
	XsdSchemaType result = 
	  (XsdSchemaType)typeRegistry.get(name);
	return result;
  }
  
  /**
   * Same namespace resolution and include search as getType(QName); validity exceptions become
   * null.
   */
  public XsdAttribute getAttribute(final QName name) {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getAttribute(name);
	}};
	
    try {
      return (XsdAttribute)finder.findComponent(this, name);
    }
    catch (SchemaValidityException e) {
      return null;
    }
  }
  
  /**
   * Local registry only, keyed by local name.
   */
  public XsdAttribute getAttribute(String name) {
	XsdAttribute result = 
	  (XsdAttribute)attributeRegistry.get(name);
	return result;
  }
  
  /**
   * Same resolution as getType(QName), against attribute group registries.
   */
  public XsdAttributeGroup getAttributeGroup(final QName name) {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getAttributeGroup(name);
	}};
	
    try {
      return (XsdAttributeGroup)finder.findComponent(this, name);
    }
    catch (SchemaValidityException e) {
      return null;
    }
  }
    
  public XsdAttributeGroup getAttributeGroup(String name) {
	XsdAttributeGroup result = 
	  (XsdAttributeGroup)attributeGroupRegistry.get(name);
	return result;
  }
  
  /**
   * Same resolution as getType(QName), against element registries; resolution failures yield null.
   */
  public XsdElement getElement(final QName name) {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getElement(name);
	}};
	
    try {
      return (XsdElement)finder.findComponent(this, name);
    }
    catch (SchemaValidityException e) {
      return null;
    }
  }
  
  
  public XsdElement getElement(String name) {
	XsdElement result = 
	  (XsdElement)elementRegistry.get(name);
	return result;
  }
  
  /**
   * Same resolution as getType(QName), against group registries.
   */
  public XsdGroup getGroup(final QName name) {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getGroup(name);
	}};
	
    try {
      return (XsdGroup)finder.findComponent(this, name);
    }
    catch (SchemaValidityException e) {
      return null;
    }
  }
  
  
  public XsdGroup getGroup(String name) {
	return (XsdGroup)groupRegistry.get(name);
  }
  
  /**
   * Checks only this schema's direct imports, scanning from last to first, so when two imports
   * share a namespace the later one is returned; findImport is what follows the import graph.
   */
  public XsdImport getImport(String namespace) {
    for (int i = importedSchemas.size(); --i >= 0; ) {
	  XsdImport imp = (XsdImport)importedSchemas.get(i);
	  if (StringUtils.stringEquals(
	    namespace, imp.getNamespace())) {
	    return imp;
	  }
	}
	return null;
  }
  
  /**
   * Unlike the type, element and group lookups, resolution failures are thrown to the caller
   * instead of becoming null.
   */
  public XsdKeyRef getKeyRefDecl(final QName name) 
    throws SchemaValidityException 
  {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getKeyRefDecl(name);
	}};
	
    return (XsdKeyRef)finder.findComponent(this, name);
  }
  /**
   * Local keyRefRegistry only, keyed by local name.
   */
  public XsdKeyRef getKeyRefDecl(String name) {
	return (XsdKeyRef)keyRefRegistry.get(name);
  }
  
  /**
   * Propagates SchemaValidityException from namespace resolution.
   */
  public XsdKey getKeyDecl(final QName name) 
    throws SchemaValidityException 
  {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getKeyDecl(name);
	}};
	
    return (XsdKey)finder.findComponent(this, name);
  }
  public XsdKey getKeyDecl(String name) {
	return (XsdKey)keyRegistry.get(name);
  }
  
  /**
   * Propagates SchemaValidityException from namespace resolution.
   */
  public XsdUnique getUniqueDecl(final QName name) 
    throws SchemaValidityException 
  {
    ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getUniqueDecl(name);
	}};
	
    return (XsdUnique)finder.findComponent(this, name);
  }
  public XsdUnique getUniqueDecl(String name) {
	return (XsdUnique)uniqueRegistry.get(name);
  }

  /**
   * Propagates SchemaValidityException from namespace resolution.
   */
  public XsdNotation getNotation(final QName name)
    throws SchemaValidityException 
  {
	ComponentFinder finder = new ComponentFinder() {
	  public SchemaDeclBase getComponent(
	    Schema schema,
		String name) 
	{
	  return schema.getNotation(name);
	}};
	
	return (XsdNotation)finder.findComponent(this, name);
  }
  
  public XsdNotation getNotation(String name) {
	return (XsdNotation)notationRegistry.get(name);
  }
    
  /**
   * The assignment comes first so that setValidated(false) reaches the new includer; clearing it
   * to null propagates nothing.
   */
  void setIncludingSchema(Schema schema) { 
    this.includingSchema = schema;
	this.setValidated(false);
  }
  
  public Schema getIncludingSchema() {
    return includingSchema;
  }
  
  /**
   * Climbs the include chain; at the top getOwningSchema() returns the schema itself, as the
   * constructor set it.
   */
  public Schema getRootSchema() {
    return (includingSchema == null ?
	  this.getOwningSchema() :
	  includingSchema.getRootSchema());
  }

  /**
   * Runs when a global decl is renamed. The order of checks matters: includes defer to the root so
   * that the clash check and the rename cover the root and all of its includes; then a null decl
   * or a local decl is ignored, a null name throws, an unindexed kind is ignored, a clash throws,
   * and only then are the names changed.
   */
  void nameChanged(NamedSchemaDecl decl, String newName) 
    throws SchemaValidityException 
  {
    if (isInclude()) {
	  getRootSchema().nameChanged(decl, newName);
	  return;
	}
	
  	if (decl == null) {
	  return;
	}
	if (!decl.isGlobal()) {
	  return; // ignore the name of local decls
	}

	if (newName == null) {
	  throw new SchemaValidityException(
		new ResourceKey("xml.schema.som.schema.nullname"),
		new Object[] {
		  decl.getTagName(),
		  decl.getName()
		},
		new BasicLocation(decl.getLocation()));
	}
	
	// Picks the registry matching the decl's kind; the boxed index must match the keys used in the
	// static initializer.
	RegistryFinder finder = 
  	  (RegistryFinder)REGISTRY_FINDERS.get(
  	    new Integer(decl.getTypeIndex()));
	if (finder == null) {
  	  return; // not one of the xsd-indexable types so ignore it
	}
	// findComponent searches the root's registry and then its includes depth-first, so a name
	// taken anywhere in the include tree is reported as a clash.
	NamedSchemaDecl clash = null;
	if (newName != null &&
	    (clash = this.findComponent(finder, newName)) != null) {
	  throw new SchemaValidityException(
		new ResourceKey("xml.schema.som.schema.changename"),
		new Object[] {
		  SchemaUtils.getTargetNS(this),
		  decl.getTagName(),
		  newName,
		  clash.getTagName()
		},
		new BasicLocation(decl.getLocation()));
	}
	// The new QName is built in this root schema's target namespace and handed to every registry
	// and include below.
	changeName(
	  this,
	  decl.getTypeIndex(), 
	  decl.getName(),
	  new QName(getTargetNamespaceUri(), newName));
	this.setValidated(false);
  }
  
  /**
   * Works in three phases: every decl in every registry is told about the rename so that
   * references can follow it, the same is done recursively for each loadable include, and then the
   * matching registry of this schema is rekeyed.
   */
  private void changeName(
    Schema schema,
	int typeIndex,
	QName oldName, 
	QName newName) throws SchemaValidityException
  {
	for (int i = 0; i < schema.registries.length; i++) {
	  OrderedSchemaMap registry = schema.registries[i];
	  for (Iterator iter = registry.getValueList().iterator();
		   iter.hasNext(); ) 
	  {
		NamedSchemaDecl item = (NamedSchemaDecl)iter.next();
		item.nameChanged(typeIndex, oldName, newName);
	  }
	}
	
	// recurse into includes
	for (Iterator iter = schema.includes.iterator();
		 iter.hasNext(); ) 
	{
	  XsdInclude include = (XsdInclude)iter.next();
	  Schema includedSchema = null;
	  try {
		includedSchema = include.getSchema();
	  }
	  catch (SchemaValidityException e) {
		// An include whose schema cannot be obtained is skipped so that the rename still reaches
		// the others.
		continue; // ignore exceptions loading schema
	  }
	  if (includedSchema != null) {
		changeName(includedSchema, typeIndex, oldName, newName);
	  }
	}
	
	// find and change name in registry
	OrderedSchemaMap registry = null;
	// Mirrors REGISTRY_FINDERS; any other type index leaves registry null, so only the
	// notifications above take place.
	switch (typeIndex) {
	  case SchemaConstants.INDEX_ATTRIBUTE:
	    registry = schema.attributeRegistry;
		break;
	  case SchemaConstants.INDEX_ATTRIBUTEGROUP:
	    registry = schema.attributeGroupRegistry;
		break;
	  case SchemaConstants.INDEX_SIMPLETYPE:
	  case SchemaConstants.INDEX_COMPLEXTYPE:
	    registry = schema.typeRegistry;
		break;
	  case SchemaConstants.INDEX_ELEMENT:
	    registry = schema.elementRegistry;
		break;
	  case SchemaConstants.INDEX_GROUP:
		registry = schema.groupRegistry;
		break;
	  case SchemaConstants.INDEX_UNIQUE:
		registry = schema.uniqueRegistry;
		break;
	  case SchemaConstants.INDEX_KEY:
		registry = schema.keyRegistry;
		break;
	  case SchemaConstants.INDEX_KEYREF:
		registry = schema.keyRefRegistry;
		break;
	  case SchemaConstants.INDEX_NOTATION:
		registry = schema.notationRegistry;
		break;
	}
	if (registry != null) {
	  // Edits the map directly, so the registry's order list keeps the decl at its position.
	  // Renaming element "a" to "b" moves the entry under "a" to "b" in whichever schema holds it;
	  // in other schemas remove returns null and nothing is put.
	  Object item = registry.map.remove(
		oldName.getLocalPart());
	  if (item != null) {
		registry.map.put(
		  newName.getLocalPart(), 
		  item);
	  }
	}
  }
  
  /**
   * Checks this schema's registry of the requested kind, then each include depth-first, stopping
   * at the first hit; includes that fail to load are skipped, and unlike ComponentFinder no
   * namespace resolution is done.
   */
  private NamedSchemaDecl findComponent(
    RegistryFinder finder, String name) 
  {
  	NamedSchemaDecl result = finder.getRegistry(this).get(name);
  	if (result != null) {
  	  return result;
  	}

  	// check includes
  	if (includes.size() > 0) {
  		for (Iterator iter = includes.iterator(); result == null && iter.hasNext(); ) {
  			try {
  				result = ((XsdInclude)iter.next()).getSchema().findComponent(finder, name);
  			} catch (SchemaValidityException e) {
  				// don't care
  			}
  		}
  	}

  	return result;
  }
    
  /**
   * Notifies each registered decl and each include of the old and new namespace; the
   * targetNamespace field itself is assigned by setTargetNamespaceUri.
   */
  public void targetNamespaceChanged(
    String oldNS, String newNS) 
  {
	for (int i = 0; i < registries.length; i++) {
	  OrderedSchemaMap registry = registries[i];
	  for (Iterator iter = registry.getValueList().iterator();
		   iter.hasNext(); ) 
	  {
		SchemaDeclBase item = (SchemaDeclBase)iter.next();
		item.targetNamespaceChanged(
		  oldNS, newNS);
	  }
	}

	// check includes
	for (Iterator iter = includes.iterator(); 
		 iter.hasNext(); ) 
	{
	  XsdInclude include = (XsdInclude)iter.next();
	  include.targetNamespaceChanged(
		oldNS, newNS);
	}

	this.setValidated(false);
  }

  /**
   * Created with this schema as both owner and parent, then appended; if the name is blank or
   * already taken, addToRegistry throws and the new type is not registered.
   */
  public XsdSimpleType createSimpleType(String name) 
    throws SchemaValidityException 
  {
    XsdSimpleType type = new XsdSimpleType(this, this, name);
	addType(type, Integer.MAX_VALUE);
    return type;
  }

  public XsdComplexType createComplexType(String name) 
    throws SchemaValidityException 
  {
    XsdComplexType type = new XsdComplexType(this, this, name);
	addType(type, Integer.MAX_VALUE);
    return type;
  }

  /**
   * Integer.MAX_VALUE is never below order.size(), so the type is appended at the end.
   */
  public void addType(XsdSchemaType type)
    throws SchemaValidityException 
  {
    addType(type, Integer.MAX_VALUE);
  }
  
  /**
   * A null type is ignored; the parent is set inside addToRegistry once the name checks pass.
   */
  public void addType(XsdSchemaType type, int index) 
    throws SchemaValidityException 
  {
  	if (type == null) {
  	  return;
  	}
  	addToRegistry(typeRegistry, type, index);
  }
  
  public List getTypeList() {
  	return typeRegistry.getValueList();
  }

  public void removeType(XsdSchemaType type) 
    throws SchemaValidityException 
  {
  	removeFromRegistry(typeRegistry, type);
  }
  
  public void addAttribute(XsdAttribute attribute)
    throws SchemaValidityException 
  {
    addAttribute(attribute, Integer.MAX_VALUE);
  }
  
  /**
   * The parent is set before the name and duplicate checks; addToRegistry sets it again when
   * registration succeeds.
   */
  public void addAttribute(XsdAttribute attribute, int index)
    throws SchemaValidityException 
  {
    attribute.setParent(this);
  	addToRegistry(attributeRegistry, attribute, index);
  }

  public XsdAttribute createAttribute(String name) 
    throws SchemaValidityException 
  {
	XsdAttribute result = new XsdAttribute(this, this, name);
	addAttribute(result, Integer.MAX_VALUE);
	return result;
  }
  
  public List getAttributeList() {
  	return attributeRegistry.getValueList();
  }

  public void removeAttribute(XsdAttribute attribute) 
    throws SchemaValidityException 
  {
  	removeFromRegistry(attributeRegistry, attribute);
  }

  public void addAttributeGroup(XsdAttributeGroup attributeGroup)
    throws SchemaValidityException 
  {
    addAttributeGroup(attributeGroup, Integer.MAX_VALUE);
  }
  /**
   * Like addAttribute, the parent is assigned before addToRegistry runs its checks.
   */
  public void addAttributeGroup(XsdAttributeGroup attributeGroup, int index)
    throws SchemaValidityException 
  {
    attributeGroup.setParent(this);
  	addToRegistry(attributeGroupRegistry, attributeGroup, index);
  }

  public XsdAttributeGroup createAttributeGroup(String name) 
    throws SchemaValidityException 
  {
	XsdAttributeGroup result = new XsdAttributeGroup(this, this, name);
	addAttributeGroup(result, Integer.MAX_VALUE);
    return result;
  }

  public List getAttributeGroupList() {
  	return attributeGroupRegistry.getValueList();
  }

  public void removeAttributeGroup(XsdAttributeGroup attributeGroup) 
    throws SchemaValidityException 
  {
  	removeFromRegistry(attributeGroupRegistry, attributeGroup);
  }
    
  public XsdElement createElement(String name) 
    throws SchemaValidityException 
  {
  	return createElement(name, Integer.MAX_VALUE);
  }
  
  /**
   * The index places the element only in the cross-registry order list; within elementRegistry it
   * is always appended.
   */
  public XsdElement createElement(String name, int index) 
    throws SchemaValidityException 
  {
	XsdElement result = new XsdElement(this, this, name);
	addElement(result, index);
	return result;
  }
  
  public void addElement(XsdElement element)
    throws SchemaValidityException 
  {
    addElement(element, Integer.MAX_VALUE);
  }
  
  public void addElement(XsdElement element, int index) 
    throws SchemaValidityException 
  {
  	if (element == null) {
  	  return;
  	}
  	addToRegistry(elementRegistry, element, index);
  }

  public List getElementList() {
  	return elementRegistry.getValueList();
  }

  public void removeElement(XsdElement element) 
    throws SchemaValidityException 
  {
  	removeFromRegistry(elementRegistry, element);
  }
  
  public XsdGroup createGroup(String name) 
    throws SchemaValidityException 
  {
	XsdGroup result = new XsdGroup(this, this, name);
	addGroup(result, Integer.MAX_VALUE);
    return result;
  }

  public List getGroupList() {
  	return groupRegistry.getValueList();
  }
  
  public void addGroup(XsdGroup group) 
    throws SchemaValidityException 
  {
    addGroup(group, Integer.MAX_VALUE);
  }
  
  public void addGroup(XsdGroup group, int index) 
    throws SchemaValidityException 
  {
  	if (group == null) {
  	  return;
  	}
  	
  	addToRegistry(groupRegistry, group, index);
  }

  public void removeGroup(XsdGroup group) 
    throws SchemaValidityException 
  {
	removeFromRegistry(groupRegistry, group);
  }

  /**
   * The import is owned by getOwningSchema(), which for a schema is the schema itself.
   */
  public XsdImport createImport(
    String targetNamespaceUri, 
    String schemaLocation) throws SchemaValidityException 
  {
    XsdImport imp = 
	  new XsdImport(
	    this.getOwningSchema(),
		targetNamespaceUri, 
		schemaLocation);

	addImport(imp, Integer.MAX_VALUE);
	return imp;
  }

  public void addImport(XsdImport imp) 
    throws SchemaValidityException 
  {
    addImport(imp, Integer.MAX_VALUE);
  }
  
  /**
   * Imports are kept only in importedSchemas, not in the order list or in a registry. An index in
   * [0, size) inserts there, anything else appends; with two imports, index 5 makes the new one
   * the third. Repeated namespaces are not rejected.
   */
  public void addImport(XsdImport imp, int index) 
    throws SchemaValidityException 
  {
  	if (imp == null) {
  	  return;
  	}
  	
  	if (index >= 0 && index < importedSchemas.size()) {
  	  importedSchemas.add(index, imp);
  	}
  	else {
  	  importedSchemas.add(imp);
  	}
  	
  	imp.setParent(this);
	this.setValidated(false);
  }
  
  /**
   * Unmodifiable view, so changes must go through addImport and removeImport.
   */
  public List getImportList() {
  	return Collections.unmodifiableList(importedSchemas);
  }
  
  /**
   * Only an import whose parent is this schema is removed; any other import is ignored without
   * clearing the validated flag.
   */
  public void removeImport(XsdImport imp) 
    throws SchemaValidityException 
  {
	if (imp == null ||
		imp.getParent() != this) {
	  return;
	}
	importedSchemas.remove(imp);
	imp.setParent(null);
	this.setValidated(false);
  }

  public XsdInclude createInclude(String schemaLocation) 
    throws SchemaValidityException 
  {
    XsdInclude result = new XsdInclude(this, schemaLocation);
	addInclude(result);
    return result;
  }
  
  /**
   * An included schema without a target namespace adopts this schema's namespace before it is
   * added.
   */
  public XsdInclude createInclude(Schema included)
    throws SchemaValidityException 
  {
	XsdInclude result = new XsdInclude(this, included);
	if (included != null &&
	    included.getTargetNamespaceUri() == null) 
	{
	  included.setTargetNamespaceUri(
		this.getTargetNamespaceUri());
	}
	addInclude(result);
	return result;
  }

  public void addInclude(XsdInclude include) 
    throws SchemaValidityException 
  {
    addInclude(include, Integer.MAX_VALUE);
  }
  
  /**
   * Same index rule as addImport: [0, size) inserts there, anything else appends.
   */
  public void addInclude(XsdInclude include, int index) 
    throws SchemaValidityException 
  {
    if (include == null) {
  	  return;
  	}
  	
    if (index >= 0 && index < includes.size()) {
  	  includes.add(index, include);
  	}
  	else {
  	  includes.add(include);
  	}
  	
  	include.setParent(this);
	this.setValidated(false);
  }

  public List getIncludeList() {
  	return SchemaUtils.getReadOnlyList(includes);
  }

  /**
   * Matches includes by the identity of their loaded schema; the first match is removed and the
   * included schema's includingSchema is cleared. Includes that cannot be loaded are skipped, and
   * the validated flag is cleared whether or not a match was found.
   */
  public void removeIncludedSchema(Schema included) {
    if (included == null) {
	  return;
	}
	
	for (int i = 0; i < includes.size(); i++) {
	  try {
		if (((XsdInclude)includes.get(i)).getSchema() ==
			included) 
		{
		  includes.remove(i);
		  included.setIncludingSchema(null);
		  this.setValidated(false);
		  return;
		}
	  }
	  catch (SchemaValidityException e) {
	    // ignore exceptions - no schema
	  }
	}
	this.setValidated(false);
  }
  
  /**
   * Removal is delegated to SchemaUtils.removeComponent; this method itself does not reset the
   * included schema's includingSchema.
   */
  public void removeInclude(XsdInclude include) 
    throws SchemaValidityException 
  {
  	SchemaUtils.removeComponent(include, includes);
	this.setValidated(false);
  }
  
  public List getKeyRefList() {
	return keyRefRegistry.getValueList();
  }
  
  public XsdKeyRef createKeyRef(String name) 
    throws SchemaValidityException 
  {
    // Owned by the owning schema, with this schema as parent.
    XsdKeyRef keyRef = new XsdKeyRef(this.getOwningSchema(), this, name);
	addKeyRef(keyRef, Integer.MAX_VALUE);
    return keyRef;
  }

  public void addKeyRef(XsdKeyRef keyRef) 
    throws SchemaValidityException 
  {
    addKeyRef(keyRef, Integer.MAX_VALUE);
  }
  public void addKeyRef(XsdKeyRef keyRef, int index) 
    throws SchemaValidityException 
  {
  	if (keyRef == null) {
  	  return;
  	}
  	addToRegistry(keyRefRegistry, keyRef, index);
  }
  
  public void removeKeyRef(XsdKeyRef ref) 
    throws SchemaValidityException 
  {
  	removeFromRegistry(keyRefRegistry, ref);
  }
  
  public List getKeyList() {
	return keyRegistry.getValueList();
  }

  public XsdKey createKey(String name) throws SchemaValidityException {
    XsdKey key = new XsdKey(this.getOwningSchema(), this, name);
	addKey(key, Integer.MAX_VALUE);
    return key;
  }

  public void addKey(XsdKey key) 
    throws SchemaValidityException 
  {
    addKey(key, Integer.MAX_VALUE);
  }
  public void addKey(XsdKey key, int index) 
    throws SchemaValidityException 
  {
    if (key == null) {
  	  return;
  	}
  	addToRegistry(keyRegistry, key, index);
  }
  
  public void removeKey(XsdKey key) 
    throws SchemaValidityException 
  {
  	removeFromRegistry(keyRegistry, key);
  }

  public List getUniqueList() {
	return uniqueRegistry.getValueList();
  }
  
  public XsdUnique createUnique(String name) 
    throws SchemaValidityException 
  {
	XsdUnique unique = new XsdUnique(this.getOwningSchema(), this, name);
    addUnique(unique, Integer.MAX_VALUE);
	return unique;
  }

  public void addUnique(XsdUnique unique) 
    throws SchemaValidityException 
  {
    addUnique(unique, Integer.MAX_VALUE);
  }
  public void addUnique(XsdUnique unique, int index) 
    throws SchemaValidityException 
  {
    if (unique == null) {
  	  return;
  	}
  	addToRegistry(uniqueRegistry, unique, index);
  }
  
  public void removeUnique(XsdUnique unique) 
    throws SchemaValidityException 
  {
	removeFromRegistry(uniqueRegistry, unique);
  }
  
  public XsdNotation createNotation(String name, String pub) 
    throws SchemaValidityException 
  {
    // No parent is passed to the constructor; addToRegistry assigns this schema as parent.
    XsdNotation notation = new XsdNotation(this.getOwningSchema(), name, pub);
	addNotation(notation, Integer.MAX_VALUE);
	return notation;
  }

  public void addNotation(XsdNotation notation) 
    throws SchemaValidityException 
  {
    addNotation(notation, Integer.MAX_VALUE);
  }
  public void addNotation(XsdNotation notation, int index) 
    throws SchemaValidityException 
  {
    if (notation == null) {
  	  return;
  	}
  	addToRegistry(notationRegistry, notation, index);
  }
  
  public List getNotationList() {
	return SchemaUtils.getReadOnlyList(notationRegistry);
  }

  public void removeNotation(XsdNotation notation) 
    throws SchemaValidityException 
  {
	removeFromRegistry(notationRegistry, notation);
  }
  
  /**
   * Starts from the inherited mask and adjusts one bit per schema attribute through
   * SchemaUtils.setMaskBit: 0 for targetNamespace, 7 for elementFormDefault, 2 for
   * attributeFormDefault, 33 for version. The form defaults are tested on the fields, so a value
   * inherited from an including schema does not count.
   */
  public long getAttributesAllowMask(boolean omitSet) {
  	long result = super.getAttributesAllowMask(omitSet);
	result = SchemaUtils.setMaskBit(result, omitSet,
		this.getTargetNamespaceUri() != null,
		0);
	result = SchemaUtils.setMaskBit(result, omitSet,
		this.elementFormDefault != null,
		7);
	result = SchemaUtils.setMaskBit(result, omitSet,
		this.attributeFormDefault != null,
		2);
	result = SchemaUtils.setMaskBit(result, omitSet,
		this.version != null,
		33);
  	return result;	
  }

  /**
   * Only types, groups, attributes, elements, attribute groups and notations count here; keys,
   * keyrefs, uniques, imports and includes leave the mask unchanged. For example, one registered
   * element with applyOrder true yields MASK_CONTENT & ~0x80c0.
   */
  public long getContentAllowMask(boolean applyOrder) {
  	long result = MASK_CONTENT;
  	// once top-level components exist, the 0x80c0 content bits are no longer allowed
  	if (applyOrder && (
		this.typeRegistry.size() > 0 || 
		this.groupRegistry.size() > 0 ||
		this.attributeRegistry.size() > 0 ||
		this.elementRegistry.size() > 0 ||
		this.attributeGroupRegistry.size() > 0 ||
		this.notationRegistry.size() > 0)) {
	  result &= ~0x80c0L;
	}
  	return result;	
  }
  
  /**
   * The validating flag stops re-entry when includes or imports lead back to this schema, and an
   * already-validated schema returns at once. Children are checked as imports, includes, then each
   * registry; the flag is marked true only after all of them pass.
   */
  public void validate() throws SchemaValidityException {
	if (validating ||
		this.isValidated()) 
	{
	  return;
	}
	validating = true;
	try {
	  super.validate();
	  SchemaUtils.validateList(this.getImportList());
	  SchemaUtils.validateList(this.getIncludeList());
	  SchemaUtils.validateList(this.getAttributeList());
	  SchemaUtils.validateList(this.getAttributeGroupList());
	  SchemaUtils.validateList(this.getElementList());
	  SchemaUtils.validateList(this.getGroupList());
	  SchemaUtils.validateList(this.getKeyList());
	  SchemaUtils.validateList(this.getKeyRefList());
	  SchemaUtils.validateList(this.getNotationList());
	  SchemaUtils.validateList(this.getTypeList());
	  SchemaUtils.validateList(this.getUniqueList());
	  // Calls super directly, bypassing this class's override, so marking this schema valid does
	  // not reset its including schema.
	  super.setValidated(true);
	}
	finally {
	  // Reset in finally so that a failed validation can be retried.
	  validating = false;
	}
  }
  

  public int getTypeIndex() { return SchemaConstants.INDEX_SCHEMA; }
  
  public SchemaManager getSchemaManager() {
	return this.schemaManager;
  }
  
  /**
   * Invalidates the including schema if it was validated; that call goes through this same
   * override, so the invalidation climbs the include chain toward the root.
   */
  protected void setValidated(boolean validated) {
	super.setValidated(validated);
	if (this.includingSchema != null &&
	    includingSchema.isValidated()) {
	  includingSchema.setValidated(false);
	}
  }
  
  /**
   * Resolution order: a namespace equal to this schema's goes to the root; otherwise imports are
   * searched recursively, then the SchemaManager is asked, and finally, unless STRICT_IMPORT is
   * active and explicit, the schema is fetched or loaded relative to xmlBase and recorded as a new
   * import. Failures from the manager become null.
   */
  Schema getKnownSchemaForUri(String typeTns) 
	throws SchemaValidityException {
	// Both namespaces are normalized the same way before comparing.
	String myTns = StringUtils.normalizeToEmpty(
	  getTargetNamespaceUri(), false);
	String xsdNS = this.getSchemaNamespace();
	typeTns = StringUtils.normalizeToEmpty(typeTns, false);
	boolean skipImports = false;
	if (myTns.equals(typeTns)) {
      return this.getRootSchema();
	}
	// The XSD, XML and XMLNS namespaces skip the import search and go straight to the
	// SchemaManager.
	if (xsdNS.equals(typeTns) ||
		XMLConstants.XML_NS_URI.equals(typeTns) ||
		XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(typeTns)) 
	{
	  skipImports = true;
	}
	
	// request type from one of the imports
	Schema schema = null;
	if (!skipImports) {
	  // Records the namespaces already traversed so that findImport stops on import cycles.
	  Set seen = new HashSet();
	  XsdImport imp = findImport(this, typeTns, seen);
	  schema = (imp == null ? 
				null : 
				imp.getSchema());
	}
	
	// no schema - try to get it from the manager
	if (schema == null) {
      try {
	    schema = this.schemaManager.getSchema(typeTns);
	  }
	  // lookup failures are tolerated
	  catch (Exception e) {
	    schema = null;
	  }
	}
	
	// unless strict imports are explicitly on, load the schema
	// and record it as an import
	if (schema == null && 
		(!Schema.STRICT_IMPORT.isActive() ||
		 !Schema.STRICT_IMPORT.isExplicit())) 
	{
	  try {
	    schema = this.schemaManager.getSchema(typeTns);
		if (schema == null) {
		  schema = this.schemaManager.loadSchema(
		    this.xmlBase, typeTns);
		}
		// Appended directly to importedSchemas, so addImport's index handling, parent assignment
		// and clearing of the validated flag do not run here.
		XsdImport imp = new XsdImport(getOwningSchema(), schema);
		importedSchemas.add(imp);
	  }
	  // ignore exceptions
	  catch (Exception e) {
	    // do nothing
	  }
	}

	return schema;
  }
  
  /**
   * Depth-first search through the import graph, returning the first import whose namespace
   * matches. Meeting an already-seen namespace ends the scan of that list: with A importing B and
   * B importing A, a search from A adds B, then A, and stops at B's second visit. Exceptions from
   * imp.getSchema() propagate.
   */
  private XsdImport findImport(
	Schema schema, String uri, Set seen) 
	throws SchemaValidityException
  {
  	if (schema == null) {
  	  return null;
  	}
	uri = StringUtils.normalizeToNull(uri, false);
	XsdImport result = null;
	for (Iterator iter = schema.getImportList().iterator();
		 result == null && iter.hasNext(); ) 
	{
	  XsdImport imp = (XsdImport)iter.next();
	  String namespace = imp.getNamespace();
	  if (seen.contains(namespace)) {
	    break;
	  }
	  if (StringUtils.stringEquals(
		namespace, uri)) 
	  {
		return imp;
	  }
	  seen.add(namespace);
	  result = findImport(imp.getSchema(), uri, seen);
	}
	return result;
  }
  
	/**
	 * Rules for every add: the decl needs a non-blank local name that is unique within this
	 * registry; names in includes are not checked here. The index positions it only in the order
	 * list: with three entries, index 1 puts it second, while -1 or Integer.MAX_VALUE appends.
	 */
	private void addToRegistry(
	  OrderedSchemaMap registry, 
	  NamedSchemaDecl value,
	  int index) throws SchemaValidityException 
	{
		String name = value.getLocalName();
		if (name == null ||
		    "".equals(name)) {
		  throw new SchemaValidityException(
		    new ResourceKey("xml.schema.som.schema.contentname"),
			new Object[] {
			  SchemaUtils.getTargetNS(this),
			  value.getTagName()
			});
		}
		
		if (registry.get(name) != null) {
		  throw new SchemaValidityException(
			new ResourceKey("xml.schema.som.schema.dup"),
			new Object[] {
			  SchemaUtils.getTargetNS(this),
			  value.getTagName(),
			  name,
			  registry.get(name).getTagName()
			});
		}
		// Only reached after both checks pass, so a failing add leaves the registry, the order
		// list and the parent untouched.
		registry.add(value);
		if (index >= 0 && index < order.size()) {
		  order.add(index, value);
		}
		else {
		  order.add(value);
		}
		value.setParent(this);
		this.setValidated(false);
		if (logger.isDebugEnabled()) {
		  logger.debug("Schema adding: " + value);
		}
	}
	
	/**
	 * Undoes addToRegistry: registry entry, position in the order list and parent are cleared, and
	 * the schema is marked unvalidated.
	 */
	private void removeFromRegistry(OrderedSchemaMap registry, NamedSchemaDecl decl) {
		registry.remove(decl);
		order.remove(decl);
		decl.setParent(null);
		this.setValidated(false);
	}

	/**
	 * A schema element may carry several annotations, unlike components that allow only one.
	 */
	protected boolean allowMultipleAnnotations() {
		return true;
	}
	
	/**
	 * Only visitSchema is called; any walk into the children is left to the visitor.
	 */
	public void accept(XsdVisitor visitor) throws SchemaValidityException {
	  visitor.visitSchema(this);
	}
	
	/**
	 * Lists only the attribute, element, type, group and attribute group registries.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(10*1024);
		result.append(super.toString());
		result.append(" attributes=[").append(attributeRegistry).append("], ");
		result.append("elements=[").append(elementRegistry).append("], ");
		result.append("types=[").append(typeRegistry).append("], ");
		result.append("groups=[").append(groupRegistry).append("], ");
		result.append("attributeGroups=[").append(attributeGroupRegistry);
		return result.toString();
	}
  
	/**
	 * Template for QName lookups: subclasses supply the per-schema registry lookup, and this class
	 * adds namespace resolution and include traversal.
	 */
	private abstract static class ComponentFinder {
	  public SchemaDeclBase findComponent(Schema schema, QName name)
		throws SchemaValidityException
	  {
		// Exceptions from getKnownSchemaForUri propagate; an unresolved namespace yields null.
		String uri = StringUtils.normalizeToNull(
		  name.getNamespaceURI(), false);
		schema = schema.getKnownSchemaForUri(uri);
		if (schema == null) {
		  return null;
		}
		return findComponent(schema, name.getLocalPart());
	  }
	  
	  /**
	   * Searches the given schema, then each of its includes recursively, so nested includes are
	   * covered; includes that fail to load are skipped.
	   */
	  public SchemaDeclBase findComponent(Schema schema, String name)
	  {
	  	SchemaDeclBase result = getComponent(schema, name);
	  	if (result != null) {
	  	  return result;
	  	}
		List includes = schema.getIncludeList();
		for (Iterator iter = includes.iterator(); 
			 result == null && iter.hasNext(); ) 
		{
		  try { 
			result = findComponent(
			  ((XsdInclude)iter.next()).getSchema(), name);
		  }
		  // ignore include exceptions
		  catch (SchemaValidityException e) {
		  }
		}
		
		return result;
	  }
	  
	  public abstract SchemaDeclBase getComponent(Schema schema, String name);
	}
  
  /**
   * Name-indexed map of schema decls that keeps insertion order.
   */
  public final static class OrderedSchemaMap implements Serializable {
    /**
     * Values in insertion order; immutableOrder is a live read-only view of this list, so callers
     * of getValueList see later additions and removals but cannot modify it.
     */
    private List order = new ArrayList(10);
    private List immutableOrder = 
	  Collections.unmodifiableList(order);
    /**
     * Keyed by local name; Schema.changeName rekeys entries here directly.
     */
    private Map map = new HashMap();
    
	/**
	 * Adds the schema decl to the map, replacing any decl with the same name.
	 *
	 * @param value the schema decl to add
	 */
    public void add(NamedSchemaDecl value) throws SchemaValidityException {
	  String key = value.getLocalName();
	  
	  // When a value already exists under this key, the old value is dropped from order and the
	  // new one is appended, so a replacement moves to the end: [a, b, c] plus a new b gives [a,
	  // c, b].
	  Object item = map.put(key, value);
	  if (item != null) {
	    int i = order.size();
		NamedSchemaDecl current;
		while (--i >= 0) {
		  current = (NamedSchemaDecl)order.get(i);
		  if (key.equals(current.getLocalName())) {
			order.remove(i);
			break;
		  }
		}
	  }
	  order.add(value);
	  return;
	}
	
    public NamedSchemaDecl get(String key) {
	  return (NamedSchemaDecl)map.get(key);
	}
    public List getValueList() { return  immutableOrder; }
    /**
     * Removes the map entry under the entry's local name; if no entry existed, order is left
     * alone, otherwise the exact instance is removed from order by identity. A
     * SchemaValidityException from getLocalName is swallowed.
     */
    public void remove(NamedSchemaDecl entry) {
	  try {
		String key = entry.getLocalName();
		if (map.remove(key) == null) {
		  return;
		}
		if (entry != null) {
		  for (int i = order.size(); --i >= 0; ) {
			if (order.get(i) == entry) {
			  order.remove(i);
			  return;
			}
		  }
		}
	  } catch (SchemaValidityException e) {
		// ignore
	  }
	}
    /**
     * Counts the order list, which getContentAllowMask uses to detect registered components.
     */
    public int size() { return order.size(); }
  	  
	public String toString() { return "OrderedSchemaMap[values=" + order + "]"; }
  }
  
  /**
   * Maps a schema to one of its registries; the implementations live in REGISTRY_FINDERS and are
   * used by nameChanged and findComponent.
   */
  private interface RegistryFinder {
	public OrderedSchemaMap getRegistry(Schema schema);
  }
}
