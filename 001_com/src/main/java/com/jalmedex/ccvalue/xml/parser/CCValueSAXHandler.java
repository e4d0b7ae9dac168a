package com.jalmedex.ccvalue.xml.parser;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.IndentPrintWriter;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.NamespacesProvider;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Allows use of a SAX parser to parse special case XML into an
 * CCValue structure. There are many restrictions and only serves
 * to give a limited SOAP Encoding capability. 
 * <p>
 * restrictions:
 * <ul>
 * <li>referrals can be local (#id) or intra XML document (cid:)
 * <li>only arrays in one dimension are supported at present
 * </ul>
 */
final public class CCValueSAXHandler
    extends DefaultHandler 
{
    //------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------

    public static final String MODULE = CCValueSAXHandler.class.getName ();
    private static final Logger logger = LogControl.getLogger (CCValueSAXHandler.MODULE);

    //------------------------------------------------------------------
    // Member Data
    //------------------------------------------------------------------
    
    /** used to resolve referenced values */
    private CCValueResolver resolver;
    /** used to retrieve the appropriate xsd details */
    private SchemaTypeRegistry schemaRegistry;
    /** allows use of acquired structues */
    private CCValueProvider provider;
    /** resolver given at construction, null to use the default one */
    private final CCValueResolver initialResolver;

    // state for current tree processing
    private final LinkedList parents = new LinkedList ();
    private CCValue current;
    private String currentName;
    private CCValueAttributeList currentAttributes;
    private String currentNamespaceUri;
    private String currentEncoding;
    private String currentTypeName;
    private String currentJavaTypeName;
    private final ArrayTypeInfo currentArrayType = new ArrayTypeInfo ();
    private CCValue parsedValue;

    // possible content  and scoped conent flags
    private boolean acceptChars;
    private final StringBuffer possibleContent = new StringBuffer ();
    private boolean expectingNil;
    private String href;

    // other state information
    private boolean isBodyRootFound;
    private Namespaces namespaces;
    private long namespaceMask;
    private long currentDepthMask = 1;

    // Static namespace information to be provided by outer context
    private NamespacesProvider namespacesProvider;
    private boolean trackNS;
    private List unresolvedRefs = new ArrayList (20);
    private String schemaVersionUsedFirst;
    private String schemaVersionDeclaredFirst;
    private boolean isSoapEnc;

    public static final String URI_SOAPENC  = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String URI_SOAPENV  = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String URI_XSI      = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String URI_XSD      = "http://www.w3.org/2001/XMLSchema";
    public static final String URI_CCNS = "http://www.jalmedex.com/attributes/";

    public static final int ATTRIB_ID            =  0;
    public static final int ATTRIB_HREF          =  1;
    public static final int ATTRIB_ARRAYTYPE     = 10;
    public static final int ATTRIB_POSITION      = 11;
    public static final int ATTRIB_OFFSET        = 12;
    public static final int ATTRIB_ENCODINGSTYLE = 20;
    public static final int ATTRIB_ROOT          = 21;
    public static final int ATTRIB_TYPE          = 30;
    public static final int ATTRIB_NIL           = 31;
    public static final int ATTRIB_JAVATYPE      = 50;

    public static final String ATTRIB_NAME_ID     = "id";
    public static final String ATTRIB_QNAME_ID    = "id";
    public static final String ATTRIB_NAME_HREF   = "href";
    public static final String ATTRIB_QNAME_HREF  = "href";
    public static final String ATTRIB_NAME_ROOT   = "root";
    public static final String ATTRIB_QNAME_ROOT  =URI_SOAPENC+":root";
    public static final String ATTRIB_NAME_ENCODINGSTYLE  = "encodingStyle";
    public static final String ATTRIB_QNAME_ENCODINGSTYLE =URI_SOAPENV+":encodingStyle";
    public static final String ATTRIB_NAME_ARRAYTYPE  = "arrayType";
    public static final String ATTRIB_QNAME_ARRAYTYPE =URI_SOAPENC+":arrayType";
    public static final String ATTRIB_NAME_OFFSET  = "offset";
    public static final String ATTRIB_QNAME_OFFSET =URI_SOAPENC+":offset";
    public static final String ATTRIB_NAME_POSITION  = "position";
    public static final String ATTRIB_QNAME_POSITION =URI_SOAPENC+":position";
    public static final String ATTRIB_NAME_TYPE  = "type";
    public static final String ATTRIB_NAME_NIL   = "nil";
    public static final String ATTRIB_NAME_NULL  = "null";

    // NOTE: using colon will not cause clashes
    public static final String ATTRIB_NAME_JAVATYPE  = "javaType";
    public static final String ATTRIB_QNAME_JAVATYPE = URI_CCNS+":"+ATTRIB_NAME_JAVATYPE;

    public static final String ELEMENT_NAME_HEADER = "Header";
    public static final String ELEMENT_QNAME_HEADER = URI_SOAPENV + ":" + ELEMENT_NAME_HEADER;
    public static final String ELEMENT_NAME_BODY   = "Body";
    public static final String ELEMENT_QNAME_BODY = URI_SOAPENV + ":" + ELEMENT_NAME_BODY;

    static final Object[][] xsiMappings = {
            { ATTRIB_NAME_TYPE, new Integer (ATTRIB_TYPE) },
            { ATTRIB_NAME_NIL,  new Integer (ATTRIB_NIL) },
            { ATTRIB_NAME_NULL, new Integer (ATTRIB_NIL) },
    };
    
    // no xsd attribute mappings at present
    static final Object[][] xsdMappings = new Object[0][];
    

    //-------------------------------------------------------
    // Attribute name tables
    //-------------------------------------------------------

    static Map schemaAttributesMaps = Collections.synchronizedMap (new HashMap());
    static Map attributeMap = Collections.synchronizedMap (new HashMap ());
    IndentPrintWriter writer = logger.isDebugEnabled () 
        ? new IndentPrintWriter (System.err, true, "    ")
        : null;

    static {
        attributeMap.put (ATTRIB_QNAME_HREF,     new Integer (ATTRIB_HREF));
        attributeMap.put (ATTRIB_QNAME_ARRAYTYPE,new Integer (ATTRIB_ARRAYTYPE));
        attributeMap.put (ATTRIB_QNAME_OFFSET,   new Integer (ATTRIB_OFFSET));
        attributeMap.put (ATTRIB_QNAME_POSITION, new Integer (ATTRIB_POSITION));
        attributeMap.put (ATTRIB_QNAME_ENCODINGSTYLE, new Integer (ATTRIB_ENCODINGSTYLE));

        // ccns
        attributeMap.put (ATTRIB_QNAME_JAVATYPE, new Integer (ATTRIB_JAVATYPE));
    }

    final private static StringBuffer tmpAttribBuf;
    static {
        tmpAttribBuf = new StringBuffer (128);
    }

    //------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------

    /**
     * Constructs an instance of the parser that uses the specified
     * resolver to locate and track referenced values. If the provided
     * resolver is <code>null</code>, then the default one found from 
     * the active provider, by using
     * {@link CCValueFactory#getProvider}, will be used.
     *
     * @param aResolver the resolver to use, otherwise default is used
     */
    public CCValueSAXHandler (CCValueResolver aResolver)
    {
        this.provider = CCValueFactory.getProvider ();
        this.initialResolver = aResolver;
        this.resolver = (aResolver == null) ?  provider.getResolver (): aResolver;
    }


    //------------------------------------------------------------------
    // API Methods
    //------------------------------------------------------------------
    
    /**
     * Called by parser to indicate that the document start is approaching.
     * Ensures that internal is ready to accept an XML document.
     */
    public void startDocument ()
    {
        possibleContent.setLength (0);

        // track namespaces ourselves if no provider was set by
        // setNamespacesProvider before start document
        if (namespacesProvider == null) {
            namespacesProvider = new NamespacesProvider () {
                public Namespaces getNamespaces ()
                {
                    return namespaces;
                }
            };
            trackNS = true;
        } else {
            trackNS = false;
        }

        // clear state parser so it can reparse
        parents.clear ();
        unresolvedRefs.clear ();

        // clear pending processing info
        current = null;
        currentName = null;
        currentAttributes = null;
        currentNamespaceUri = null;
        currentEncoding = null;
        currentTypeName = null;
        currentJavaTypeName = null;
        currentArrayType.reset ();
        parsedValue = null;

        // reset/init namespace handling
        acceptChars = false;
        expectingNil = false;
        href = null;
        namespaceMask = 0;
        currentDepthMask = 1;
        schemaVersionUsedFirst = null;
        schemaVersionDeclaredFirst = null;

        // reacquire provider and resolver released by endDocument
        if (provider == null) {
            provider = CCValueFactory.getProvider ();
            resolver = (initialResolver == null) ? provider.getResolver () : initialResolver;
        }

        schemaRegistry = SchemaTypeRegistry.getInstance ();

        // reset doc node existence flags
        this.isBodyRootFound = false;
        this.isSoapEnc = false;
    }

    /**
     * Called by parser to indicate that the document finished.
     * Releases the resolver, provider and namespace information.
     */
    public void endDocument ()
    {
        resolver = null;
        provider = null;
        namespaces = null;
        namespacesProvider = null;
    }

    /**
     * Called by the parser when an element start tag is encountered.
     * Can cause the creation of new CCValue objects.
     *
     * @param uri the namespace of the tag
     * @param localName the localname of the tag
     * @param qName the full qname of the tag
     * @param attributes the attributes of the tag
     * @throws SAXException on any parsing error or CCValue error
     */
    public void startElement (String uri, String localName, String qName, 
            Attributes attributes)
        throws SAXException
    {
        if (expectingNil) {
            throw new SAXException (
                "xsi:nil set true on element " + current.getName () +
                " but it contains elements");
        }

        // cannot have both href and element content
        if (href != null) {
            throw new SAXException ("element with href='"+href+
                    "' attribute cannot also have element content");
        }

        try {
            // if an element is pending then it becomes a new parent value
            if (currentName != null) {
                
                // add to parents stack
                parents.addFirst (current);

                // create new value for current details
                if (currentArrayType.hasChanged ()) {
                    current = provider.getArrayValue ();
                } else {
                    current = provider.getCompoundValue ();
                }

                // apply details to newly created current
                applyCurrentSettings (current);
            } 
            
            // save information about the new tag
            currentName = localName;
            if (uri != null && uri.length () > 0) {
                currentNamespaceUri = uri;
            } else {
                currentNamespaceUri = (namespaces == null ) 
                    ? null 
                    : namespaces.getDefaultNamespaceURI ();
            }

            // clear/set internal state
            possibleContent.setLength (0);

            if (writer != null) {
                writer.print ("<startElement uri=");
                writer.print (uri);
                writer.print (", localName=");
                writer.print (localName);
                writer.print (", qName=");
                writer.print (qName);
                writer.print (", Attributes=[");
            }

            // process the attributes
            currentAttributes = processAttributes (attributes);
        } catch (CCValueException e) {
            logger.error ("failed", e);
            throw new SAXException (
                    "failed parsing XML to CCValue: " + e.getMessage ());
        }

        // print and indent to create nice output
        if (writer != null) {
            writer.println ("] >");
            writer.indent ();
        }

        acceptChars = true;
        
        // cleared again after attribute processing
        possibleContent.setLength (0);
        currentDepthMask = currentDepthMask << 1;
    }

    /**
     * Called by the parser when characters are encountered.
     * Collects the text content of the current element.
     */
    public void characters (char[] ch, int start, int length)
        throws SAXException
    {
        boolean doDebug = logger.isDebugEnabled ();
        if (doDebug) {
            logger.debug ("characters( start=" + start + 
                    ", length=" + length + " )");
        }

        // if accepting chars then add them
        if (acceptChars) {
            possibleContent.append (ch, start, length);
            if (doDebug) {
                logger.debug ("adding chars: '" + new String (ch, start, length) + "'");
            }
        }

        // an element marked as nil must not contain text
        if (expectingNil) {
            if (possibleContent.length () > 0) {
                throw new SAXException (
                    "content of element " + current.getName () +
                    " marked as nil but contains text");
            }
        }
    }

    /**
     * Called by the parser when an element end tag is encountered.
     * Can cause the creation of new CCValue objects.
     */
    public void endElement (String uri, String localName, String qName)
        throws SAXException
    {
        try {
            CCValue toAdd;
            if (this.currentName != null) {
                CCValue value;

                // decode it based on the attributes
                if (expectingNil) {
                    value = provider.getNullValue ();
                    if (href != null) {
                        throw new SAXException ("element cannot be both nil and "+
                                "have href='"+href+"'");
                    }
                    expectingNil = false;
                } else if (href != null) {
                    value = resolver.resolveId (href, true);
                } else if (currentArrayType.hasChanged ()) {
                    value = provider.getArrayValue ();
                } else {
                    String contentString = possibleContent.toString ();
                    SimpleValue simple = provider.getSimpleValue ();
                    simple.setRepresentation (contentString);
                    value = simple;
                    if (writer != null) {
                        writer.print ("characters='");
                        writer.print (contentString);
                        writer.println ("'");
                    }
                }

                // process current value with new information
                applyCurrentSettings (value);

                // add unresolved reference to check at end
                if (value.getTypeIndex() == 4 ) {
                    addUnresolvedRef (value);
                }

                toAdd = value;
            } else {
                // pop parent and make current
                toAdd = current;
                current = (CCValue) parents.removeFirst ();
            }

            // flag to control addition to parents current CCValue
            if (current != null && toAdd != null) {

                // handle any soap encoding based cases i.e. soap:Body and soap:Header
                String currentName = current.getName ();

                boolean isBody = ELEMENT_NAME_BODY.equals (currentName);
                boolean isHeader = !isBody && ELEMENT_NAME_HEADER.equals (currentName);

                // handle only if soapenc namespace used
                if ( isSoapEnc && (isHeader || isBody)) {

                    // drop any further body root elements
                    if (isBody && isBodyRootFound) {
                        toAdd = null;
                    } else {
                        String root = toAdd.getAttribute (ATTRIB_QNAME_ROOT);
                        if (root != null) {
                            if ("0".equals (root)) {
                                toAdd = null;
                            } else if ("1".equals (root)) {
                                // root element is kept
                            } else {
                                throw new SAXException (
                                        "root attribute can only have "
                                        + " values '0' or '1', not '" + root + "'");
                            }

                            // throw away any duplicate soapenv:Body elements that are root
                            if (isBody && toAdd != null) {
                                isBodyRootFound = true;
                            }
                        } else {
                            // we have a default root situation so first body only
                            if (isBody) {
                                isBodyRootFound = true;
                            }
                        }
                    }
                }

                // add to the parent value
                if (toAdd != null) {
                    switch (current.getTypeIndex()) {
                    case 1:
                        CompoundValue compoundValue = (CompoundValue) current;
                        compoundValue.addMemberRepresentation (toAdd);
                        break;

                    case 2:
                        ArrayValue arrayValue = (ArrayValue) current;
                        arrayValue.addRepresentationValue (toAdd);
                        break;

                    case 3:
                        break;

                    default:
                        logger.error ("invalid CCValue type in endElement: " +
                                current.getClass ().getName ());
                        break;
                    }                    
                }
            } else {
                parsedValue = toAdd;

                // check any unresolved refs
                checkUnresolvedRefs ();
            }
        } catch (CCValueException e) {
            throw new SAXException ("failed parsing XML to CCValue: "
                    + e.getMessage ());
        }

        if (writer != null) {
            writer.outdent ();
            writer.print ("<endElement uri=");
            writer.print (uri);
            writer.print (", localName=");
            writer.print (localName);
            writer.print (", qName=");
            writer.print (qName);
            writer.println (">");
        }

        // disable accepting of characters
        possibleContent.setLength (0);
        acceptChars = false;
        href = null;
        this.currentName = null;

        if (trackNS) {
            currentDepthMask = currentDepthMask >>> 1;
            if ((namespaceMask & currentDepthMask) != 0) {
                namespaces = namespaces.getParentNamespaces ();
                namespaceMask ^= currentDepthMask;
            }
        }
    }

    /**
     * Called by parser to alter the namespace handling. Changes things
     * to be the case now we are defining a new mapping. The namespaces
     * handler is automatically extended if trackNS is set.
     * Also pushes the schema version used attribute onto map of 
     * attribute names.
     */
    public void startPrefixMapping (String tag, String uri)
        throws SAXException
    {
        // save first declared schema version if not yet set
        if (schemaRegistry.isSchemaVersionSupported (uri)) {

            // strip a trailing "-instance" to get the schema version
            String _schemaVersion = (uri.charAt (uri.length () - 1) == 'e') ? uri.substring (0,
                    uri.length () - 9) : uri;
            expandAttributeMapWithSchemaAttributes (_schemaVersion);
            if (schemaVersionDeclaredFirst == null) {
                schemaVersionDeclaredFirst = _schemaVersion;
            }
        }

        if (writer != null) {
            writer.print ("<startPrefixMapping(");
            writer.print (tag);
            writer.print (",");
            writer.print (uri);
            writer.print (")>");
        }

        if (!trackNS) {
            // use non-dynamic namespaces provider
            namespaces = namespacesProvider.getNamespaces ();
        } else {
            // extend it if we are adding
            if ((namespaceMask & currentDepthMask) == 0) {
                namespaces = new NamespaceContext (namespaces);
                namespaceMask |= currentDepthMask;
            }
            namespaces.addNamespacePrefix (tag, uri);
        }
    }

    /**
     * Sets the namespaces provider for this handler that is then used
     * as a static namespaces set as long as we are not tracking 
     * namespace context for a provider without start/endPrefixMapping
     * events. Namespace tracking is turned on by default if this is 
     * set to null.
     *
     * @param namespaces a namespaces provider or null for tracking
     */
    public void setNamespacesProvider (NamespacesProvider namespaces)
    {
        this.namespacesProvider = namespaces;
    }

    /**
     * Adds the xsi attributes type, nil and null of the given schema
     * version to the attribute lookup table. Each schema version is
     * only added once.
     *
     * @param xsdUri the xsd uri base
     */
    protected static void expandAttributeMapWithSchemaAttributes (String xsdUri)
    {
        Map result = (Map) schemaAttributesMaps.get (xsdUri);
        if (result == null) {
            // not found, then map was not present

            // create a new map
            result = new HashMap ();

            // gather the xsi (XMLSchema-Instance) attributes
            String xsiUriColon = xsdUri + "-instance" + ":";
            for (int i = xsiMappings.length; --i >= 0;) {
                result.put (xsiUriColon + xsiMappings[i][0], (Integer) xsiMappings[i][1]);
            }

            // add the schema based attributes to map before publishing it, so a
            // handler that finds it already finds its attributes
            attributeMap.putAll (result);
            schemaAttributesMaps.put (xsdUri, result);
        }
    }

    //------------------------------------------------------------------
    // Value retrieval methods
    //------------------------------------------------------------------

    /**
     * Gets the last CCValue parsed.
     *
     * @return the parsed CCValue or null if none was parsed yet
     */
    public CCValue getParsedCCValue ()
    {
        return parsedValue;
    }

    /**
     * Gets the xsd schema version used to parse the encountered types.
     * If no schema version was used, the first declared one is returned,
     * otherwise the default URI_XSD.
     */
    public String getSchemaXsdVersion ()
    {
        return (schemaVersionUsedFirst == null) ? 
            ((schemaVersionDeclaredFirst == null) ? 
             URI_XSD :
             schemaVersionDeclaredFirst) :
            schemaVersionUsedFirst;
    }


    //------------------------------------------------------------------
    // Private Util Classes and Methods
    //------------------------------------------------------------------
    
    /**
     * Process current CCValue with any meta state information that 
     * applies. This applies the name, attributes, ids, encoding,
     * namespace, pseudo-types, java types and array settings to
     * the value.
     *
     * @param current the value to fill
     */
    protected void applyCurrentSettings (CCValue current)
        throws CCValueException
    {
        current.setName (currentName);
        boolean isRef = current instanceof CCValueReference;

        // set attributes
        if (currentAttributes != null) {
            current.setAttributeList (currentAttributes);

            // set ids if found in current attributes
            String id = currentAttributes.getAttribute (ATTRIB_QNAME_ID);
            if (id != null && !"".equals (id)) {
                resolver.registerId ("#" + id, current);
            }
        }

        // anything with a non-null encoding style gets one
        if (currentEncoding != null && !"".equals (currentEncoding)) {
            current.setEncodingUri (currentEncoding);
            currentEncoding = null;
        }

        if (currentNamespaceUri != null && !"".equals (currentNamespaceUri)) {
            current.setNamespaceUri (currentNamespaceUri);
            currentNamespaceUri = null;
        }

        // deal with pseudo-types
        if (currentTypeName != null && !"".equals (currentTypeName)) {
            current.setPseudoTypeName (currentTypeName);
        } else if (!isRef && parents.size () > 1) {
            CCValue parent = current == this.current
                    // curent was from a newly created Array Value
                    // in the block above where current is reset
                    // so the parent is the first parent
                    ? (CCValue) parents.get (0) 
                    // else the parent is still current
                    : this.current;

            if (parent.getTypeIndex() == 2) {
                currentTypeName = ((ArrayValue) parent).getPseudoComponentType ();
                current.setPseudoTypeName (currentTypeName);
            }
        }

        // the java type is really the pseduo-type converted to java
        if (!isRef && currentTypeName != null
                // and javatype not set
                && (currentJavaTypeName == null 
                    || "".equals (currentJavaTypeName))) {
            currentJavaTypeName = schemaRegistry.getJavaType (currentTypeName);
            if (logger.isDebugEnabled ()) {
                logger.debug ("parser mapped schema type " + currentTypeName
                        + " to java type " + currentJavaTypeName);
            }
        }

        // either set or leave alone javatype name if we set currentJavaTypeName
        if (!isRef) {
            current.setJavaTypeName (currentJavaTypeName);
        }

        // deal with any arrays
        if (currentArrayType.hasChanged ()) {
            ArrayValue array = (ArrayValue) current;
            applyArrayType (array, currentArrayType);
            
            // if current javatype name is null
            if (current.getJavaTypeName () == null) {
                String schemaType = array.getPseudoComponentType ();
                if (schemaType != null) {
                    String compType = schemaRegistry.getJavaType (schemaType);
                    if (compType != null ) {
                        String javaType = TypeUtils.getArrayOfType (compType);
                        current.setJavaTypeName (javaType);
                    }
                }
            }

            currentArrayType.reset ();
        }

        // wipe the pseudo-type information 
        currentTypeName = null;
        currentJavaTypeName = null;
    }

    /**
     * Returns CCValueAttributeList of all attributes not recognized at 
     * the moment and not consumed by the parser.
     *
     * @param attributes the attributes of the current element node
     * @return the extra attributes as an CCValueAttributeList or null if none
     * @throws SAXException on various types of parser problems
     */
    protected CCValueAttributeList processAttributes (Attributes attributes)
        throws CCValueException, SAXException
    {
        Namespaces currentNS = namespacesProvider.getNamespaces();
        CCValueAttributeList list = null;
        Integer index;
        String attribKey;
        String attribValue;
        String value;
        for (int i = 0, size = attributes.getLength (); i < size; i++) {
            String attribUri = attributes.getURI (i);
            String attribLocalName = attributes.getLocalName (i);

            if (attribUri != null && !"".equals (attribUri)) {
                synchronized (tmpAttribBuf) {
                    tmpAttribBuf.delete (0, tmpAttribBuf.length ());
                    tmpAttribBuf.append (attribUri).append (':')
                        .append (attribLocalName);
                    attribKey = tmpAttribBuf.toString ();
                }
            } else {
                attribKey = attribLocalName;
            }

            value = attributes.getValue (i);

            // process special encoding related CCValue attributes meta data
            index = (Integer) attributeMap.get (attribKey);
            if (index != null) {
                switch (index.intValue ()) {
                case ATTRIB_HREF:
                    href = value;
                    break;

                case ATTRIB_ARRAYTYPE:
                    currentArrayType.setType (value, currentNS);
                    break;

                case ATTRIB_POSITION:
                    int pos[] = ArrayTypeInfo.parsePosition (value);
                    if (current.getTypeIndex() == 2) {
                        ((ArrayValue) current).setOffset (pos[0]);
                    } else {
                        throw new CCValueException (
                                "position attribute can only be applied to array");
                    }
                    break;

                case ATTRIB_OFFSET:
                    int[] off = ArrayTypeInfo.parsePosition (value);
                    currentArrayType.setOffset (off[0]);
                    break;

                case ATTRIB_ENCODINGSTYLE:
                    currentEncoding = value;
                    if (URI_SOAPENC.equals (value)) {
                        isSoapEnc = true;
                    }
                    break;

                case ATTRIB_TYPE: 
                    if (schemaVersionUsedFirst == null
                        && schemaRegistry.isSchemaVersionSupported (attribUri))
                    {
                        // strip a trailing "-instance" to get the schema version
                        schemaVersionUsedFirst = (attribUri.charAt (attribUri
                                    .length () - 1) == 'e') ? attribUri
                            .substring (0, attribUri.length () - 9) : attribUri;
                    }
                    currentTypeName = QNameUtils.getUriQNameFromTagQName (
                            value, currentNS);
                    break;

                case ATTRIB_NIL:
                    expectingNil = isBooleanTrue (value);
                    break;

                case ATTRIB_JAVATYPE:
                    // accounts for colon in the name
                    int colon = value.indexOf (':');
                    currentJavaTypeName = 
                        colon < 0 ? value : value.substring (colon + 1);
                    break;

                default:
                    logger.warning ("configuration error: entry in parser "+
                            "attribute map with no handler: " + index);
                    break;
                }
            } else {
                if (list == null) {
                    list = provider.getAttributeList ();
                }

                // check if any QName:value stuff exist
                attribValue = value;
                int idx = attribValue.indexOf (':');
                if (idx > 0 && (idx + 1 == attribValue.length ()
                        || attribValue.charAt (idx+1) != '/')) {
                    String tag = attribValue.substring (0, idx);
                    String tagUri = (currentNS == null) ? null : currentNS.getURIForPrefix (tag);
                    if (tagUri != null) {
                        attribValue = new StringBuffer ()
                            .append (tagUri)
                            .append (attribValue.substring (idx))
                            .toString ();
                    }
                }

                list.setAttribute (
                    ((attribUri.length () == 0) ? attribLocalName : attribKey), 
                    attribValue);
            }

            if (writer != null) {
                writer.print (attributes.getURI (i));
                writer.print (":");
                writer.print (attributes.getLocalName (i));
                writer.print ("=\"");
                writer.print (value);
                writer.print ("\" ");
            }
        }

        return list;
    }


    protected void applyArrayType (ArrayValue arrayValue, 
            ArrayTypeInfo arrayType)
        throws CCValueException
    {
        // set the actual size of the array
        int size = arrayType.getSize ();
        if (size >= 0) {
            arrayValue.setSize (size);
        }

        int offset = arrayType.getOffset ();
        if (offset > 0) {
            arrayValue.setOffset (offset);
        }
        
        // set the properted type for the array
        arrayValue.setPseudoComponentType (arrayType.getComponentType ());
    }

    protected void addUnresolvedRef (CCValue ref)
    {
        if (unresolvedRefs == null) {
            unresolvedRefs = new LinkedList ();
        }
        
        unresolvedRefs.add (ref);
    }

    protected void checkUnresolvedRefs ()
        throws SAXException
    {
        try {
            if (unresolvedRefs != null) {
                CCValueReference ref;
                for (int i = unresolvedRefs.size (); --i >= 0;) {
                    ref = (CCValueReference) unresolvedRefs.remove (i);

                    if (ref.getTypeIndex() != 4) {
                        continue;
                    }
                    // try to resolve through cid references
                    if (!resolveByCid (ref)) {
                        throw new SAXException ("unresolved href='"+
                                ref.getReferenceId ()+"'");
                    }
                }
            }
        } catch (CCValueException e) {
            throw new SAXException ("failed to resolve reference", e);
        }
    }

    /**
     * Resolve a reference value using the cid reference id. 
     */
    protected boolean resolveByCid (CCValueReference ref)
        throws CCValueException
    {
        boolean result = false;
        
        String id = ref.getReferenceId ();
        int len = (id == null) ? 0 : id.length();

        if (len > 4 && id.charAt (3) == ':' && 
                "cid:".equals (id.substring(0,4).toLowerCase())) 
        {
            id = id.substring (4);
            CCValue resolved = resolver.resolveId (id, false);

            if (resolved != null) {
                // drill down for any dual reference situations
                if (resolved instanceof CCValueReference) {
                    resolved = ((CCValueReference) resolved).getReferencedValue ();
                }
                
                ref.setReferencedValue (resolved);
                result = true;
            }
        }

        return result;
    }

    /**
     * Compares string values of '1' or 'true' to signify true. All
     * other values considered to be false.
     *
     * @param s the string to check for XML boolean true values
     * @return true if it is true and false if otherwise
     */
    protected boolean isBooleanTrue (String s)
    {
        // only 1 or true is acceptable if not null
        return "1".equals (s) || "true".equals (s);
    }

    public static final class ArrayTypeInfo
    {
        private int size = -1;
        private String type;
        private int offset = 0;
        private boolean changed;
        
        public void reset ()
        {
            size = -1;
            type = null;
            offset = 0;
            changed = false;
        }

        public boolean hasChanged ()
        {
            return changed;
        }

        public int getSize ()
        {
            return size;
        }

        public void setType (String decl, Namespaces namespaces)
            throws SAXException
        {
            changed = true;

            // get the type of an array
            int open = decl.indexOf ('[');
            int close = decl.indexOf (']');
            if (open > close || close != decl.length () - 1) {
                throw new SAXException ("invalid array type definition. "
                        + "Only support single dimension arrays at present");
            } else {
                // set the type information
                type = QNameUtils.getUriQNameFromTagQName (
                        decl.substring (0, open), namespaces);

                // set the size information
                if (close - open > 1) {
                    String number = decl.substring (open + 1, close).trim ();
                    if (!"".equals (number)) {
                        try {
                            size = Integer.parseInt (number);
                        } catch (NumberFormatException e) {
                            throw new SAXException (
                                    "error parsing array size: "
                                    + number);
                        }
                    }
                }
            }
        }

        public String getType ()
        {
            return type;
        }
        
        public String getComponentType ()
        { 
            return type; 
        }

        public void setOffset (int off)
        {
            changed = true;
            offset = off;
        }

        public int getOffset ()
        {
            return offset;
        }

        public static int[] parsePosition (String posStr)
            throws SAXException
        {
            int last = posStr.length () - 1;
            if (posStr.charAt (0) != '[' || posStr.charAt (last) != ']') {
                throw new SAXException ("invalid " + ATTRIB_QNAME_POSITION
                        + " value '" + posStr + "'");
            } else {
                int index = posStr.indexOf (',', 1);
                if (index < 0) {
                    int result[] = new int[1];
                    try {
                        result[0] = Integer.parseInt (posStr.substring (1,
                                    last));
                    } catch (NumberFormatException e) {
                        throw new SAXException ("invalid "
                                + ATTRIB_QNAME_POSITION + " value '" + posStr
                                + "'");
                    }
                    return result;
                } else {
                    throw new SAXException ("multi-dimensional arrays not supported");
                }
            }
        }
    }

}
