package com.jalmedex.xml.schema.parser;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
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

/**
 * Abstract base class for parsing Schema part nodes, starting with
 * the Element node representing the part in question.
 */
public abstract class BasePartParser implements PartParser {

    /**
     * Caches the Class in a static field on first use. Line 53 has no initializer, so the value
     * assigned here during static initialization is kept. A missing class becomes
     * NoClassDefFoundError.
     */
    static final I18NHelper
    resources = I18NHelper.getInstance(BasePartParser.basePartParserClass == null ?
        (basePartParserClass =
            classForName("com.jalmedex.xml.schema.parser.BasePartParser")) :
        BasePartParser.basePartParserClass);

    /**
     * Per-instance logger. It shares the lazily cached PartParser class, so every part parser logs
     * under the same category.
     */
    protected Logger logger =
        LogControl.getLogger(partParserClass == null ?
            (partParserClass =
                classForName("com.jalmedex.xml.schema.parser.PartParser")) :
            partParserClass);

    static Class basePartParserClass;

    static Class partParserClass;

    //--------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------

    /**
     * The process of parsing.
     * <p>
     * The purpose of this method is to implement a common parsing algorithm
     * that derived classes can use as-is or override. The steps are:
     * <ul>
     * <li> Map the attributes into a Map using #mapAttributes. </li>
     * <li> Create the Java representation of the XML part to which
     * attributes will be assigned using #createPart.  </li>
     * <li> Process the attributes (which results in some being removed
     * from the attributes Map when the corresponding Java representation has
     * accepted it).
     * <li> Process any remaining attributes.
     * <li> Process the children of the Element associated with the part.
     * </ul>
     */
    public long parse(SchemaParser schemaParser,
                      Element element,
                      SchemaDeclBase container,
                      Namespaces namespaces,
                      List containerList,
                      long allowMask) throws SchemaValidityException, SchemaParserException {

        Map                 attribs     = mapAttributes(element);
        SchemaDeclBase      decl        = createPart(element, attribs, container, namespaces);
        // A null part means an existing part was reused. Attribute processing, the
        // leftover-attribute check and child parsing are all skipped.
        if (decl == null) // nothing additional to process
            return allowMask;
        processAttributes(element, attribs, decl, namespaces);
        // Subclasses get to consume what processAttributes left, and are told whether the element
        // is top-level.
        handleAttributes(attribs, decl, namespaces, SchemaUtils.isTopLevelElement(element));
        // Any attribute still in the map is invalid. The message adds "s" when more than one is
        // left.
        if (attribs.size() > 0) {
            throw new SchemaParserException(
                resources.msg("xml.schema.parser.invalidattr",
                    attribs.size() > 1 ? "s" : "",
                    XPathUtils.pathToElement(element),
                    attribs));
        }

        // Children are checked against what the new part allows, not against the parent's
        // allowMask.
        processChildren(schemaParser, decl, element, namespaces, containerList,
            decl.getContentAllowMask(true));

        // Returns the caller's mask unchanged, so later siblings are checked against the same
        // context.
        return allowMask;
    }

    protected SchemaDeclBase parseComponent(SchemaParser schemaParser,
                                            Element element,
                                            SchemaDeclBase container,
                                            Namespaces namespaces,
                                            List containerList,
                                            long allowMask)
    throws SchemaValidityException, SchemaParserException {

        String          tag             = element.getLocalName();
        String          namespaceURI    = element.getNamespaceURI();
        // An unqualified element is taken to be in the default namespace in scope.
        if (namespaceURI == null)
            namespaceURI = namespaces.getDefaultNamespaceURI();


        if (!SchemaUtils.isSchemaSupported(namespaceURI))
            throw new SchemaParserException(
                resources.msg("xml.schema.parser.unsupported",
                XPathUtils.pathToElement(element)));

        // Unknown local names are rejected here, because the context check below unboxes their
        // nameMap index.
        if (SchemaConstants.nameMap.get(tag) == null)
            throw new SchemaParserException (
                resources.msg("xml.schema.parser.unrecognised",
                    XPathUtils.pathToElement(element)));

        // check the current part is valid within the context of the parent
        if ((allowMask & 1L << ((Integer)SchemaConstants.nameMap.get(tag)).intValue()) == 0L)
                throw new SchemaValidityException(
                    resources.msg("xml.schema.parser.context",
                        tag,
                        SchemaUtils.getListFromTagMask(allowMask, "|"),
                        XPathUtils.pathToElement(element)));

        PartParser  partParser = SchemaParser.getPartParser(namespaceURI, tag);

        if (partParser == null) {
            // No part parser is registered for "schema", so the SchemaParser parses that element
            // itself.
            if ("schema".equals(tag))
                partParser = schemaParser;
            else
                throw new SchemaParserException(
                    resources.msg("xml.schema.parser.notsupported",
                    new QName(namespaceURI, tag)));

        }

        try {
            partParser.parse(schemaParser,
                element,
                container,
                namespaces,
                containerList,
                allowMask);
        }

        // generally speaking, if there is a problem at this point then it
        // almost inevitably indicate a problem in the schema
        // - pass these exceptions up
        catch (SchemaParserException spe) {
            // Passed on unwrapped, since it already describes the failure.
            throw spe;
        }
        catch (SchemaValidityException sve) {
            if (logger.isDebugEnabled())
                logger.debug("parse error in " + container.getTargetNamespaceUri(), sve);
            // The wrapper adds the container's target namespace and the element path.
            throw new SchemaParserException(resources.msg("xml.schema.parser.parseerror",
                container.getTargetNamespaceUri(),
                XPathUtils.pathToElement(element)),
                sve);
        }
        catch (ClassCastException cce) {
            // A failed capability cast means this part cannot live inside this container.
            throw new SchemaParserException(
                        resources.msg("xml.schema.parser.invalid",
                            element.getLocalName(),
                            XPathUtils.pathToElement(element)),
                        cce);
        }

        // Returns the container, not the part created for the element.
        return container;
    }

    /**
     * Process the children of the part's Element node.
     */
    protected void processChildren(SchemaParser schemaParser,
                                   SchemaDeclBase container,
                                   Element element,
                                   Namespaces namespaces,
                                   List containerList,
                                   long allowMask)
    throws SchemaParserException, SchemaValidityException {
        // With no element, nothing is pushed onto containerList.
        if (element == null)
            return;
        // Pushes this part so that nested parsers see the chain of enclosing parts.
        containerList.add(container);

        try {
            for (Node node = element.getFirstChild() ; node != null ; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    element = (Element)node;
                    // Builds the child's namespace context from its own declarations, layered over
                    // the context currently held.
                    Namespaces childNamespaces = new DOMNamespaces(element, namespaces);
                    parseComponent(schemaParser,
                        element,
                        container,
                        childNamespaces,
                        containerList,
                        allowMask);
                }
            }
        }

        finally {
            // Pops entries from the end until the container itself has been removed, even when a
            // child throws. Anything pushed after it goes too. If the container is absent, the
            // list is emptied.
            for (int i = containerList.size() ; --i >= 0 && containerList.remove(i) != container ;)
                ;
        }
    }

    public long getAttributesAllowMask(SchemaDeclBase decl) {
        return decl.getAttributesAllowMask(true);
    }

    /**
     * Handle any remaining attributes, once attributes listed in
     * #attribMap have been removed from the Map and passed on to the
     * corresponding Java representation.
     * <p>
     * The base class implementation is a NOOP.
     */
    public void handleAttributes(Map attribs, SchemaDeclBase decl, Namespaces namespaces, boolean isTopLevel)
    throws SchemaValidityException {
    }

    //--------------------------------------------------------------------
    // Abstract methods
    //--------------------------------------------------------------------

    /**
     * Create the Java representation of the part to be parsed.
     *
     * Some of the attributes are to be assigned to the part. The implementation of
     * this method MAY remove attributes to indicate that they have been processed.
     *
     * If a part is reused (ie is not created),
     * the method can return null.
     * @param element is the Element node that comprises the part
     * @param attribs is a Map of attribute name (QName)
     *        to (String) attribute value
     * @param container is the conatining part class
     * @param namespaces is the parse context for resolving
     *        QNames that appear within (or because of) namespace bindings
     * @return the part to be parsed, or null if no additional parsing is required
     */
    public abstract SchemaDeclBase createPart(Element  element,
                                    Map      attribs,
                                    SchemaDeclBase container,
                                    Namespaces namespaces)
                         throws SchemaValidityException;

    //--------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------

    /**
     * Map the Element nodes attibutes to a Map.
     * <p>
     * The Map is keyed on QName objects which represent the attributes
     * namespace- and local-name. Namespace aware.
     */
    protected Map mapAttributes(Element element) {
        Map             result  = new HashMap();
        NamedNodeMap    attribs = element.getAttributes();
        int             size    = attribs.getLength();
        for (int i = 0 ; i < size ; i++) {
            // javax QName turns a null namespace URI into "", and processAttributes relies on that
            // "" to find unqualified attributes.
            Attr            attrib  = (Attr)attribs.item(i);
            // prefixed namespace declarations are not mapped
            if(!attrib.getName().startsWith("xmlns:"))
            result.put(new QName(attrib.getNamespaceURI(), attrib.getLocalName()),
                       attrib.getValue());
        }
        return result;
    }

    /**
     * Process attributes defined on the Element node of the part being
     * parsed.
     * <p>
     * This method is used to process the attribute :
     * <p><ul>
     * <li> set attributes on the Java representation of the part
     * according to the XML data.</li>
     * <li> place (copy) attributes from other namespaces and unrecognised
     * unqualified attributes onto the part. </li>
     * </ul>
     * Attributes are removed from the Map as they are processed.
     * Schema attributes are passed to #handleSchemaAttribute.
     */
    protected void processAttributes(Element  element,
                                     Map attributes,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
    throws SchemaParserException {

        QName   qname   = null;
        String  value   = null;
        String  schemaXsd = container.getOwningSchema().getSchemaNamespace();
        try {
            // Works on a snapshot of the keys, because the loop removes entries and
            // handleSchemaAttribute may put some back. Entries put back are not visited again.
            for (Object obj : attributes.keySet().toArray()) {
                qname = (QName)obj;
                if ((value = (String)attributes.remove(qname)) != null) {
                    String namespaceURI = qname.getNamespaceURI();
                    // An attribute in the owning schema's namespace always goes to
                    // handleSchemaAttribute. An unqualified one goes there only if attribMap lists
                    // it. All others are kept as other-namespace attributes.
                    if (("".equals(namespaceURI) || namespaceURI.equals(schemaXsd)) &&
                        (!"".equals(namespaceURI) ||
                            SchemaConstants.attribMap.get(qname.getLocalPart()) != null)) { // Xsd spec
                        handleSchemaAttribute(qname, value, attributes, container, namespaces);
                    }
                    else {
                        if (logger.isDebugEnabled())
                            logger.debug("adding otherNSAttribute: " + qname + "=\"" + value + "\"");
                        container.addOtherNSAttribute(qname, value);
                    }
                }
            }
        }
        catch (SchemaParserException spe) {
            throw spe;
        }
        catch (ClassCastException cce) {
            // Raised when a setter's capability cast does not fit the part, meaning the attribute
            // is not allowed on it.
            throw new SchemaParserException("attempt to add attribute " + qname +
                        "=\"" + value + "\" where it is not allowed: " + XPathUtils.pathToElement(element));
        }
        catch (SchemaValidityException sve) {
        	// Validity errors are reported with the element path added.
        	throw new SchemaParserException("validation error: "+sve.getMessage()+": "+XPathUtils.pathToElement(element));
        }
    }

    /**
     * Handle attributes in the Schema specification namespaces.
     * <p>
     * This method assigns the attribute values to the Java representation
     * of the part. The type (class) of the object is defined by the part
     * being parsed. The set of attributes are identified by name. Some
     * values are converted using #SchemaUtils, #TypeUtils or #QNameUtils.
     * Attributes that are not handled are put back into the Map.
     */
    protected void handleSchemaAttribute(QName qname,
                                         String value,
                                         Map attributes,
                                         SchemaDeclBase container,
                                         Namespaces namespaces)
    throws SchemaValidityException {

        String  name            = qname.getLocalPart();
        // Unknown names in the schema namespace reach this point and are rejected.
        Integer attrDefinition  = (Integer)SchemaConstants.attribMap.get(name);
        if (attrDefinition == null)
            throw new SchemaValidityException("unknown attribute '" + qname + "'");
        // attribute indices as mapped in SchemaConstants.attribMap
        switch (attrDefinition.intValue()) {
        case    1 :
                ((Capabilities.AbstractCapable)container).setAbstract(TypeUtils.getboolean(value));        // setAbstract
                break;
        // Cases 2, 5, 7, 11 and 33 apply only to the Schema itself. On any other part the cast
        // fails, and processAttributes reports the attribute as not allowed.
        case    2 :
                ((Schema)container).setAttributeFormDefault(SchemaUtils.isFormQualified(value));           // setAttributeFormDefault
                break;
        case    3 :
                // A QName value whose prefix cannot be resolved in namespaces is reported as a
                // missing prefix mapping.
                try {
                    ((Capabilities.BaseTypeCapable)container).setBaseType( QNameUtils.createQName(value, namespaces));                                            // setBaseType
                }  catch (IllegalArgumentException e) {
                    throw new SchemaValidityException(
                        resources.msg("xml.schema.parser.noprefixmapping", value, qname),
                        e);
                }
                break;
        case    4 :
                ((Capabilities.BlockCapable)container).setBlockList(value);                                 // setBlockList
                break;
        case    5 :
                ((Schema)container).setBlockList(value);                                                    // setBlockList
                break;
        case    6 :
                ((Capabilities.DefaultCapable)container).setDefault(value);                                 // setDefault
                break;
        case    7 :
                ((Schema)container).setElementFormDefault( SchemaUtils.isFormQualified(value));             // setElementFormDefault
                break;
        case    8 :
                ((Capabilities.FinalCapable)container).setFinalList(value);                                 // setFinalList
                break;
        case    9 :
                ((Capabilities.FixedCapable)container).setFixed(value);                                     // setFixed
                break;
        case    10 :
                ((Capabilities.FormCapable)container).setFormQualified(SchemaUtils.isFormQualified(value)); // setFormQualified
                break;
        case    11 :
                ((Schema)container).setFinalList(value);                                                    // setFinalList
                break;
        // id needs no capability cast, so it is accepted on every part.
        case    12 :
                container.setId(value);                                                        // setId
                break;
        case    13 :
                try {
                    ((XsdList)container).setItemType(QNameUtils.createQName(value, namespaces));
                } catch (IllegalArgumentException e) {
                    throw new SchemaValidityException(
                        resources.msg("xml.schema.parser.noprefixmapping", value, qname),
                        e);
                }
                break;
        // A non-integer value throws NumberFormatException, which is not wrapped on the way out.
        case    14 :
                ((XsdParticle)container).setMinOccurs(Integer.parseInt(value));             // setMinOccurs
                break;
        // "unbounded" is stored as -1. Any other value must parse as an int.
        case    15 :
                ((XsdParticle)container).setMaxOccurs(
                    "unbounded".equals(value) ?
                        -1 : Integer.parseInt(value));                            // setMaxOccurs
                break;
        case    16 :
                ((Capabilities.MixedCapable)container).setMixed(TypeUtils.getboolean(value));               // setMixed
                break;
        case    17 :
                ((Capabilities.NameCapable)container).setName(value);                                       // setName
                break;
        case    18 :
                // The value is split on whitespace. For example, "##other urn:a" adds two
                // namespace URIs, and an empty value adds none.
                for (StringTokenizer ptr = new StringTokenizer(value); ptr.hasMoreElements(); )
                    ((Capabilities.WildcardNamespaceCapable)container).addNamespaceUri((String)ptr.nextElement()); // addNamespaceUri
                break;
        case    19 :
                ((Capabilities.NillableCapable)container).setNillable(TypeUtils.getboolean(value));         // setNillable
                break;
        case    21 :
                ((Capabilities.ProcessContentsCapable)container).setProcessContents(value);                 // setProcessContents
                break;
        case    22 :
                ((XsdNotation)container).setPublic(value);                                                  // setPublic
                break;
        case    23 :
                try {
                    ((Capabilities.RefCapable)container).setRef(QNameUtils.createQName(value, namespaces));    // setRef
                }  catch (IllegalArgumentException e) {
                    throw new SchemaValidityException(
                        resources.msg("xml.schema.parser.noprefixmapping", value, qname),
                        e);
                }
                break;
        case    25 :
                ((Capabilities.SourceCapable)container).setSource(value);                 // setSource
                break;
        case    26 :
                try {
                    ((XsdElement)container).setSubstitutionGroup( QNameUtils.createQName(value, namespaces));   // setSubstitutionGroup
                } catch (IllegalArgumentException e) {
                    throw new SchemaValidityException(
                        resources.msg("xml.schema.parser.noprefixmapping", value, qname),
                        e);
                }
                break;
        case    27 :
                ((XsdNotation)container).setSystem(value);                                                  // setSystem
                break;
        case    28 :
                try {
                    ((Capabilities.TypeCapable)container).setType(QNameUtils.createQName(value, namespaces)); // setType
                }
                catch (IllegalArgumentException e) {
                    throw new SchemaValidityException(
                        resources.msg("xml.schema.parser.noprefixmapping", value, qname),
                        e);
                }
                break;
        case    29 :
                ((Capabilities.UseCapable)container).setUse(value);                                         // setUse
                break;
        case    30 :
                ((Capabilities.ValueCapable)container).setValue(value);                                     // setValue
                break;
        case    31 :
             ((Capabilities.XPathCapable)container).setXPath(value);
             break;
        case    32 :
             try {
                 ((Capabilities.ReferCapable)container).setRefer(QNameUtils.createQName(value, namespaces));
             } catch (IllegalArgumentException e) {
                 throw new SchemaValidityException(
                     resources.msg("xml.schema.parser.noprefixmapping", value, qname),
                     e);
             }
             break;
        case    33 :
        		((Schema)container).setVersion(value);
        		break;
        // Indices with no case, such as 20 and 24, are put back keyed by local name. Unless
        // handleAttributes removes them, parse then rejects them as leftovers.
        default :
                if (logger.isDebugEnabled())
                    logger.debug("adding remaining attribute: " + name + "=\"" + value + "\"");
                attributes.put(name, value);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so the static and field initializers
     * need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
