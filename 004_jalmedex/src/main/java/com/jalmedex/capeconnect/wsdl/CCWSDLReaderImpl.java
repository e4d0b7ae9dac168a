/*
 * Extends the WSDL4J reader so definitions are built by CCWSDLFactoryImpl, documents are fetched
 * and parsed from resolved URLs, and processing instructions before the root element are kept on
 * the definition. Before each definitions element is parsed, its top-level WSDL children are moved
 * toward the sequence in order and then checked against it. A WSDL element that is unknown, out of
 * sequence or after a non-WSDL element therefore fails with INVALID_WSDL. An import that resolves
 * to the importing definition itself is accepted only when a known schema covers its namespace.
 */
package com.jalmedex.capeconnect.wsdl;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.utils.DOMUtils;
import com.ibm.wsdl.Constants;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class CCWSDLReaderImpl extends WSDLReaderImpl
{
    /**
     * Private and never changed in this class, so parseDefinitions always reorders before
     * checking.
     */
    private static boolean fixOrder = true;
    /**
     * Canonical top-level order; an element's index here is its rank for fixOrder and checkOrder.
     */
    private static final QName[] order = { Constants.Q_ELEM_DOCUMENTATION,
                                           Constants.Q_ELEM_IMPORT,
                                           Constants.Q_ELEM_TYPES,
                                           Constants.Q_ELEM_MESSAGE,
                                           Constants.Q_ELEM_PORT_TYPE,
                                           Constants.Q_ELEM_BINDING,
                                           Constants.Q_ELEM_SERVICE
                                         };

    public CCWSDLReaderImpl()
    {
        // Makes the base reader build definitions with CCWSDLFactoryImpl, which yields the
        // CCDefinitionImpl that readWSDL casts to; verbose output is turned off.
        setFactoryImplName(CCWSDLFactoryImpl.class.getName());
        setFeature("javax.wsdl.verbose", false);
    }

    /**
     * Read a WSDL <code>Definition</code> from a
     * specified <code>contextURI/wsdlURI</code>.
     *
     * @param contextURI The parent URL within which
     * <code>wsdlURL</code> is to be resolved. Use this method if you
     * are not aware of any parent URI or its ready resolved.
     * @param wsdlURI The URL to the WSDL.
     *
     * @exception WSDLException A Fault occured while Reading the WSDL.
     *
     * @return javax.wsdl.Definition The WSDL Definition object.
     */
    public Definition readWSDL(String contextURI, String wsdlURI) throws WSDLException
    {
        try
        {
            URL contextURL = null;
                try
                {
                    // A null or unparsable contextURI leaves contextURL null, so wsdlURI is
                    // resolved on its own.
                    contextURL = (contextURI != null) ?
                        new URL(contextURI) : null;
                }
                catch (MalformedURLException e)
                {
                }
            URL url = NetUtils.getURL(contextURL, wsdlURI);
            Document doc = DOMUtils.parseToDOM(url);
            // The resolved URL's external form becomes the document base URI against which
            // relative imports are resolved.
            Definition def = readWSDL(url.toExternalForm(), doc);
            return (def);
        }
        catch (WSDLException e1)
        {
            // A WSDLException passes through unchanged so its fault code is kept; any other
            // failure, such as a parse error, is wrapped as OTHER_ERROR naming wsdlURI.
            throw e1;
        }
        catch (Throwable e)
        {
            throw new WSDLException("OTHER_ERROR",
                "Unable to resolve imported document at '" + wsdlURI + "'.",
                e);
        }
    }

    /**
     * Read a WSDL <code>Definition</code> from a <code>DOM Element</code>.
     *
     * @param documentBaseURI The base URI within which the WSDL
     * <code>Definition</code> is to be resolved.
     * @param definitionsElement The WSDL <code>Definitions</code>
     * Element associated with this WSDL <code>Definition</code>.
     *
     * @exception WSDLException A Fault occured while Reading the WSDL.
     *
     * @return javax.wsdl.Definition The WSDL Definition object.
     */
    public Definition readWSDL(String documentBaseURI,
                               Element definitionsElement) throws WSDLException
    {
        Definition def = super.readWSDL(documentBaseURI, definitionsElement);

        /*
         * grab any processing instructions preceding the first element
         */
        for (Node node = definitionsElement.getParentNode().getFirstChild();
             node != null;
             node = node.getNextSibling())
        {
            // The walk starts at the first child of the root's parent and stops at the first
            // element, which is the root, so only processing instructions before it are kept, in
            // document order; comments and text nodes are passed over.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                break;
            }
            else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
            {
                ((CCDefinitionImpl)def).addPI((ProcessingInstruction)node);
            }
        }

        return (def);
    }

    protected Definition parseDefinitions(String documentBaseURI,
                                          Element defEl,
                                          Map importedDefs)
    throws WSDLException
    {
        // Only a wsdl:definitions element is reordered and checked; any other element goes to the
        // base parser untouched.
        if (Constants.Q_ELEM_DEFINITIONS.equals(new QName(defEl.getNamespaceURI(),
                                                          defEl.getLocalName())))
        {
            if (fixOrder)
            {
                fixOrder(defEl);
                checkOrder(defEl, documentBaseURI);
            }
            else
            {
                checkOrder(defEl, documentBaseURI);
            }
        }
        return super.parseDefinitions(documentBaseURI, defEl, importedDefs);
    }

    protected Import parseImport(Element importEl, Definition def, Map importedDefs)
    throws WSDLException
    {
        Import importDef = super.parseImport(importEl, def, importedDefs);
        // When the base parser resolved the import to the importing definition itself, the
        // namespace must name a schema the system SchemaManager knows; a lookup that throws counts
        // as not found.
        if (importDef.getDefinition() == def)
        {
            String ns = importEl.getAttribute("namespace");
            Schema schema = null;
            try
            {
                schema = SchemaManager.getSystemInstance().getSchema(ns);
            }
            catch (Exception ex)
            {
            }
            if (schema == null)
            {
                String loc = importEl.getAttribute("location");
                String doc = def.getDocumentBaseURI();
                // The message names the document base URI, or the target namespace when there is
                // none, plus the import's xpath, namespace and location.
                throw new WSDLException("PARSER_ERROR",
                    "failed to resolve import in '" + ((doc == null) ? def.getTargetNamespace() : doc) + "' at '" +
                        XPathUtils.pathToElement(importEl) + "' with namespace='" + ns + "' and location='" + loc + "'");
            }
            // Clears the self-reference so the import keeps only its namespace and location.
            importDef.setDefinition(null);
        }
        return importDef;
    }

    private void checkOrder(Element defEl, String documentBaseURI)
    throws WSDLException
    {
        // inAny turns true at the first non-WSDL child, after which no WSDL element may follow;
        // pos is the rank in order reached so far.
        boolean inAny = false;
        int pos = 0;
        QName  name;

        for (Element child = DOMUtils.getFirstChildElement(defEl); child != null;
             child = DOMUtils.getNextSiblingElement(child))
        {
            name = new QName(child.getNamespaceURI(), child.getLocalName());
            if (inAny)
            {
                if (Constants.NS_URI_WSDL.equals(name.getNamespaceURI()))
                {
                    throw new WSDLException("INVALID_WSDL",
                        "unexpected element " + name + " while reading document " +
                        documentBaseURI + ". any wildcard canont match wsdl namespace. Probable cause " +
                        "is out of order elements in Definition");
                }
                continue;
            }
            if (Constants.NS_URI_WSDL.equals(name.getNamespaceURI()))
            {
                int newPos = pos;

                // Searches from the current rank onward, so repeated elements of the same kind
                // pass, while an element of lower rank, or one not in order at all, runs the
                // search to the end.
                for (; newPos < order.length; newPos++)
                {
                    if (name.equals(order[newPos]))
                    {
                        pos = newPos;
                        break;
                    }
                }
                // Example: with children documentation, types, import, pos is 2 after types. The
                // search for import from 2 finds nothing, and the error lists types, message,
                // portType, binding and service as expected.
                if (pos != newPos)
                {
                    StringBuffer error = new StringBuffer(128);

                    error.append("WSDL validation error");
                    if (documentBaseURI != null)
                        error.append(" in ").append(documentBaseURI);
                    error.append(": unexpected element ").append(name).
                          append(" (xpath=").append(XPathUtils.pathToElement(child)).
                          append("), expected one of [");
                    String comma = "";
                    for (; pos < order.length; pos++)
                    {
                        error.append(comma).append(order[pos]);
                        comma = ",";
                    }
                    error.append("]");
                    throw new WSDLException("INVALID_WSDL", error.toString());
                }
                continue;
            }
            inAny = true;
        }
    }

    private void fixOrder(Element defEl)
    {
        Element firstChild = DOMUtils.getFirstChildElement(defEl);
        Element lastInsert = firstChild;
        Element nextChild  = null;
        Element child;

        // Works from the last rank back to the first, moving each matching WSDL child in front of
        // the element moved last, starting before the original first child. Each group thus lands
        // ahead of the groups with higher rank, and non-WSDL children stay behind them.
        for (int i = order.length; --i >=0 ;)
        {
            for (child = firstChild; child != null; child = nextChild)
            {
                // The next sibling is taken before the move, because insertBefore relocates child
                // and would otherwise change the walk.
                nextChild = DOMUtils.getNextSiblingElement(child);
                String uri = StringUtils.normalizeToEmpty(child.getNamespaceURI(), false);
                if (Constants.NS_URI_WSDL.equals(uri) &&
                    order[i].getNamespaceURI().equals(uri) &&
                    order[i].getLocalPart().equals(child.getLocalName()))
                {
                    defEl.insertBefore(child, lastInsert);
                    lastInsert = child;
                }
            }
        }
    }

    /**
     * Parse a <code>wsdl:part</code> element
     *
     * @param partEl The Definition element object to read from.
     * @param def The WSDL Definition object to read into.
     *
     * @exception WSDLException A Fault occured while parsing the WSDL.
     *
     * @return javax.wsdl.Part the Part object.
     */
    protected Part parsePart(Element partEl, Definition def)
    throws WSDLException
    {
        String value = null;

        // element takes precedence over type when a part has both.
        if (partEl.hasAttribute("element"))
        {
            value = partEl.getAttribute("element");
        }
        else if (partEl.hasAttribute("type"))
        {
            value = partEl.getAttribute("type");
        }
        // Only an unprefixed name is affected: for element="Foo" with no default namespace
        // reported by DOMNamespaces, an empty xmlns declaration is added to the part element in
        // place, changing the parsed DOM, before the base parser reads it.
        if ((value != null) && (value.indexOf(':') < 0))
        {
            Namespaces namespaces = new DOMNamespaces(partEl, true);
            if (namespaces.getDefaultNamespaceURI() == null)
            {
                partEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "");
            }
        }
        return super.parsePart(partEl, def);
    }
}
