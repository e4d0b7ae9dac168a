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
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Just a (sub-class)  implementation of com.ibm.wsdl.xml.WSDLReaderImpl
 *
 * Caters for some WSDL-WSI problems, like the, albeit invalid but ubiquitious, placing
 * of the documentation element after the service element.
 *
 */
public class CCWSDLReaderImpl extends WSDLReaderImpl
{

    // Globally applied feature
    private static boolean fixOrder = true;

    /**
     * May be null, in which case getWSDLFactory falls back to the superclass lookup and no factory
     * class name is set.
     */
    private WSDLFactory factory;

    public CCWSDLReaderImpl(WSDLFactory factory)
    {
        this.factory = factory;
        // Verbose output is switched off for every reader built here, whatever factory is given.
        setFeature(Constants.FEATURE_VERBOSE, false);
        if (null != factory)
            setFactoryImplName(factory.getClass().getName());
    }

    protected WSDLFactory getWSDLFactory() throws WSDLException
    {
        if (null == factory) {
            return super.getWSDLFactory();
        }
        return factory;
    }


    /**
     * A malformed contextURI is ignored and wsdlURI is resolved on its own. Any failure other than
     * a WSDLException, parse errors included, is wrapped as OTHER_ERROR naming wsdlURI.
     */
    public Definition readWSDL(String contextURI, String wsdlURI)
            throws WSDLException
    {
        try {
            URL contextURL = null;
            try {
                contextURL = (contextURI != null) ? new URL(contextURI) : null;
            }
            catch (MalformedURLException e) {
                // no big deal
            }
            URL url = NetUtils.getURL(contextURL, wsdlURI);
            Document doc = DOMUtils.parseToDOM(url);
            // The resolved URL, not the raw wsdlURI, becomes the document base URI, so relative
            // references resolve against where the document was found.
            return readWSDL(url.toExternalForm(), doc);
        }
        catch (WSDLException e) {
            throw e;
        }
        catch (Throwable t) {
            throw new WSDLException(WSDLException.OTHER_ERROR, "Unable to resolve imported document at '" + wsdlURI + "'.", t);
        }
    }

    /**
     * The cast below requires the factory to produce a CCDefinitionImpl; any other Definition
     * gives a ClassCastException.
     */
    public Definition readWSDL(String documentBaseURI, Element definitionsElement)
            throws WSDLException
    {
        Definition def = super.readWSDL(documentBaseURI, definitionsElement);

        // Now parse the Document for processing instructions
        // Make sure we get them all
        Node node = definitionsElement.getParentNode().getFirstChild();
        // Only processing instructions before the first element sibling are collected; for a
        // document root element that means the prolog.
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                ((CCDefinitionImpl)def).addPI((ProcessingInstruction) node);
            }
            node = node.getNextSibling();
        }

        return def;
    }

    protected Definition parseDefinitions(String documentBaseURI, Element defEl, Map importedDefs)
            throws WSDLException
    {
        // Order is checked only for a wsdl:definitions element; anything else goes straight to the
        // superclass.
        if (Constants.Q_ELEM_DEFINITIONS.equals(new QName(defEl.getNamespaceURI(), defEl.getLocalName()))) {
            // Select functionality based on the global flag
            if (fixOrder) {    // Re-order the document's elements but throw an error anyway
                // fixOrder moves only the seven known WSDL elements, so checkOrder still rejects
                // any other element in the WSDL namespace.
                fixOrder(defEl);
                checkOrder(defEl, documentBaseURI);
            } else {    // Just throw an error and let the user catch it.
                checkOrder(defEl, documentBaseURI);
            }
        }
        return super.parseDefinitions(documentBaseURI, defEl, importedDefs);
    }

    protected Import parseImport(Element importEl, Definition def, Map importedDefs)
            throws WSDLException
    {
        Import importDef = super.parseImport (importEl, def, importedDefs);
        // An import whose definition is the importing definition itself is handled as unresolved.
        if (importDef.getDefinition() == def)
        {
            // Failed to resolve import, however if the namespace is a valid schema
            // namespace then we are actually able to resolve the import in with the
            // embedded nodes in our SchemaManager. To avoid whinging about the fatal
            // failure, check now

            String ns = importEl.getAttribute (Constants.ATTR_NAMESPACE);

            Schema schema = null;
            try {
                // A failing lookup counts the same as no schema for the namespace.
                schema = SchemaManager.getSystemInstance().getSchema(ns);
            }
            catch (Exception e) {
                // Just a non-fatal failure here
            }

            if (null == schema)
            {
                // No schema is a fatal error

                String loc = importEl.getAttribute(Constants.ATTR_LOCATION);
                // Absent attributes show as empty strings in the message; the target namespace
                // stands in when there is no base URI.
                String doc = def.getDocumentBaseURI();

                throw new WSDLException(WSDLException.PARSER_ERROR,
                                        "failed to resolve import in '" + ((doc != null) ? doc: def.getTargetNamespace()) +
                                        "' at '" + XPathUtils.pathToElement(importEl) +
                                        "' with namespace='" + ns +
                                        "' and location='" + loc +
                                        "'");
            }

            // The import is kept but has no definition; parseSchemas skips Import entries like
            // this.
            importDef.setDefinition(null);
        }
        return importDef;
    }


    /**
     * Checks if the elements of the wsdl:definitions are in the expected
     * order.
     *
     * @param defEl the wsdl:definitions element.
     * @throws WSDLException if the wsdl:definitions element contains elements
     *                       in incorrect order. The correct order of the elements in wsdl:definitions
     *                       is <wsdl:documentation>, <wsdl:import>, <wsdl:types>, <wsdl:messages>,
     *                       <wsdl:portType>, <wsdl:binding> and <wsdl:service>. Once an element
     *                       outside the WSDL namespace is met, no further WSDL elements may follow.
     */
    private void checkOrder(Element defEl, String documentBaseURI) throws WSDLException
    {
        final QName[] order = new QName[]
                {
                    Constants.Q_ELEM_DOCUMENTATION,
                    Constants.Q_ELEM_IMPORT,
                    Constants.Q_ELEM_TYPES,
                    Constants.Q_ELEM_MESSAGE,
                    Constants.Q_ELEM_PORT_TYPE,
                    Constants.Q_ELEM_BINDING,
                    Constants.Q_ELEM_SERVICE
                };

        final String wsdlNS = "http://schemas.xmlsoap.org/wsdl/";

        int pos = 0;
        boolean inAny = false;
        // pos only moves forward, so an element may repeat the previous kind but never return to
        // an earlier one. Example: types, message, types fails at the second types, listing
        // message through service as expected.
        Element child = DOMUtils.getFirstChildElement(defEl);
        while (child != null) {
            QName name = new QName(child.getNamespaceURI(), child.getLocalName());
            // Once a non-WSDL element is seen, every later WSDL element is rejected; elements with
            // no namespace also switch this on.
            if (inAny) { // Extensibility element at any position
                if( wsdlNS.equals(name.getNamespaceURI()) )
                    throw new WSDLException(WSDLException.INVALID_WSDL,
                                            "unexpected element " + name + " while reading document " + documentBaseURI +
                                            ". any wildcard canont match wsdl namespace." +
                                            " Probable cause is out of order elements in Definition");
            } else {
                if( wsdlNS.equals(name.getNamespaceURI() ) ) {
                    int newPos;
                    for (newPos = pos; newPos < order.length; newPos++)
                        if (name.equals(order[newPos])) {
                            pos = newPos;
                            break;
                        }
                    // newPos reaches order.length only when nothing matched, and pos is at most 6
                    // here, so this catches both backward steps and unknown WSDL names.
                    if (pos != newPos)
                    {
                        // An out-of-order WSDL element
                        StringBuffer error = new StringBuffer(128);
                        error.append("WSDL validation error");
                        if (documentBaseURI != null) {
                            error.append(" in ");
                            error.append(documentBaseURI);
                        }
                        error.append(": unexpected element ");
                        error.append(name);
                        error.append(" (xpath=");
                        error.append(XPathUtils.pathToElement(child));
                        error.append("), expected one of [");
                        String comma = "";
                        while (pos < order.length) {
                            error.append(comma).append(order[pos]);
                            comma = ",";
                            pos++;
                        }
                        error.append("]");

                        throw new WSDLException(WSDLException.INVALID_WSDL, error.toString());
                    }
                } else {
                    inAny = true;
                }
            }
            child = DOMUtils.getNextSiblingElement(child);
        }
    }

    /**
     * Re-orders the elements of the wsdl:definitions
     *
     * @param defEl The wsdl:definitions element.
     */
    private void fixOrder(Element defEl) {
        final QName[] order = new QName[]
                {
                    Constants.Q_ELEM_DOCUMENTATION,
                    Constants.Q_ELEM_IMPORT,
                    Constants.Q_ELEM_TYPES,
                    Constants.Q_ELEM_MESSAGE,
                    Constants.Q_ELEM_PORT_TYPE,
                    Constants.Q_ELEM_BINDING,
                    Constants.Q_ELEM_SERVICE
                };

        final String wsdlNS = "http://schemas.xmlsoap.org/wsdl/";

        // Walking the expected order backwards, move each matching WSDL element to the front
        Element lastInsert = DOMUtils.getFirstChildElement(defEl);
        Element child = lastInsert;
        Element next = null;
        // Kinds are taken last to first and each match is moved to the front, so the result
        // follows checkOrder's list with non-WSDL elements after all of them. Elements of one kind
        // end up in reverse of their previous relative order.
        for (int i = order.length; --i>=0;) {
            child = lastInsert;
            // Each scan starts at lastInsert; moved elements lie before it and are not visited
            // again. next is read before the move so the walk continues from the old position.
            while (child != null) {
                next = DOMUtils.getNextSiblingElement(child);
                // If it is a WSDL element AND we have a match
                String uri = StringUtils.normalizeToEmpty(child.getNamespaceURI(), false);
                if (wsdlNS.equals(uri) &&
                     order[i].getNamespaceURI().equals(uri) &&
                     order[i].getLocalPart().equals(child.getLocalName())) {
                    defEl.insertBefore(child, lastInsert);
                    lastInsert = child;
                }
                child = next;
            }
        }
    }

    // Overridden to declare an empty default namespace on the part when its element/type
    // reference has no prefix and no default namespace is in scope
    protected Part parsePart(Element partEl, Definition def) throws WSDLException
    {
        String value = null;
        // element wins when both attributes are present; type is read only when element is absent.
        if (partEl.hasAttribute(Constants.ATTR_ELEMENT)) {
            value = partEl.getAttribute(Constants.ATTR_ELEMENT);
        } else if (partEl.hasAttribute(Constants.ATTR_TYPE)) {
            value = partEl.getAttribute(Constants.ATTR_TYPE);
        }

        if (value != null && value.indexOf(':') < 0) {
            Namespaces namespaces = new DOMNamespaces(partEl, true);
            if (namespaces.getDefaultNamespaceURI() == null) {
                // This changes the source DOM: element="Foo" with no default namespace in scope
                // gains xmlns="", while a prefixed value such as tns:Foo is left alone.
                partEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "");
            }
        }

        return super.parsePart(partEl, def);
    }
}
