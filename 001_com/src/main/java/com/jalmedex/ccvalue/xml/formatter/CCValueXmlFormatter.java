package com.jalmedex.ccvalue.xml.formatter;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.ExternalReference;
import com.jalmedex.ccvalue.NullValue;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.ccvalue.impl.CCValueImpl;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * This class takes a CCValue and formats it into XML per the suggested
 * SOAP 'encoding'. If you don't want to use SOAP encoding,
 * the target namespace should be set to that appropriate for the service
 * being invoked.
 * <p>
 * Thread-Safety Note: This class must not be used by multiple threads and
 * should not be kept beyond the use of a single method.
 * </p>
 *
 */

public class CCValueXmlFormatter {

	private static final String MODULE = CCValueXmlFormatter.class.getName();
	private static final Logger logger = LogControl.getLogger(MODULE);

	/**
	 * Each feature flag takes effect only when it is both explicit and active.
	 */
	private static final DebugFlag featureUseSoapEncTypes = DebugControl.getDebugFlag("feature/soap/useSoapEncTypes");
	private static final DebugFlag featureDefaultArrayType = DebugControl.getDebugFlag("feature/soap/useDefaultArrayType");
	private static final DebugFlag featureDropSimpleXsdTypes = DebugControl.getDebugFlag("feature/soap/dropSimpleXsdTypeInfo");
	private static final DebugFlag featureStringBufferSize = DebugControl.getDebugFlag("feature/soap/defaultBufferSize");
	private static final String DEFAULT_XSD_URI = "http://www.w3.org/2001/XMLSchema";
	private static final SchemaTypeRegistry schemaRegistry = SchemaTypeRegistry.getInstance();

	public static final String ATTRIB_SOAP_ENC_ROOT = "http://schemas.xmlsoap.org/soap/encoding/:root";
	private static final String TYPE_SOAPENC_ARRAY = "http://schemas.xmlsoap.org/soap/encoding/:Array";

	private String wsdlTargetNamespace = DEFAULT_XSD_URI;
	private String xsdNamespaceInUse = null;
	private boolean includeJavaTypeInfo;
	private boolean dontUseSoapEncEncoding;
	private boolean dontOutputTypeInfo;
	private boolean elementFormDefault = false;
	private boolean foundBody = false;
	private boolean includeNamespaces = true;
	String xsiUriTag;
	String xsdUriTag;
	String envUriTag;
	String encUriTag;
	String ccnsUriTag;
	boolean doNamespaces;
	StringBuffer buffer;
	final List externalRefs = new ArrayList(10);
	String colonNullNameEqualsTrue;

	/**
	 * Maps each referenced value to its multiref id; filled by formatReference and written out by
	 * writeMultirefs.
	 */
	private Map multirefValues = new HashMap();
	private boolean writingMultiref;

	/**
	 * Simple xsd type names dropped from xsi:type when the dropSimpleXsdTypeInfo flag is set; they
	 * are compared with the name the registry returns.
	 */
	static final Set xsdSkipList = new HashSet();
	static {
		xsdSkipList.add("byte");
		xsdSkipList.add("boolean");
		xsdSkipList.add("short");
		xsdSkipList.add("int");
		xsdSkipList.add("long");
		xsdSkipList.add("float");
		xsdSkipList.add("double");
		xsdSkipList.add("decimal");
		xsdSkipList.add("string");
	}

	/**
	 * Format a CCValue into XML. This is the account with which to format a single
	 * CCValue. Additional CCValues (for example, multirefs etc) may be formatted
	 * into XML and added to this 'account'. Namespaces are not formatted as part
	 * of the CCValue.
	 *
	 * @param value The CCValue to be formatted
	 * @param namespaces The in-scope namespaces
	 * @return A string containing the formatted XML
	 */
	public String format(CCValue value, Namespaces namespaces) throws CCValueException {

		// The schema version comes from setXsdSchemaVersion, else from the registry; the xsd and xsi
		// prefixes below and all later type lookups use it.
		if (this.xsdNamespaceInUse == null) {
			this.xsdNamespaceInUse = schemaRegistry.getCurrentSchemaVersion();
		}

		xsdUriTag = addNamespace(namespaces, "xsd", this.xsdNamespaceInUse);
		xsiUriTag = addNamespace(namespaces, "xsi", this.xsdNamespaceInUse + "-instance");
		envUriTag = addNamespace(namespaces, "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
		if (!dontUseSoapEncEncoding) {
			encUriTag = addNamespace(namespaces, "SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
		}
		if (includeJavaTypeInfo) {
			ccnsUriTag = addNamespace(namespaces, "CCNS", "http://www.jalmedex.com/attributes/");
		}

		if (this.xsdNamespaceInUse.indexOf("2001", 12) > 0) {
			this.colonNullNameEqualsTrue = ":nil=\"true\"";
		} else {
			this.colonNullNameEqualsTrue = ":null=\"true\"";
		}

		// The target namespace gets a generated prefix when none is bound yet, so type names in it
		// can be written with a prefix.
		if (wsdlTargetNamespace != null && namespaces.getPrefixForURI(wsdlTargetNamespace) == null) {
			namespaces.addNamespacePrefix(wsdlTargetNamespace);
		}

		int bufSize = featureStringBufferSize.getDebugLevel();
		// A debug level of 0 means no size was given, so 4096 characters are used.
		buffer = new StringBuffer((bufSize == 0) ? 4096 : bufSize);
		// Per-call state is reset so only the first element of this call writes the in-scope
		// declarations, and earlier multirefs and external references are dropped.
		doNamespaces = true;
		externalRefs.clear();
		multirefValues.clear();

		doFormat(value.getName(), value.getNamespaceUri(), value, namespaces);
		return buffer.toString();
	}

	/**
	 * Set the target namespace for generating typeInfo when not using SOAP-ENC
	 *
	 * @param namespace The namepace for elements
	 */
	public void setTargetNamespace(String namespace) {
		wsdlTargetNamespace = namespace;
	}

	/**
	 * If true, then the formatter will add extra attributes to the resulting XML
	 * that will be parsable back into a CCValue with all the original java type
	 * information (including aliasing). To do this, the parser has to be set to
	 * parse properly for these tags, so this is turned off by default.
	 *
	 * @param include Boolean value to indicate whether this option is enabled
	 */
	public void setIncludeJavaTypeInfo(boolean include) {
		includeJavaTypeInfo = include;
	}

	/**
	 * If set to true SOAP-ENC encoding style will be used. If false, SOAP is assumed to be
	 * document-literal, and no encoding will be used.
	 *
	 * @param use boolean Use SOAP-ENC?
	 */
	public void setUseSoapEncEncoding(boolean use) {
		dontUseSoapEncEncoding = !use;
	}

	/**
	 *
	 *
	 * @param qualified boolean Are elements to be qualified (typically qualification is turned off for soap-enc)
	 *
	 */
	public void setElementFormQualified(boolean qualified) {
		elementFormDefault = qualified;
	}

	/**
	 *
	 *
	 * @param xsdUri URI of Schema Version to be used in generated XML
	 *
	 */
	public void setXsdSchemaVersion(String xsdUri) {
		if (!schemaRegistry.isSchemaVersionSupported(xsdUri)) {
			throw new IllegalArgumentException("xsd schema version not supported: " + xsdUri);
		}
		xsdNamespaceInUse = xsdUri;
	}

	/**
	 *
	 *
	 * @param outputType boolean Are @xsi:type attributes to be generated for elements
	 *
	 */
	public void setIncludeTypeInfo(boolean outputType) {
		dontOutputTypeInfo = !outputType;
	}

	/**
	 * Returns a list of the generated external references (for attachments)
	 */
	public List getExternalReferences() {
		// The live list is returned; the next call to format clears it.
		return externalRefs;
	}


	/* ****************************************************************************** */

	/**
	 * Format a CCValue recursively into XML, with a given element name and namespace
	 */
	protected void doFormat(String name, String namespaceUri, CCValue value, Namespaces namespaces)
		throws CCValueException {

		if (logger.isDebugEnabled() && (value instanceof CCValueImpl)) {
			logger.debug("Writing CCValue: " + ((CCValueImpl) value).getUniqueId());
		}

		// Don't output empty arrays in document-literal mode (type index 2 is an array)
		if (dontUseSoapEncEncoding && value.getTypeIndex() == 2 && ((ArrayValue) value).getSize() == 0) {
			return;
		}

		Namespaces scopedNS = new NamespaceContext(namespaces);

		String tag = null;
		boolean writeNamespaceDeclaration = false;
		// A null or empty URI gives an unprefixed name; a URI with no prefix yet gets a new one,
		// declared on this element.
		if (namespaceUri != null && namespaceUri.length() > 0) {
			tag = scopedNS.getPrefixForURI(namespaceUri);
			if (tag == null) {
				tag = scopedNS.addNamespacePrefix(namespaceUri);
				writeNamespaceDeclaration = true;
			}
		}

		buffer.append("<");
		if (tag != null) {
			buffer.append(tag).append(":");
		}
		buffer.append(name);
		if (tag != null && writeNamespaceDeclaration) {
			buffer.append(" xmlns:").append(tag).append("=\"").append(namespaceUri).append("\"");
		}

		// This ensures that only the first element gets namespace declarations output on it.
		if (doNamespaces) {
			doNamespaces = false;
			// Writes the declarations of the context passed in, not of scopedNS; a prefix created
			// for this element was already declared just above.
			writeNamespaces(namespaces); // namespaces -> declared in parent!
		}

		// If document/literal mode, must assume default namespace for Body element.
		if (!foundBody && dontUseSoapEncEncoding && elementFormDefault && wsdlTargetNamespace != null) {
			foundBody = "Body".equals(value.getName()) && "http://schemas.xmlsoap.org/soap/envelope/".equals(value.getNamespaceUri());
			if (foundBody ) {
				// Declaring the target namespace as default on Body puts unprefixed child elements
				// in it.
				buffer.append(" xmlns=\"").append(wsdlTargetNamespace).append('"');
			}
		}

		// Output the encoding style attribute
		String encodingUri = value.getEncodingUri();
		if (encodingUri != null) {
			buffer.append(' ').append(envUriTag).append(":encodingStyle=\"").append(encodingUri).append('"');
		}

		// This should cause resolve once only.
		if (! writingMultiref && !(value instanceof CCValueReference)) {
			CCValueResolver resolver = value.getResolver();
			if (resolver != null) {
				value = resolver.resolveCCValue(value);
			}
		}
		// Cleared at once so the flag covers only the element being written, not its members.
		writingMultiref = false;

		CCValueAttributeList attribs;
		if (value instanceof CCValueReference) {
			CCValueReference ref = (CCValueReference) value;
			// A reference writes its own local attributes, not those of the value it points to.
			attribs = ref.getLocalAttributes();
		} else {
			attribs = value.getAttributeList();
		}
		if (attribs != null) {
			writeAttributes(attribs, scopedNS);
		}

		// Only a NullValue that reports null becomes an empty nil element; other null values go on
		// to formatValue.
		if (value.isNull() && (value instanceof NullValue)) {
			buffer.append(" ").append(xsiUriTag).append(colonNullNameEqualsTrue).append("/>");
			return;
		}

		formatValue(tag, name, value, scopedNS);
	}

	/**
	 * Format the value of a singular element
	 */
	protected void formatValue(String tagNsPrefix, String tagName, CCValue value, Namespaces scopedNS)
		throws CCValueException {

		if (value instanceof CCValueReference) {
			formatReference(tagNsPrefix, tagName, (CCValueReference) value, scopedNS);
			return;
		}

		// Type index: 0 = simple, 1 = compound, 2 = array
		switch (value.getTypeIndex()) {
			case 0:
				formatSimpleValue(tagNsPrefix, tagName, (SimpleValue) value, scopedNS);
				break;
			case 1:
				formatCompoundValue(tagNsPrefix, tagName, (CompoundValue) value, scopedNS);
				break;
			case 2:
				formatArray(tagNsPrefix, tagName, (ArrayValue) value, scopedNS);
				break;
			default:
				throw new IllegalArgumentException("invalid CCValue type index: " + value.getTypeIndex());
		}
	}

	/**
	 * Format a simple value (element body)
	 */
	protected void formatSimpleValue(String tagNsPrefix, String tagName, SimpleValue value, Namespaces namespaces)
		throws CCValueException {

		Object rep = value.getRepresentation();
		// An external reference becomes an empty element with href and is collected for
		// getExternalReferences; no type info is written for it.
		if (rep instanceof ExternalReference) {
			String id = ((ExternalReference) rep).getExternalId();
			buffer.append(" href=\"").append(id).append('"');
			externalRefs.add(value);
			buffer.append("/>");
		} else {
			addTypeInfo(value, namespaces);

			String string = (rep == null) ? "" : rep.toString();
			buffer.append(">").append(XmlUtils.cleanString(string)).append("</");
			if (tagNsPrefix != null) {
				buffer.append(tagNsPrefix).append(":");
			}
			buffer.append(tagName).append('>');
		}
	}

	/**
	 * Format a compound value (element containing other elements)
	 */
	protected void formatCompoundValue(String tagNsPrefix, String tagName, CompoundValue value, Namespaces namespaces)
		throws CCValueException {

		// Type info is written as attributes, so it must come before the start tag is closed.
		addTypeInfo(value, namespaces);
		buffer.append(">");

		Iterator iter = value.memberIterator();
		while (iter.hasNext()) {
			String mName = (String) iter.next();
			CCValue nextValue = value.getMemberRepresentation(mName);
			doFormat(mName, nextValue.getNamespaceUri(), nextValue, namespaces);
		}

		// Multirefs go inside Body, after its members and before its end tag, and only in SOAP-ENC
		// mode when the Body uses the envelope prefix in use.
		if (!dontUseSoapEncEncoding && "Body".equals(tagName) && this.envUriTag.equals(tagNsPrefix)) {
			writeMultirefs(namespaces);
		}

		buffer.append("</");
		if (tagNsPrefix != null) {
			buffer.append(tagNsPrefix).append(":");
		}
		buffer.append(tagName).append('>');

	}

	/**
	 * Format an array value where each item is an 'item' element.
	 */
	protected void formatSoapEncArray(String tagNsPrefix, String tagName, ArrayValue value, Namespaces namespaces)
		throws CCValueException {

		CCValue[] representation = (CCValue[]) value.getRepresentation();

		addTypeInfo(value, namespaces);
		buffer.append(">");

		int size = value.getSize();
		for (int i = 0; i < size; i++) {
			// Null entries and values that report null become nil item elements; items are written
			// with no namespace, so they are unqualified.
			if (representation[i] == null || representation[i].isNull()) {
				writeNil("item");
			} else {
				doFormat("item", null, representation[i], namespaces);
			}
		}

		buffer.append("</");
		if (tagNsPrefix != null) {
			buffer.append(tagNsPrefix).append(":");
		}
		buffer.append(tagName).append('>');

	}


	/**
	 * Format an array value. If Soap-Enc mode selected, output in soap-enc array form,
	 * otherwise output all elements with same QName, ie. redundant nesting of element,
	 * as per literal encoding.
	 */
	protected void formatArray(String tagNsPrefix, String tagName, ArrayValue value, Namespaces namespaces)
		throws CCValueException {

		if (dontUseSoapEncEncoding) {
			CCValue[] representation = (CCValue[]) value.getRepresentation();
			String name = value.getName();
			String nsUri = value.getNamespaceUri();
			Namespaces nsParent = namespaces.getParentNamespaces();

			// The first item's content fills the element the caller already opened. doFormat
			// returns early for a zero-size array in this mode, so this relies on there being at
			// least one item.
			if (representation[0] == null) {
				buffer.append(" ").append(xsiUriTag).append(colonNullNameEqualsTrue).append("/>");
			} else {
				formatValue(tagNsPrefix, tagName, representation[0], namespaces);
			}

			// The remaining items become sibling elements with the array's own name and namespace,
			// each in a fresh context built from the parent's namespaces rather than from this
			// element's.
			for (int i=1 ; i < representation.length ; i++) {
				// Must use new namespace context for each multiref xsi:type put on the tag which might
				// override namespace prefixes
				if (representation[i] == null) {
					writeNil(name, nsUri, new NamespaceContext(nsParent));
				} else {
					doFormat(name, nsUri, representation[i], new NamespaceContext(nsParent));
				}
			}
		} else {
			formatSoapEncArray(tagNsPrefix, tagName, value, namespaces);
		}

	}

	/**
	 * Format a reference
	 */
	protected void formatReference(String tagNsPrefix, String tagName, CCValueReference reference, Namespaces namespaces)
		throws CCValueException {

		if (dontUseSoapEncEncoding) {
			formatValue(tagNsPrefix, tagName, reference.getReferencedValue(), namespaces);
		} else {
			CCValue value = reference.getReferencedValue();
			String id = null;

			// check to see if we have seen this value already
			id = (String) multirefValues.get(value);

			if (id == null) {
				id = getNextHrefId();
				multirefValues.put(value, id);
				if (logger.isDebugEnabled() && (value instanceof CCValueImpl)) {
					logger.debug("ID(" + id + "): Reference to CCValue: " + ((CCValueImpl) value).getUniqueId());
				}
			}

			// The reference element closes empty; its body is written once, later, by
			// writeMultirefs inside the Body.
			buffer.append(" href=\"#").append(id).append('"').append("/>");
		}
	}


	/**
	 * Write all the Multirefs associated with this object
	 */
	protected void writeMultirefs(Namespaces namespaces) throws CCValueException {

		if (multirefValues != null) {
			Set seen = new HashSet();
			int size = 0;
			// Formatting one multiref can reach references not seen before, which adds entries to
			// the map, so passes repeat until a pass leaves the size unchanged. For example, a
			// first pass writes ccid0 and ccid1; if ccid1 holds a new reference the size becomes
			// 3, the next pass writes only ccid2, and a third pass finds 3 entries again and
			// stops. An empty map never enters the loop.
			while (size != multirefValues.size()) {
				size = multirefValues.size();

				// Must copy key values to avoid ConcurrentModification because doFormat intem
				// will add to the hash !
				Object[] ccValues = multirefValues.keySet().toArray();
				for (int i=0; i<ccValues.length; i++) {
					CCValue value = (CCValue) ccValues[i];
					String id = (String) multirefValues.get(value);
					// Ids, not values, track what has been written, so each id gets exactly one
					// ccref element however many passes run.
					if (seen.add(id)) {
						// Tells doFormat not to resolve this value; doFormat clears the flag at
						// once, so only the ccref element skips resolution and its members resolve
						// as usual.
						writingMultiref = true;
						// These attributes are set on the referenced value itself, so they stay on
						// it after this call.
						value.setAttribute("id", id);
						value.setAttribute(ATTRIB_SOAP_ENC_ROOT, "0");
						if (logger.isDebugEnabled()) {
							boolean found = multirefValues.get(value) != null;
							logger.debug("writing Multiref for id=" + id + " (found in table=" + found + ")");
						}
						doFormat("ccref", null, value, namespaces);
					}
				}
			}
		}
	}

	/**
	 * Get the next ID for a href element, used for multiref ids (SOAP encoded)
	 */
	protected String getNextHrefId() {
		// The id comes from the map size before the new entry is put, giving ccid0, ccid1 and so
		// on in order of first reference. Entries are only added during a call and the map is only
		// cleared in format, so ids never repeat within one output.
		return "ccid" + multirefValues.size();
	}

	/**
	 * Add the type information for an element PRE-SUBELEMENTS.
	 *
	 * Use pseudo type if there is one, else use java type and convert.
	 */
	protected void addTypeInfo(CCValue value, Namespaces namespaces) {
		if (dontOutputTypeInfo) {
			return;		// if suppressed don't do anything
		}

		String typeName = value.getPseudoTypeName();
		if (typeName == null) {
			String javaTypeName = value.getJavaTypeName();
			if (javaTypeName != null) {
				// The simple xsd type filter is allowed for element types; array component types
				// pass false so they keep their names.
				typeName = getSchemaTypeFromJavaType(javaTypeName, true);
			}
		}

		if (typeName != null) {
			buffer.append(' ');

			QName typeQName = QNameUtils.createQName(typeName);
			typeName = QNameUtils.toString(typeQName, namespaces, true, buffer);

			buffer.append(' ').append(xsiUriTag).append(':').append("type=\"").append(typeName).append('"');
		}

		// Arrays get arrayType here even when no xsi:type was written above.
		if (value.getTypeIndex() == 2) {
			addArrayTypeInfo((ArrayValue) value, namespaces);
		} else if (value.getTypeIndex() == 1) {
			addJavaTypeInfo(value);
		}
	}


	/**
	 * Add the SOAP array type information for an array element.
	 *
	 * Use pseudo component type if there is one, else use java type and convert.
	 */
	protected void addArrayTypeInfo(ArrayValue value, Namespaces namespaces) {
		if (dontOutputTypeInfo) {
			return;		// if suppressed don't do anything
		}

		String typeName = value.getPseudoComponentType();
		if (typeName == null) {
			String javaType = value.getJavaTypeName();
			if (javaType != null) {
				javaType = TypeUtils.getArrayComponentType(javaType);
				if (javaType != null) {
					typeName = getSchemaTypeFromJavaType(javaType, false);
				} else if (Map.class.getName().equals(value.getJavaTypeName())) {
					typeName = getSchemaTypeFromJavaType(Map.Entry.class.getName(), false);
				}
			}
		}
		// Falls back to the type for java.lang.Object, so an array always gets an arrayType while
		// type info is on.
		if (typeName == null) {
			typeName = getSchemaTypeFromJavaType("java.lang.Object", false);
		}

		buffer.append(' ');

		QName typeQName = QNameUtils.createQName(typeName);
		typeName = QNameUtils.toString(typeQName, namespaces, true, buffer);

		// Cuts any bracket suffix so the size is the only one written, e.g. "xsd:int[]" with 3
		// items gives arrayType="xsd:int[3]".
		int index = typeName.indexOf('[');
		if (index >= 0) {
			typeName = typeName.substring(0, index);
		}

		buffer.append(' ').append(encUriTag).append(':').append("arrayType=\"").append(typeName).append('[').append(value.getSize()).append("]\"");

	}

	/**
	 * Include any custom java type information for compound values.
	 */
	protected void addJavaTypeInfo(CCValue value) {

		if (includeJavaTypeInfo && (value.getTypeIndex() == 1)) {
			String javaType = value.getJavaTypeName();
			if (javaType != null) {
				buffer.append(" ").append(ccnsUriTag).append(":javaType=\"").append(ccnsUriTag).append(":").append(javaType).append("\"");
			}
		}
	}

	/**
	 * Get the schema type (as an XML node QName) for the given Java
	 * type name.
	 */
	protected String getSchemaTypeFromJavaType(String javaTypeName, boolean allowXsdFilter) {
		String typeName = null;

		// Lookup order: the target namespace first, then SOAP-ENC types when that flag is set,
		// then the schema version in use.
		if (wsdlTargetNamespace != null) {
			typeName = schemaRegistry.getSchemaType(wsdlTargetNamespace, javaTypeName);
		}

		if (typeName == null && !dontUseSoapEncEncoding && featureUseSoapEncTypes.isExplicit() && featureUseSoapEncTypes.isActive()) {
			typeName = schemaRegistry.getSchemaType("http://schemas.xmlsoap.org/soap/encoding/", javaTypeName);
		}

		// Records that a simple xsd type was dropped on purpose, so the SOAP-ENC Array default
		// below is not used in its place.
		boolean skipped = false;
		if (typeName == null) {
			typeName = schemaRegistry.getSchemaType(xsdNamespaceInUse, javaTypeName);
			if (typeName != null && allowXsdFilter && featureDropSimpleXsdTypes.isExplicit() && featureDropSimpleXsdTypes.isActive()) {
				if (xsdSkipList.contains(typeName)) {
					typeName = null;
					skipped = true;			// We want to also skip the optional soap-enc test
				}
			}
		}

		// Java array class names start with '[', so only array types fall back to SOAP-ENC Array,
		// and only in SOAP-ENC mode with that flag set.
		if (!skipped && !dontUseSoapEncEncoding && typeName == null && featureDefaultArrayType.isExplicit() && featureDefaultArrayType.isActive() && javaTypeName.charAt(0) == '[') {
			typeName = TYPE_SOAPENC_ARRAY;
		}

		return typeName;
	}


	/**
	 * Write all namespace declarations (ie. XML namespaces) in scope
	 */
	protected void writeNamespaces(Namespaces namespaces) {
		String defaultNS = namespaces.getDefaultNamespaceURI();
		if (defaultNS != null) {
			buffer.append(" xmlns=\"").append(defaultNS)
				  .append("\"");
		}
		Iterator iter = namespaces.getLocalNamespacePrefixes();
		while (iter.hasNext()) {
			String tag = (String) iter.next();
			buffer.append(" xmlns:").append(tag)
				  .append("=\"").append(namespaces.getURIForPrefix(tag))
				  .append("\"");
		}
	}

	/**
	 * Write all attributes (attribute name/values) in scope
	 */
	protected void writeAttributes(CCValueAttributeList attribs, Namespaces namespaces) {

		Iterator iter = attribs.nameIterator();
		while (iter.hasNext()) {
			String aName = (String) iter.next();

			buffer.append(' ').append(QNameUtils.getTagQNameFromUriQName(aName, namespaces, buffer))
				  .append("=\"").append(attribs.getAttribute(aName)).append('"');
		}
	}

	/**
	 * Write an empty element with the xsi nil (or null) attribute set to true.
	 */
	protected void writeNil(String name) {
		buffer.append("<").append(name).append(" ").append(xsiUriTag).append(this.colonNullNameEqualsTrue).append("/>");
	}

	private void writeNil(String name, String nsUri, Namespaces namespaces) {
		String tag = null;
		boolean declare = false;
		if (nsUri != null && nsUri.length() > 0) {
			tag = namespaces.getPrefixForURI(nsUri);
			if (tag == null) {
				tag = namespaces.addNamespacePrefix(nsUri);
				declare = true;
			}
		}
		buffer.append("<");
		if (tag != null) {
			buffer.append(tag).append(":");
		}
		buffer.append(name);
		if (declare) {
			buffer.append(" xmlns:").append(tag).append("=\"").append(nsUri).append("\"");
		}
		buffer.append(" ").append(xsiUriTag).append(this.colonNullNameEqualsTrue).append("/>");
	}

	/**
	 * Add namespace prefix to current ns context, if it doesn't already exist.
	 *
	 * @param namespaces The current namespace context
	 * @param uri The namespace to add
	 * @param tag The namespace tag, optional if namespace uri
	 * already exists in context
	 */
	protected String addNamespace(Namespaces namespaces, String tag, String uri) {
		String nsTag = null;
		if (includeNamespaces) {
			// An existing prefix for the URI wins over the suggested tag, so callers must use the
			// returned prefix.
			nsTag = namespaces.getPrefixForURI(uri);
			if (nsTag == null) {
				namespaces.addNamespacePrefix(tag, uri);
				nsTag = tag;
			}
		}
		return nsTag;
	}


	public static final void main(String[] args) throws Exception {

		XmlFormatter nicer = new XmlFormatter();
		CompoundValue container = CCValueFactory.getCompoundValue();
		container.setName("container");
		ArrayValue array = CCValueFactory.getArrayValue();
		array.setName("array");
		array.setNamespaceUri("http://test.example/parser/test/");
		container.addMemberRepresentation(array);
		array.addValue(new Integer(10));
		array.addValue("This is string 1");
		array.addValue("this is string 2");


		CCValueXmlFormatter formatter = new CCValueXmlFormatter();
		Namespaces namespaces = new NamespaceContext();
		namespaces.addNamespacePrefix("example", "http://test.example/parser/test/");
		System.out.println("SOAP-ENC:\n--------\n" + nicer.formatXmlText(formatter.format(container, new NamespaceContext(namespaces))));

		formatter = new CCValueXmlFormatter();
		formatter.setUseSoapEncEncoding(false);
		System.out.println("NOT SOAP-ENC:\n------------\n" + nicer.formatXmlText(formatter.format(container, new NamespaceContext(namespaces))));

	}
}
