/*
 * Turns one XML Schema DOM element into a schema object model declaration and recurses into its
 * child elements. parse reads the element's attributes into a QName-keyed map and lets the
 * subclass's createPart build the declaration. It then applies known schema attributes and
 * foreign-namespace attributes, gives the subclass a turn in handleAttributes, and rejects any
 * leftovers. processChildren walks the child elements through parseComponent, which checks
 * namespace, tag name and the allow mask before dispatching to the registered PartParser.
 * containerList is shared across the whole recursion as a stack of the declarations currently
 * being filled.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaUtils;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdList;
import com.jalmedex.xml.schema.som.XsdNotation;
import com.jalmedex.xml.schema.som.XsdParticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A base implementation of the PartParser
 * interface. All default implementations of
 * the PartParser interface extend this
 * class, or one of it's derivatives. You
 * may wish to either implement the whole
 * PartParser interface yourself, or override
 * one or more of the methods in this class.
 * 
 */
public abstract class BasePartParser
	implements PartParser {

	/**
	 * The logger is obtained under the PartParser class, so every subclass logs to one category;
	 * it writes only debug lines for attributes stored as other-namespace or leftover entries.
	 */
	private Logger logger = LogControl.getLogger(PartParser.class);

	/**
	 * Parse the supplied Element and reflect it's content within the supplied
	 * SchemaBase structure. The Namespaces object supplies the namespace
	 * aliases and the default namespace in relation to the current Element.
	 */
	public long parse(
		SchemaParser parser,
		Element element,
		SchemaDeclBase parent,
		Namespaces namespaces,
		List containerList,
		long allowedTags)
		throws SchemaValidityException {

		// get the attributes
		Map attributes = mapAttributes(element);
		// createPart may remove entries it consumes itself, such as the name, so that they are not
		// processed a second time below.
		SchemaDeclBase part = createPart(parser, element, attributes, parent, namespaces);

		// With a null part, the element's attributes and children are never examined, and the
		// caller's allowedTags comes back unchanged.
		if (part == null) {
			// we've chosen to ignore this part.
			return allowedTags;
		}

		// processAttributes removes every key it iterates, so handleAttributes sees only the
		// entries that the default case of handleSchemaAttribute put back under plain local-name
		// strings; realDef is true when SchemaUtils judges the element top-level.
		processAttributes(element, attributes, part, namespaces);
		handleAttributes(attributes, part, namespaces, SchemaUtils.isTopLevelElement(element));

		// Any entry that neither pass consumed is reported as invalid, listing the remaining keys.
		if (attributes.size() > 0) {
			throw new SchemaParserException(
				new ResourceKey("xml.schema.parser.invalidattr"),
				new Object[] { SchemaUtils.getTargetNS(parent), attributes.keySet()},
				new BasicLocation(XPathUtils.pathToElement(element)));
		}
		// Children are checked against the mask of the new part itself, not against the
		// allowedTags handed in by the caller.
		processChildren(
			parser,
			part,
			element,
			namespaces,
			containerList,
			part.getContentAllowMask(true));
		// The mask is returned as received; parse never narrows it.
		return allowedTags;
	}

	/**
	 * Generic parsing function which uses the namespace and local part of the
	 * element name to determine which parser should be used to parse it.
	 */
	protected SchemaDeclBase parseComponent(
		SchemaParser parser,
		Element element,
		SchemaDeclBase parent,
		Namespaces namespaces,
		List containerList,
		long allowMask)
		throws SchemaValidityException {

		String localName = element.getLocalName();
		String namespace = element.getNamespaceURI();
		// An element without a namespace URI is treated as being in the default namespace of the
		// current scope.
		if (namespace == null) {
			namespace = namespaces.getDefaultNamespaceURI();
		}

		if (!SchemaUtils.isSchemaSupported(namespace)) {
			throw new SchemaParserException(
				new ResourceKey("xml.schema.parser.unsupported"),
				new Object[] { namespace, SchemaUtils.getTargetNS(parent)},
				new BasicLocation(XPathUtils.pathToElement(element)));
		}
		// nameMap gives the tag's bit index, which the allow mask is tested against below.
		Integer tagMask = (Integer)SchemaConstants.nameMap.get(localName);

		if (tagMask == null) {
			throw new SchemaParserException(
				new ResourceKey("xml.schema.parser.unrecognised"),
				new Object[] { SchemaUtils.getTargetNS(parent), localName },
				new BasicLocation(XPathUtils.pathToElement(element)));
		}
		// For example, a tag index of 5 tests bit 1L << 5 = 32, so the tag passes only if
		// allowMask has the value 32 set; the long mask holds up to 64 tags.
		if (((1L << tagMask.intValue()) & allowMask) == 0) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.parser.context"),
				new Object[] {
					SchemaUtils.getTargetNS(parent),
					localName,
					SchemaUtils.getListFromTagMask(allowMask, ", ")},
				new BasicLocation(XPathUtils.pathToElement(element)));
		}

		// Parsers are looked up by namespace and local name, so each tag in a supported namespace
		// needs its own registration.
		PartParser childParser = SchemaParser.getPartParser(namespace, localName);

		if (childParser == null) {
			// a nested schema element is handled by the schema parser itself
			if ("schema".equals(localName)) {
				// The SchemaParser itself serves as the PartParser for a nested schema element.
				childParser = parser;
			}
			else {
				throw new SchemaParserException(
					new ResourceKey("xml.schema.parser.notknown"),
					new Object[] { new QName(namespace, localName) },
					new BasicLocation(XPathUtils.pathToElement(element)));
			}
		}

		// The child parser receives the same parent and builds its own part through createPart;
		// the parent reference is what this method returns.
		childParser.parse(parser, element, parent, namespaces, containerList, allowMask);
		return parent;
	}

	/**
	 * Process the children of an Element. By default, calls parseComponent on
	 * each child element, passing allowMask as the allowed tags supplied to the
	 * parseComponent method, and rejects non-whitespace text content.
	 */
	protected void processChildren(
		SchemaParser parser,
		SchemaDeclBase part,
		Element element,
		Namespaces namespaces,
		List containerList,
		long allowMask)
		throws SchemaValidityException {

		// A null element adds nothing and leaves containerList untouched.
		if (element == null) {
			return;
		}
		// The part stays on containerList while its children are parsed, so nested parsers can see
		// the chain of enclosing declarations; the finally block pops it even when a child throws.
		containerList.add(part);
		try {
			Node child = element.getFirstChild();
			for (; child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element toParse = (Element)child;
					// Each child gets a fresh DOMNamespaces built on the child element and the
					// enclosing scope, so prefixes declared on the child resolve for it and its
					// descendants.
					parseComponent(
						parser,
						toParse,
						part,
						new DOMNamespaces(toParse, namespaces),
						containerList,
						allowMask);
				}
				else if (child.getNodeType() == Node.TEXT_NODE) {
					// Text made only of whitespace is allowed between child elements; the first
					// non-whitespace character throws the mixed-content error, and nodes of other
					// types, such as comments, are ignored.
					String data = ((Text)child).getData();
					for (int i = 0; i < data.length(); i++) {
						char c = data.charAt(i);
						if (!Character.isWhitespace(c)) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.mixed"),
								new Object[] { SchemaUtils.getTargetNS(part), data },
								new BasicLocation(XPathUtils.pathToElement(element)));
						}
					}
				}
			}
		}
		finally {
			// Removes entries from the end back to and including the first one identical to part,
			// so anything left above it is discarded too; if part is no longer present, the loop
			// empties the list.
			int i = containerList.size();
			while (--i >= 0) {
				if (containerList.remove(i) == part) {
					break;
				}
			}
		}
		return;
	}

	/**
	 * Creates a new SchemaBase of the appropriate type, by using the relevant
	 * methods in the interface Capabilities. This method will be
	 * called prior to calls to processChildren and handleAttributes. To "skip"
	 * this Element, it is acceptable to return null from this method. You would
	 * typically add your SchemaBase instance to the tree at this point.
	 */
	public abstract SchemaDeclBase createPart(
		SchemaParser parser,
		Element element,
		Map attributes,
		SchemaDeclBase parent,
		Namespaces namespaces)
		throws SchemaValidityException;

	/**
	 * Returns the mask of attributes allowed on the given declaration.
	 */
	public long getAttributesAllowMask(SchemaDeclBase part) {
		// Passes true to the declaration's own mask, whereas the wrong-attribute error in
		// handleSchemaAttribute lists the mask built with false.
		return part.getAttributesAllowMask(true);
	}

	/**
	 * Called from parse after processAttributes and before processChildren,
	 * so you typically process the remaining Map of attributes here. Any
	 * attributes still left in the map afterwards are reported as invalid.
	 */
	public void handleAttributes(
		Map attributes,
		SchemaDeclBase part,
		Namespaces namespaces,
		boolean realDef)
		throws SchemaValidityException {
		// by default, does nothing
	}

	/**
	 * Keys are QNames built from each attribute's namespace URI and local name, and values are the
	 * raw attribute strings; attributes whose name starts with "xmlns:" are skipped.
	 */
	protected Map mapAttributes(Element element) {
		Map map = new HashMap();
		NamedNodeMap attribs = element.getAttributes();
		for (int i = 0, size = attribs.getLength(); i < size; i++) {
			Attr attrib = (Attr)attribs.item(i);
			if (attrib.getName().startsWith("xmlns:")) {
				continue;
			}

			map.put(
				new QName(attrib.getNamespaceURI(), attrib.getLocalName()),
				attrib.getValue());
		}
		return map;
	}

	/**
	 *
	 * Takes the supplied map of attributes, and maps them onto the appropriate
	 * Schema object.
	 *
	 */
	protected void processAttributes(
		Element element,
		Map attributes,
		SchemaDeclBase decl,
		Namespaces namespaces)
		throws SchemaValidityException {

		QName qname = null;
		String value = null;

		// The owning schema's namespace is used below to reject attributes that are qualified with
		// it but are not known schema attributes.
		String schemaNamespace = decl.getOwningSchema().getSchemaNamespace();

		// The keys are copied first because entries are removed, and the default case may put some
		// back, while the loop runs; a plain map iterator would fail with
		// ConcurrentModificationException.
		Object[] keys = attributes.keySet().toArray();

		for (int i = 0; i < keys.length; i++) {
			qname = (QName)keys[i];
			// Each value is removed before it is handled, so a key iterated here never stays in
			// the map under its QName.
			value = (String)attributes.remove(qname);

			// Processed attributes are removed so that only unhandled ones
			// remain in the map.

			if (value == null) {
				// skip attributes without a value
				continue;
			}

			String nameSpaceURI = qname.getNamespaceURI();
			// QName turns a null namespace URI into the empty string, so only unprefixed
			// attributes whose local name is in attribMap are treated as schema attributes; other
			// unprefixed names fall through to the checks below.
			if ("".equals(nameSpaceURI)
				&& SchemaConstants.attribMap.get(qname.getLocalPart()) != null) {
				handleSchemaAttribute(qname, value, attributes, decl, namespaces);
				continue;
			}

			// An attribute qualified with the schema's own namespace but not recognised is
			// rejected, and the error points at that attribute node.
			if (schemaNamespace.equals(nameSpaceURI)) {
				throw new SchemaValidityException(
					new ResourceKey("xml.schema.parser.otherns"),
					new Object[] { qname },
					new BasicLocation(
						XPathUtils.pathToAttribute(
							element.getAttributeNodeNS(
								StringUtils.normalizeToNull(qname.getNamespaceURI(), false),
								qname.getLocalPart()))));
			}
      if (logger.isDebugEnabled()) {
        logger.debug("adding otherNSAttribute: " + qname + "=\"" + value + "\"");
      }
			// Attributes from any other namespace are kept on the declaration rather than
			// rejected.
			decl.addOtherNSAttribute(qname, value);
		}
	}

	/**
	 * Sets one recognised schema attribute on decl by casting it to the capability interface for
	 * that attribute. Boolean values go through TypeUtils.getboolean, and QName values are
	 * resolved against the current namespace scope; each failure becomes a SchemaValidityException
	 * naming the attribute. A declaration that lacks the needed interface fails the cast, and the
	 * catch at the end reports that.
	 */
	protected void handleSchemaAttribute(
		QName qname,
		String value,
		Map attributes,
		SchemaDeclBase decl,
		Namespaces namespaces)
		throws SchemaValidityException {

		// Grab the local name.

		String localName = qname.getLocalPart();

		// Based on the local name, grab the integer reference for the attribute.

		Integer attribRef = (Integer)SchemaConstants.attribMap.get(localName);
		// Rejects a local name that has no entry in attribMap.
		if (attribRef == null) {
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.parser.unknownattrib"),
				new Object[] { SchemaUtils.getTargetNS(decl), qname },
				new BasicLocation(decl.getLocation()));
		}

		try {
			switch (attribRef.intValue()) {
				case SchemaConstants.INDEX_ATTRIB_ABSTRACT : // abstract
					try {
						((Capabilities.AbstractCapable)decl)
							.setAbstract(TypeUtils.getboolean(value));
					}
					catch (TypeConversionException e) {
						throw new SchemaValidityException(
							new ResourceKey("xml.schema.parser.boolean.wrong"),
							new Object[] {
								SchemaUtils.getTargetNS(decl),
								value,
								"abstract" },
							new BasicLocation(decl.getLocation()));
					}
					break;
				// attributeFormDefault, blockDefault, elementFormDefault, finalDefault and version
				// are accepted only on a Schema declaration; on any other one the cast fails.
				case SchemaConstants.INDEX_ATTRIB_ATTR_FORM_DEFAULT : // attributeFormDefault
					{
						((Schema)decl).setAttributeFormDefault(SchemaUtils.isFormQualified(value));
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_BASE : // base
					{
						try {
							((Capabilities.BaseTypeCapable)decl)
								.setBaseType(QNameUtils.createQName(value, namespaces));
						}
						catch (IllegalArgumentException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.qname.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									"base",
									value,
									e.getMessage()},
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_BLOCK : // block
					{
						((Capabilities.BlockCapable)decl).setBlockList(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_BLOCKDEFAULT : // blockDefault
					{
						((Schema)decl).setBlockList(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_DEFAULT : // default
					{
						((Capabilities.DefaultCapable)decl).setDefault(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_ELEM_FORM_DEFAULT : // elementFormDefault
					{
						((Schema)decl).setElementFormDefault(SchemaUtils.isFormQualified(value));
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_FINAL : // final
					{
						((Capabilities.FinalCapable)decl).setFinalList(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_FIXED : // fixed
					{
						((Capabilities.FixedCapable)decl).setFixed(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_FORM : // form
					{
						((Capabilities.FormCapable)decl).setForm(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_FINALDEFAULT : // finalDefault
					{
						((Schema)decl).setFinalList(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_ID : // id
					{
						// id is set on every declaration without a cast, so it never produces a
						// wrong-attribute error.
						decl.setId(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_LISTITEMTYPE : // itemType
					{
						try {
							((XsdList)decl).setItemTypeName(QNameUtils.createQName(value, namespaces));
						}
						catch (IllegalArgumentException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.qname.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									"itemType",
									value,
									e.getMessage()},
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				// "unbounded" is stored as -1, and other values are parsed as decimal integers;
				// for example, "3" is stored as 3.
				case SchemaConstants.INDEX_ATTRIB_MAXOCCURS : // maxOccurs
					{
						((XsdParticle)decl).setMaxOccurs(
							"unbounded".equals(value) ? -1 : Integer.parseInt(value));
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_MINOCCURS : // minOccurs
					{
						((XsdParticle)decl).setMinOccurs(Integer.parseInt(value));
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_MIXED : // mixed
					{
						try {
							((Capabilities.MixedCapable)decl).setMixed(TypeUtils.getboolean(value));
						}
						catch (TypeConversionException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.boolean.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									value,
									"mixed" },
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_NAME : // name
					{
						((Capabilities.NameCapable)decl).setName(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_NAMESPACE : // namespace
					{
						// The value is split on whitespace and each URI is added in order; for
						// example, "##local ##other" adds two entries, and an empty value adds
						// none.
						for (StringTokenizer tokens = new StringTokenizer(value); tokens.hasMoreElements();) {
							String namespaceURI = (String)tokens.nextElement();
							((Capabilities.WildcardNamespaceCapable)decl).addNamespaceUri(namespaceURI);
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_NILLABLE : // nillable
					{
						try {
							((Capabilities.NillableCapable)decl)
								.setNillable(TypeUtils.getboolean(value));
						}
						catch (TypeConversionException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.boolean.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									value,
									"nillable" },
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_PROCESSCONTENTS : // processContents
					{
						((Capabilities.ProcessContentsCapable)decl).setProcessContents(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_PUBLIC : // public
					{
						((XsdNotation)decl).setPublic(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_REF : // ref
					{
						try {
							((Capabilities.RefCapable)decl).setRef(QNameUtils.createQName(value, namespaces));
						}
						catch (IllegalArgumentException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.qname.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									"ref",
									value,
									e.getMessage()},
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_SOURCE : // source
					{
						((Capabilities.SourceCapable)decl).setSource(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_SUBSTITUTIONGROUP : // substitutionGroup
					{
						try {
							((XsdElement)decl).setSubstitutionGroup(QNameUtils.createQName(value, namespaces));
						}
						catch (IllegalArgumentException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.qname.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									"substitutionGroup",
									value,
									e.getMessage()},
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_SYSTEM : // system
					{
						((XsdNotation)decl).setSystem(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_TYPE : // type
					{
						try {
							((Capabilities.TypeCapable)decl).setType(QNameUtils.createQName(value, namespaces));
						}
						catch (IllegalArgumentException e) {
							throw new SchemaValidityException(
								new ResourceKey("xml.schema.parser.qname.wrong"),
								new Object[] {
									SchemaUtils.getTargetNS(decl),
									"type",
									value,
									e.getMessage()},
								new BasicLocation(decl.getLocation()));
						}
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_USE : // use
					{
						((Capabilities.UseCapable)decl).setUse(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_VALUE : // value
					{
						((Capabilities.ValueCapable)decl).setValue(value);
						break;
					}

				case SchemaConstants.INDEX_ATTRIB_XPATH : // xpath
					{
						((Capabilities.XPathCapable)decl).setXPath(value);
						break;
					}

        case SchemaConstants.INDEX_ATTRIB_REFER : // refer
          {
            try {
              ((Capabilities.ReferCapable)decl).setRefer(QNameUtils.createQName(value, namespaces));
            }
            catch (IllegalArgumentException e) {
              throw new SchemaValidityException(
                  new ResourceKey("xml.schema.parser.qname.wrong"),
                  new Object[] {
                      SchemaUtils.getTargetNS(decl),
                      "refer",
                      value,
                      e.getMessage()},
                  new BasicLocation(decl.getLocation()));
            }
            break;
          }

        case SchemaConstants.INDEX_ATTRIB_VERSION : // version
          {
            ((Schema)decl).setVersion(value);
            break;
          }

        // An index with no case is put back under its plain local-name string, so parse reports it
        // as invalid unless handleAttributes removes it.
        default :
          {
            if (logger.isDebugEnabled()) {
              logger.debug("adding remaining attribute: " + localName + "=\"" + value + "\"");
            }
            attributes.put(localName, value);
            break;
          }
			}
		}
		catch (ClassCastException e) {
			// Any cast above that fails lands here, and the error names the declaration's tag, the
			// attribute and the attributes that declaration allows.
			throw new SchemaValidityException(
				new ResourceKey("xml.schema.parser.wrongattrib"),
				new Object[] {
					SchemaUtils.getTargetNS(decl),
					SchemaUtils.getTagFromIndex(decl.getTypeIndex()),
					qname,
					SchemaUtils.getListFromMask(
						SchemaConstants.attribMap,
						decl.getAttributesAllowMask(false),
						", ")},
				new BasicLocation(decl.getLocation()));
		}
	}

}
