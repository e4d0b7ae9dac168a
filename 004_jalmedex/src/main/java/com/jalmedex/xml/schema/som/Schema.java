/*
 * Holds the object model of one XML Schema document: top-level components are built by factory
 * methods, stored in per-kind OrderedSchemaMap registries keyed by local name, and also recorded
 * in one shared order list that keeps declaration order across all kinds. Qualified-name lookups
 * first resolve the namespace to a Schema (this one, one from a system or context SchemaManager,
 * or one reached through the import graph) and then read that schema's registry. Registry
 * additions and most setters clear the validated flag, and validate() re-checks the component
 * lists only while it is clear.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.IOException;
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

import javax.xml.namespace.QName;

public class Schema extends Annotated implements Capabilities.AttributeListCapable, Capabilities.AttributeGroupListCapable, Capabilities.BlockCapable, Capabilities.ComplexTypeCapable, Capabilities.ElementListCapable, Capabilities.FinalCapable, Capabilities.GroupListCapable, Capabilities.ImportListCapable, Capabilities.KeyListCapable, Capabilities.KeyRefListCapable, Capabilities.NotationListCapable, Capabilities.SimpleTypeCapable, Capabilities.TypeListCapable, Capabilities.UniqueListCapable {

/**
 * Debug flag read in getKnownSchemaForUri: the implicit-import fallback is skipped only when this
 * flag is both active and explicitly set.
 */
public static final DebugFlag STRICT_IMPORT = DebugControl.getDebugFlag("feature/schema/strictImport");

//the URI for this schema
private String targetNamespace;

//defines XSD version (e.g. http://www.w3.org/2001/XMLSchema - default)
private String xsdNamespace = "http://www.w3.org/2001/XMLSchema";
/**
 * Each registry holds the top-level declarations of one kind, looked up by local name only; the
 * namespace part of a QName is resolved to a Schema before a registry is consulted.
 */
private final OrderedSchemaMap attributeRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap typeRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap groupRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap elementRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap attributeGroupRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap keyRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap uniqueRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap keyRefRegistry = new OrderedSchemaMap();
private final OrderedSchemaMap notationRegistry = new OrderedSchemaMap();
/**
 * Maps a substitution-group head QName to a Set of member element QNames; entries live in the
 * schema that owns the head's namespace, not in the schema that added them.
 */
private final Map substitutionGroups = new HashMap();
//List<XsdImport>
private final List importedSchemas = new ArrayList();

//List<TypeListener>
private List typeListeners = Collections.EMPTY_LIST;

//schema-level default attributes
private Boolean elementFormDefault;
/**
 * Null means the attribute was never set; the getters report false in that case, and
 * getAttributesAllowMask tells the unset case apart from an explicit false.
 */
private Boolean attributeFormDefault;
/**
 * -1 marks "not specified"; the mask getters return 0 for it, while hasBlock/hasFinal still tell
 * it apart from an explicit empty list.
 */
private long blockDefault = -1;
private long finalDefault = -1;
private String schemaLocation;
/**
 * Kept apart from schemaLocation; both are copied into the XsdImport recorded when a schema is
 * pulled in implicitly.
 */
private String loadedFromLocation;
private Namespaces namespaces;
private String version;

//defines the order in which types, attributes and elements are defined
//contains NamedSchemaDecl objects
private List order = new ArrayList(30);

/**
 * Base URL passed to SchemaManager.loadSchema when a namespace has to be loaded on demand.
 */
private URL xmlBase;

public static final long MASK_ALLOW_ATTRIBUTES = 6311L;

public static final long MASK_EXCLUDE_WITH_CONTENT = -32961L;

public static final long MASK_CONTENT = -2140109061L;


/**
 * Delegates to the two-argument constructor, then registers a "tns" prefix only when the namespace
 * survived blank-filtering, and always an "xsd" prefix for the current XSD namespace.
 */
public Schema(String namespaceUri) {
    this(namespaceUri, new Namespaces());

    //set up the namespaces
    if (targetNamespace != null) {
        getDefinedNamespaces().addNamespacePrefix("tns", targetNamespace);
    }
    getDefinedNamespaces().addNamespacePrefix("xsd", xsdNamespace);
}

/**
 * The superclass is built with no owner, so the schema sets itself as its own owning schema;
 * nested components are then created with this as owner. A null or empty namespace URI is stored
 * as null, meaning no target namespace.
 */
public Schema(String namespaceUri, Namespaces namespaces) {
    super(null, null);
    super.setOwningSchema(this);

    if (StringUtils.isNullOrEmpty(namespaceUri, true)) {
        targetNamespace = null;
    }
    else {
        targetNamespace = namespaceUri;
    }

    this.namespaces = (namespaces == null) ? new Namespaces() : namespaces;
}

public URL getXmlBase() {
    return xmlBase;
}

public void setXmlBase(URL xmlBase) {
    this.xmlBase = xmlBase;
}

public String getVersion() {
    return version;
}

public void setVersion(String version) {
    this.version = version;
}

/**
 * Returns false both when explicitly set to false and when never set.
 */
public boolean getElementFormDefault() {
    return (elementFormDefault == null) ? false : elementFormDefault.booleanValue();
}

/**
 * Stored as a Boolean so the set-versus-unset state survives for getAttributesAllowMask; any
 * change invalidates the schema.
 */
public void setElementFormDefault(boolean elementFormDefault) {
    this.elementFormDefault = (elementFormDefault) ? Boolean.TRUE : Boolean.FALSE;
    setValidated(false);
}

public boolean getAttributeFormDefault() {
    return (attributeFormDefault == null) ? false : attributeFormDefault.booleanValue();
}

public void setAttributeFormDefault(boolean attributeFormDefault) {
    this.attributeFormDefault = (attributeFormDefault) ? Boolean.TRUE : Boolean.FALSE;
    setValidated(false);
}

public void setBlockList(String items) throws SchemaValidityException {
    // Converts the list text to a bit mask limited to the bits allowed by the given constant; an
    // invalid item is reported through SchemaValidityException, and in that case blockDefault and
    // the validated flag stay unchanged.
    blockDefault = SchemaUtils.getTagMaskFromList(items, -9223372036854579200L);
    setValidated(false);
}

public long getBlockMask() {
    // Maps the -1 sentinel to 0 so callers can test bits without first checking hasBlock().
    return (blockDefault == -1) ? 0 : blockDefault;
}

public String getBlockList() {
    return SchemaUtils.getListFromTagMask((blockDefault == -1) ? 0 : blockDefault, -9223372036854579200L);
}

public boolean hasBlock() {
    return blockDefault != -1;
}

public void setFinalList(String items) throws SchemaValidityException {
    // Same conversion as setBlockList, with its own permitted-bits constant.
    finalDefault = SchemaUtils.getTagMaskFromList(items, -9223372036853792768L);
    setValidated(false);
}

public long getFinalMask() {
    return (finalDefault == -1) ? 0 : finalDefault;
}

public String getFinalList() {
    return SchemaUtils.getListFromTagMask((finalDefault == -1) ? 0 : finalDefault, -9223372036853792768L);
}

public boolean hasFinal() {
    return finalDefault != -1;
}

public void setSchemaLocation(String location) {
    schemaLocation = location;
}

public String getSchemaLocation() {
    return schemaLocation;
}

public void setLoadedFromLocation(String location) {
    loadedFromLocation = location;
}

public String getLoadedFromLocation() {
    return loadedFromLocation;
}

/**
 * Unlike the constructor, the URI is stored as given. A non-null URI updates the existing "tns"
 * prefix or adds one if it is missing; null removes the "tns" prefix.
 */
public void setTargetNamespaceUri(String uri) {
    targetNamespace = uri;
    if (targetNamespace != null) {
        //if there is a tns then it must have a prefix so we create one if it is missing
        if (getDefinedNamespaces().getURIForPrefix("tns") != null) {
            getDefinedNamespaces().setNamespacePrefix("tns", targetNamespace);
        }
        else {
            getDefinedNamespaces().addNamespacePrefix("tns", targetNamespace);
        }
    }
    else {
        getDefinedNamespaces().removeNamespacePrefix("tns", true);
    }
}

public String getTargetNamespaceUri() {
    return targetNamespace;
}

/**
 * Change the namespace URI of the schema used to parse the schema file (e.g. http://www.w3.org/2001/XMLSchema) 
 */
public void setSchemaNamespace(String uri) {
    xsdNamespace = uri;
    setValidated(false);
}

public String getSchemaNamespace() {
    return xsdNamespace;
}

public Namespaces getDefinedNamespaces() {
    // Created lazily because setDefinedNamespaces may have stored null.
    if (namespaces == null) {
        namespaces = new Namespaces();
    }
    return namespaces;
}

public void setDefinedNamespaces(Namespaces namespaces) {
    this.namespaces = namespaces;
}

/**
 * The group is stored in the schema that owns the head's namespace, so that schema is marked
 * unvalidated as well. If the namespace resolves to no schema, a SchemaValidityException is
 * thrown; adding the same element twice leaves a single entry because the members form a Set.
 */
public void addElementToSubstitutionGroup(QName groupName, QName elementName) throws SchemaValidityException {
    Schema schema = getKnownSchemaForUri(groupName.getNamespaceURI());
    if (schema != null) {
        Set group = (Set) schema.substitutionGroups.get(groupName);
        if (group == null) {
            group = new HashSet();
            schema.substitutionGroups.put(groupName, group);
        }
        group.add(elementName);
        schema.setValidated(false);
    }
    else {
        throw new SchemaValidityException(resources.msg("xml.schema.som.badsubstgroup", groupName, getTargetNamespaceUri()));
    }
}

/**
 * Unlike adding, an unresolvable namespace or an unknown group is ignored silently.
 */
public void removeElementFromSubstitutionGroup(QName groupName, QName elementName) {
    Schema schema = getKnownSchemaForUri(groupName.getNamespaceURI());
    if (schema != null) {
        Set group = (Set) schema.substitutionGroups.get(groupName);
        if (group != null) {
            group.remove(elementName);
        }
    }
}

/**
 * Never returns null: an unknown group or namespace yields the shared immutable empty set. A found
 * group is returned as the live Set.
 */
public Set getSubstitutionGroupMembers(QName groupName) {
    Set result = null;
    Schema schema = getKnownSchemaForUri(groupName.getNamespaceURI());
    if (schema != null) {
        result = (Set) schema.substitutionGroups.get(groupName);
    }
    return (result == null) ? Collections.EMPTY_SET : result;
}

public List getComponentOrder() {
    return SchemaUtils.getReadOnlyList(order);
}

/**
 * Resolves the QName's namespace first, so a type from an imported namespace is read from that
 * schema's registry. Resolution may record an implicit import as a side effect; the other QName
 * lookups below work the same way.
 */
public XsdSchemaType getType(QName name) {
    XsdSchemaType result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdSchemaType) schema.typeRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdAttribute getAttribute(QName name) {
    XsdAttribute result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdAttribute) schema.attributeRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdAttributeGroup getAttributeGroup(QName name) {
    XsdAttributeGroup result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdAttributeGroup) schema.attributeGroupRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdElement getElement(QName name) {
    XsdElement result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdElement) schema.elementRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdGroup getGroup(QName name) {
    XsdGroup result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdGroup) schema.groupRegistry.get(name.getLocalPart());
    }
    return result;
}

/**
 * Scans from the end, so if two imports share a namespace the one added last is returned.
 */
public XsdImport getImport(String namespace) {
    int i = importedSchemas.size();
    while (--i >= 0) {
        XsdImport imp = (XsdImport) importedSchemas.get(i);
        if (StringUtils.stringEquals(namespace, imp.getTargetNamespaceUri())) {
            return imp;
        }
    }
    return null;
}

public XsdKeyRef getKeyRefDecl(QName name) throws SchemaValidityException {
    XsdKeyRef result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdKeyRef) schema.keyRefRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdKey getKeyDecl(QName name) throws SchemaValidityException {
    XsdKey result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdKey) schema.keyRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdUnique getUniqueDecl(QName name) throws SchemaValidityException {
    XsdUnique result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdUnique) schema.uniqueRegistry.get(name.getLocalPart());
    }
    return result;
}

public XsdNotation getNotation(QName name) throws SchemaValidityException {
    XsdNotation result = null;
    Schema schema = getKnownSchemaForUri(name.getNamespaceURI());
    if (schema != null) {
        result = (XsdNotation) schema.notationRegistry.get(name.getLocalPart());
    }
    return result;
}

/**
 * Listeners are notified before the registry insert; a listener that throws stops the type from
 * being registered, and a duplicate name is rejected only after listeners have already seen the
 * type.
 */
public XsdSimpleType createSimpleType(String name) throws SchemaValidityException {
    XsdSimpleType type = new XsdSimpleType(this, this, name);
    fireTypeAdded(type);
    addToRegistry(typeRegistry, type);
    if (logger.isDebugEnabled()) {
        logger.debug("createSimpleType '"+name+"': " + name);
    }
    return type;
}

public XsdComplexType createComplexType(String name) throws SchemaValidityException {
    XsdComplexType type = new XsdComplexType(this, this, name);
    fireTypeAdded(type);
    addToRegistry(typeRegistry, type);
    if (logger.isDebugEnabled()) {
        logger.debug("createComplexType '"+name+"': " + name);
    }
    setValidated(false);
    return type;
}

public List getTypeList() {
    return typeRegistry.getValueList();
}

/**
 * Listeners hear of the removal only after removeFromRegistry succeeded; removing a type that is
 * not registered throws first, so no event fires.
 */
public void removeType(XsdSchemaType type) throws SchemaValidityException {
    removeFromRegistry(typeRegistry, type);
    fireTypeRemoved(type);
}

/**
 * Only null is rejected here; an empty name passes this check but is refused by addToRegistry.
 */
public XsdAttribute createAttribute(String name) throws SchemaValidityException {
    if (name == null) {
        throw new SchemaValidityException(resources.msg("xml.schema,som.toplevelname"));
    }
    XsdAttribute result = new XsdAttribute(this, this, name);
    addToRegistry(attributeRegistry, result);
    return result;
}

public List getAttributeList() {
    return attributeRegistry.getValueList();
}

public void removeAttribute(XsdAttribute attribute) throws SchemaValidityException {
    removeFromRegistry(attributeRegistry, attribute);
}

public XsdAttributeGroup createAttributeGroup(String name) throws SchemaValidityException {
    if (name == null) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.attrgroupname"));
    }

    XsdAttributeGroup result = new XsdAttributeGroup(this, this, name);
    addToRegistry(attributeGroupRegistry, result);
    return result;
}

public List getAttributeGroupList() {
    return attributeGroupRegistry.getValueList();
}

public void removeAttributeGroup(XsdAttributeGroup attributeGroup) throws SchemaValidityException {
    removeFromRegistry(attributeGroupRegistry, attributeGroup);
}

public XsdElement createElement(String name) throws SchemaValidityException {
    return createElement(name, -1);
}

/**
 * The index is a position in the cross-kind order list, not within the element registry; -1 or any
 * index at or beyond its size appends.
 */
public XsdElement createElement(String name, int index) throws SchemaValidityException {
    if (name == null || "".equals(name)) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.elementname"));
    }
    XsdElement result = new XsdElement(this, this, name);
    addToRegistry(elementRegistry, result, index);
    return result;
}

public List getElementList() {
    return elementRegistry.getValueList();
}

public void removeElement(XsdElement element) throws SchemaValidityException {
    removeFromRegistry(elementRegistry, element);
}

public XsdGroup createGroup(String name) throws SchemaValidityException {
    if (name == null || "".equals(name)) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.groupname"));
    }
    XsdGroup result = new XsdGroup(this, this, name);
    addToRegistry(groupRegistry, result);
    return result;
}

public List getGroupList() {
    return groupRegistry.getValueList();
}

public void removeGroup(XsdGroup group) throws SchemaValidityException {
    removeFromRegistry(groupRegistry, group);
}

/**
 * A duplicate namespace is not an error: a warning is logged and null is returned, so callers must
 * check for null before using the result.
 */
public XsdImport createImport(String targetNamespaceUri, String schemaLocation) throws SchemaValidityException {
    if (getImport(targetNamespaceUri) != null) {
        logger.warning(resources.msg("xml.schema.som.dupimport", targetNamespaceUri));
        return null;
    }
    XsdImport imp = new XsdImport(getOwningSchema(), targetNamespaceUri, schemaLocation);
    importedSchemas.add(imp);
    return imp;
}

public List getImportList() {
    return Collections.unmodifiableList(importedSchemas);
}

/**
 * Only imports whose parent is this schema are removed; null or a foreign import is ignored.
 */
public void removeImport(XsdImport imp) throws SchemaValidityException {
    if (imp != null && imp.getParent() == this) {
        importedSchemas.remove(imp);
        imp.setParent(null);
    }
}

public List getKeyRefList() {
    return keyRefRegistry.getValueList();
}

/**
 * Unlike elements and groups, the name is not checked here; a null or empty name is refused by
 * addToRegistry.
 */
public XsdKeyRef createKeyRef(String name) throws SchemaValidityException {
    XsdKeyRef keyRef = new XsdKeyRef(getOwningSchema(), this, name);
    addToRegistry(keyRefRegistry, keyRef);
    return keyRef;
}

public void removeKeyRef(XsdKeyRef ref) throws SchemaValidityException {
    removeFromRegistry(keyRefRegistry, ref);
}

public List getKeyList() {
    return keyRegistry.getValueList();
}

public XsdKey createKey(String name) throws SchemaValidityException {
    XsdKey key = new XsdKey(getOwningSchema(), this, name);
    addToRegistry(keyRegistry, key);
    return key;
}

public void removeKey(XsdKey key) throws SchemaValidityException {
    removeFromRegistry(keyRegistry, key);
}

public List getUniqueList() {
    return uniqueRegistry.getValueList();
}

public XsdUnique createUnique(String name) throws SchemaValidityException {
    XsdUnique unique = new XsdUnique(getOwningSchema(), this, name);
    addToRegistry(uniqueRegistry, unique);
    return unique;
}

public void removeUnique(XsdUnique unique) throws SchemaValidityException {
    removeFromRegistry(uniqueRegistry, unique);
}

/**
 * The notation is built without this schema as parent argument, unlike the other factory methods.
 */
public XsdNotation createNotation(String name, String pub) throws SchemaValidityException {
    XsdNotation notation = new XsdNotation(getOwningSchema(), name, pub);
    addToRegistry(notationRegistry, notation);
    return notation;
}

public List getNotationList() {
    return SchemaUtils.getReadOnlyList(notationRegistry);
}

public void removeNotation(XsdNotation notation) throws SchemaValidityException {
    removeFromRegistry(notationRegistry, notation);
}

/**
 * Each extra bit is set only when the matching schema attribute has a value, so unset form
 * defaults and a missing target namespace or version leave their bits clear.
 */
public long getAttributesAllowMask(boolean omitSet) {
    long result = super.getAttributesAllowMask(omitSet);
    result = SchemaUtils.setMaskBit(result, omitSet, getTargetNamespaceUri() != null, 0);
    result = SchemaUtils.setMaskBit(result, omitSet, elementFormDefault != null, 7);
    result = SchemaUtils.setMaskBit(result, omitSet, attributeFormDefault != null, 2);
    result = SchemaUtils.setMaskBit(result, omitSet, version != null, 33);
    return result;
}

/**
 * Starts from MASK_CONTENT. When applyOrder is true and any type, group, attribute, element,
 * attribute group or notation is already declared, the bits in 0x80c0 are cleared; keys, uniques
 * and keyrefs do not count toward this test.
 */
public long getContentAllowMask(boolean applyOrder) {
    long result = Schema.MASK_CONTENT;
    if (applyOrder) {
        //once declarations exist, the leading content bits are no longer allowed
        if (typeRegistry.size() > 0 || groupRegistry.size() > 0 || attributeRegistry.size() > 0 || elementRegistry.size() > 0 || attributeGroupRegistry.size() > 0 || notationRegistry.size() > 0) {
            result &= ~0x80c0L;
        }
    }
    return result;
}

/**
 * The validated flag is set only after every list passes; if any component throws, the flag stays
 * false and the next call repeats the whole check.
 */
public void validate() throws SchemaValidityException {
    if (!isValidated()) {
        super.validate();
        SchemaUtils.validateList(getAttributeList());
        SchemaUtils.validateList(getAttributeGroupList());
        SchemaUtils.validateList(getElementList());
        SchemaUtils.validateList(getGroupList());
        SchemaUtils.validateList(getImportList());
        SchemaUtils.validateList(getKeyList());
        SchemaUtils.validateList(getKeyRefList());
        SchemaUtils.validateList(getNotationList());
        SchemaUtils.validateList(getTypeList());
        SchemaUtils.validateList(getUniqueList());
        super.setValidated(true);
    }
}

/**
 * Fixed index for this component kind; addToRegistry shifts a component's index into a one-bit
 * mask to name its kind in error messages.
 */
public int getTypeIndex() {
    return 26;
}

/**
 * Iterates by index over the current list; a SchemaValidityException from any listener stops the
 * loop and propagates to the caller.
 */
protected void fireTypeAdded(XsdSchemaType type) throws SchemaValidityException {
    int size = typeListeners.size();
    for (int i = 0; i < size; i++) {
        ((Capabilities.TypeListener)typeListeners.get(i)).typeAdded(type);
    }
}

protected void fireTypeRemoved(XsdSchemaType type) throws SchemaValidityException {
    int size = typeListeners.size();
    for (int i = 0; i < size; i++) {
        ((Capabilities.TypeListener)typeListeners.get(i)).typeRemoved(type);
    }
}

/**
 * The shared immutable empty list is a sentinel, recognised by identity and swapped for a real
 * ArrayList on the first registration.
 */
public void addTypeListener(Capabilities.TypeListener listener) {
    if (typeListeners == Collections.EMPTY_LIST) {
        typeListeners = new ArrayList();
    }
    typeListeners.add(listener);
}

public void removeTypeListener(Capabilities.TypeListener listener) {
    typeListeners.remove(listener);
}

/**
 * Get the Schema associated with the given namespace URI.
 */
private Schema getKnownSchemaForUri(String typeTns) {
    Schema schema;
    String myTns = StringUtils.normalizeToEmpty(getTargetNamespaceUri(), false);
    String xsdNS = getSchemaNamespace();

    typeTns = StringUtils.normalizeToEmpty(typeTns, false);
    if ("http://www.w3.org/XML/1998/namespace".equals(typeTns) || "http://www.w3.org/2000/xmlns/".equals(typeTns)) {
        try {
            // A null result is returned at once without trying the fallback; only an exception
            // lets resolution continue with the steps below.
            schema = SchemaManager.getSystemInstance().getSchema(typeTns);
            return schema;
        }
        catch (Exception e) {
            schema = null;
        }
    }

    if (myTns.equals(typeTns)) {
        schema = this;
    }
    else if (typeTns.equals(xsdNS)) {
        try {
            schema = SchemaManager.getContextInstance().getSchema(xsdNS);
        }
        catch (IOException e) {
            schema = null;
        }
        catch (SchemaValidityException e) {
            schema = null;
        }
    }
    else {
        Set seen = new HashSet();
        XsdImport imp = findImport(this, typeTns, seen);
        schema = (imp == null) ? null : imp.getSchema();
    }

    //unless strict imports are explicitly on, fall back to the context schema manager and record an implicit import
    if (schema == null && (!STRICT_IMPORT.isActive() || !STRICT_IMPORT.isExplicit()) ) {
        try {
            SchemaManager schemaManager = SchemaManager.getContextInstance();
            schema = schemaManager.getSchema(typeTns);
            if (schema == null) {
                schema = schemaManager.loadSchema(xmlBase, typeTns);
            }
            XsdImport imp = new XsdImport(getOwningSchema(), typeTns, schema.getSchemaLocation(), schema.getLoadedFromLocation(), schema);
            importedSchemas.add(imp);
        }
        catch (Exception e) {
            //ignore
        }
    }
    return schema;
}

/**
 * Depth-first search of the import graph that returns the first import whose namespace matches.
 * The seen set is shared across the recursion to avoid cycles, and hitting an already-seen
 * namespace ends the scan of the current import list rather than skipping one entry. For example,
 * if A imports B and B imports A, searching from A for "urn:c" visits B, then finds A's namespace
 * seen and stops.
 */
private XsdImport findImport(Schema schema, String uri, Set seen) {
    if (schema == null) {
        return null;
    }
    
    XsdImport result = null;
    Iterator iter = schema.getImportList().iterator();
    while (iter.hasNext() && result == null) {
        XsdImport imp = (XsdImport) iter.next();
        String namespace = imp.getNamespace();
        if (seen.contains(namespace)) {
            break;
        }
        if (StringUtils.stringEquals(namespace, uri)) {
            return imp;
        }
        seen.add(namespace);
        result = findImport(imp.getSchema(), uri, seen);
    }
    return result;
}

private void addToRegistry(OrderedSchemaMap registry, NamedSchemaDecl value) throws SchemaValidityException {
    addToRegistry(registry, value, -1);
}

/**
 * Names must be non-empty and unique within this registry; a duplicate throws before either list
 * changes, so the replace-on-add behaviour of OrderedSchemaMap is never reached from here. Any
 * negative index other than -1 makes ArrayList.add throw IndexOutOfBoundsException.
 */
private void addToRegistry(OrderedSchemaMap registry, NamedSchemaDecl value, int index) throws SchemaValidityException {
    String name = value.getLocalName();
    if (name == null || "".equals(name)) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.contentname"));
    }
    if (registry.get(name) != null) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.defined", SchemaUtils.getListFromTagMask(1L << value.getTypeIndex()), name));
    }
    registry.add(value);
    if (index == -1 || index >= order.size()) {
        order.add(value);
    }
    else {
        order.add(index, value);
    }
    setValidated(false);

    if (logger.isDebugEnabled()) {
        logger.debug("Schema adding: " + value);
    }
}

/**
 * A declaration missing from the registry throws before the order list is touched.
 */
private void removeFromRegistry(OrderedSchemaMap registry, NamedSchemaDecl decl) throws SchemaValidityException {
    registry.remove(decl);
    order.remove(decl);
}

protected boolean allowMultipleAnnotations() {
    return true;
}

/**
 * Only the attribute, element, type, group and attribute-group registries are printed.
 */
public String toString() {
    StringBuffer result = new StringBuffer(10240);
    result.append(super.toString())
    .append(" attributes=[").append(attributeRegistry)
    .append("], elements=[").append(elementRegistry)
    .append("], types=[").append(typeRegistry)
    .append("], groups=[").append(groupRegistry)
    .append("], attributeGroups=[").append(attributeGroupRegistry);
    return result.toString();
}


/**
 * List-backed map keyed by each declaration's local name, so insertion order is preserved for
 * getValueList. Lookups are linear scans from the end.
 */
public final static class OrderedSchemaMap implements Serializable {

    private List order = new ArrayList(10);
    /**
     * Unmodifiable view over order: callers see later additions and removals but cannot change the
     * list through it.
     */
    private List immutableOrder = Collections.unmodifiableList(order);

    /**
     * A declaration with the same local name is dropped before the new one is appended, so a
     * replacement moves to the end of the order.
     */
    public void add(NamedSchemaDecl value) throws SchemaValidityException {
        String key = value.getLocalName();
        int i = order.size();
        while (--i >= 0) {
            NamedSchemaDecl item = (NamedSchemaDecl) order.get(i);
            if (key.equals(item.getLocalName())) {
                order.remove(i);
                break;
            }
        }
        order.add(value);
    }

    /**
     * getLocalName may throw a checked SchemaValidityException; here it is turned into an
     * unchecked IllegalArgumentException so get keeps a simple signature.
     */
    public NamedSchemaDecl get(String key) {
        NamedSchemaDecl result = null;

        try {
            int i = order.size();
            while (--i >= 0) {
                NamedSchemaDecl item = (NamedSchemaDecl) order.get(i);
                if (key.equals(item.getLocalName())) {
                    result = item;
                    break;
                }
            }
        }
        catch (SchemaValidityException e) {
            throw new IllegalArgumentException("unexpected state: failed to get schema component for '" + key + "'");
        }

        return result;
    }

    public List getValueList() {
        return immutableOrder;
    }

    /**
     * A null entry is ignored; an entry not present raises SchemaValidityException naming the
     * component's kind.
     */
    public void remove(NamedSchemaDecl entry) throws SchemaValidityException {
        if (entry != null && !order.remove(entry)) {
            throw new SchemaValidityException(SchemaDeclBase.resources.msg("xml.schema.som.removeinvalid", SchemaUtils.getTagFromIndex(entry.getTypeIndex())));
        }
    }

    public int size() {
        return order.size();
    }

    public String toString() {
        return "OrderedSchemaMap[values=" + order + "]";
    }
}

private static final Logger logger = LogControl.getLogger(Schema.class);

}
