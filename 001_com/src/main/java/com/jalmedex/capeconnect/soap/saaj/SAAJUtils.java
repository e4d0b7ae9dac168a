/*
 * Helper routines for the SAAJ layer: they map between SAAJ nodes, DOM nodes and their owning SOAP
 * part, convert between Name and QName, and pick SOAP version constants by envelope namespace.
 * Header entries are read into Java objects and written from them through XmlReader and XmlWriter
 * instances, using a TypeMapping taken from the service of the current call context unless one is
 * passed in. Messages are parsed from an InputSource into a CCSoapPart wrapped in a CCSoapMessage,
 * and attachments are found by content ID. The constants map is filled once in the static
 * initializer and only read afterwards in the shown code.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncXmlReaderImpl;
import com.jalmedex.capeconnect.soap.v11.saaj.SAAJ11Constants;
import com.jalmedex.capeconnect.soap.v12.saaj.SAAJ12Constants;
import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCDOMParser;
import com.jalmedex.xml.dom.CCDOMUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This class provides some utility methods that are used internally by the
 * SAAJ implementation.
 */
public class SAAJUtils {
    /**
     * Localized message source; the SOAPExceptionImpl texts below are looked up in it by key, with
     * the element name, class name or parser message as arguments.
     */
    private static final I18NHelper resources =
            I18NHelper.getInstance(SAAJUtils.class);

    /**
     * Maps an envelope namespace URI to the SAAJConstants for that SOAP version; it is filled by
     * the static initializer and read by getSoapConstants, which returns null for any namespace
     * not put here.
     */
    public static final Map constantsMap = new HashMap();
    /**
     * Fallback constants, an SAAJ11Constants instance separate from the one registered in
     * constantsMap.
     */
    public static SAAJConstants DEFAULT_CONSTANTS = new SAAJ11Constants();

    /**
     * If the given SAAJ <code>aNode</code> is also an instance of DOM Node,
     * return that DOM Node, otherwise return null.
     *
     * @param aNode the SAAJ node to inspect
     * @return the DOM node if one can be found, otherwise null
     */
    public static Node getDOMNode(javax.xml.soap.Node aNode) {
        if (aNode == null) {
            return null;
        }

        // Only a CCSoapNode can hand out its DOM value; a node from another SAAJ implementation
        // yields null rather than an exception.
        if (!(aNode instanceof CCSoapNode)) {
            return null;
        }

        return ((CCSoapNode) aNode).getDOMValue();
    }

    /**
     * If the given DOM Node is an instance of an object that also implements
     * SAAJ Node, return that SAAJ node, otherwise return null.
     *
     * @param aDOM the DOM node to inspect
     * @return the SAAJ node if one can be found, otherwise null
     */
    public static javax.xml.soap.Node getSAAJNode(Node aDOM) {
        // A null DOM node also fails this instanceof test and yields null.
        if (!(aDOM instanceof CCSoapNode)) {
            return null;
        }
        // Every CCSoapNode is treated as a CCChildNode; a registered parent change listener is
        // taken to be the SAAJ node for this DOM node and wins over the node itself.
        CCChildNode cn = (CCChildNode) aDOM;
        Object pcl = cn.getParentChangeListener();
        if (pcl != null) {
            return (javax.xml.soap.Node) pcl;
        }
        return (javax.xml.soap.Node) aDOM;
    }

    /**
     * @param aDocument the document to inspect
     * @return the Document's SOAPPart instance, or null if the Document is not
     *         associated with a SOAPPart instance
     */
    public static SOAPPart getSOAPPart(Document aDocument) {
        if (aDocument == null) {
            return null;
        }

        // A document that is its own SOAPPart is returned directly; a CCDocument instead points at
        // its SOAPPart through its parent change listener, and a missing listener gives null.
        if (aDocument instanceof SOAPPart) {
            return (SOAPPart) aDocument;
        }

        if (aDocument instanceof CCDocument) {
            return (SOAPPart) ((CCDocument) aDocument).getParentChangeListener();
        }

        return null;
    }

    /**
     * Return a QName representation of the given <code>Name</code>
     * instance.
     *
     * @param aName the name to convert
     * @return a QName built from the Name's localPart and uri, or null if
     *         the name is null
     */
    public static QName getQName(Name aName) {
        // Only the URI and local name are kept, so the Name's prefix is dropped and the QName gets
        // the empty prefix.
        return (aName == null) ? null : new QName(aName.getURI(),
                                                  aName.getLocalName());
    }

    /**
     * Return a <code>Name</code> instance corresponding to the passed QName
     *
     * @param aName the QName to convert
     * @return a Name.
     */
    public static Name getName(QName aName) {
        // A QName that already implements Name is returned as it is, and null passes through the
        // cast as null; any other QName is rebuilt through CCName with a null prefix, so its
        // prefix is not carried over.
        if ((aName != null) && !(aName instanceof Name)) {
            return CCName.createName(aName.getLocalPart(), null, aName.getNamespaceURI());
        }
        return (Name) aName;
    }

    public static final SAAJConstants getSoapConstants(String anEnvelopeNS) {
        // Returns null for a namespace not registered in the static initializer; SAAJXmlParser
        // relies on this to reject a root element in an unknown namespace.
        return (SAAJConstants) constantsMap.get(anEnvelopeNS);
    }

    public static final SAAJConstants getDefaultSoapConstants() {
        return DEFAULT_CONSTANTS;
    }

    public static final Object getHeaderElementAs(SOAPHeaderElement aNode,
                                                  Class aClass)
            throws SOAPException {
        // The element's own encodingStyle value selects which registered type mapping of the
        // current call context is used; a null style or a missing mapping is handled in
        // getContextTypeMapping.
        TypeMapping tm = getContextTypeMapping(aNode.getEncodingStyle());
        return getHeaderElementAs(aNode, aClass, tm);
    }

    public static final Object getHeaderElementAs(SOAPHeaderElement aNode,
                                                  Class aClass,
                                                  TypeMapping aTypeMapping)
            throws SOAPException {
        if (aNode == null) {
            return null;
        }

        // Read before the try block so the error message can name the element even when reading
        // fails.
        Name elName = aNode.getElementName();

        try {
            // The node must be a CCSoapElement whose DOM value is a CCElement; the name of the
            // encodingStyle attribute comes from that element's SOAP version constants.
            CCElement domNode = (CCElement) getDOMNode(aNode);
            Name encoding = ((CCSoapElement) aNode).getConstants().getEncodingStyleName();

            String encStyle = domNode.getScopedAttribute(encoding.getURI(),
                                                         encoding.getLocalName());
            // A blank or absent encodingStyle means literal content, read by the plain DOM reader;
            // any other value selects the SOAP encoding reader, created with an empty list.
            XmlReader reader =
                    (StringUtils.isNullOrEmpty(encStyle, true)) ?
                    new XmlReaderImpl(domNode, aTypeMapping) :
                    new SoapEncXmlReaderImpl(domNode, aTypeMapping,
                                             Collections.EMPTY_LIST);

            return reader.readObject(null, aClass, null);
        } catch (SerializationException se) {
            // A serialization failure becomes a SOAPException naming the element and the requested
            // class, or (none) when no class was given, with the original exception as cause.
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.utils.readheader",
                                                      elName, aClass == null ? "(none)" : aClass.getName()),
                                        se);
        }
    }

    public static final void writeHeaderElement(SOAPHeader aHeader,
                                                Name aPropertyName,
                                                Object aValue,
                                                String anEncodingStyle)
            throws SOAPException {
        // The type mapping follows the encoding style that will be written on the element; a null
        // style is looked up as the empty, literal namespace.
        TypeMapping tm = getContextTypeMapping(anEncodingStyle);
        writeHeaderElement(aHeader, aPropertyName, aValue, anEncodingStyle,
                           tm);
    }

    public static final void writeHeaderElement(SOAPHeader aHeader,
                                                Name aPropertyName,
                                                Object aValue,
                                                String anEncodingStyle,
                                                TypeMapping aTypeMapping)
            throws SOAPException {
        // Without a header to write into or a name for the entry, the call does nothing and
        // reports no error.
        if ((aPropertyName == null) || (aHeader == null)) {
            return;
        }

        // A ready-made header element is attached as it is; the name, encoding style and type
        // mapping are not used in that case.
        if (aValue instanceof SOAPHeaderElement) {
            aHeader.addChildElement((SOAPHeaderElement) aValue);
            return;
        }

        // Normalizing lets the blank check below treat a null style and an empty one the same way.
        anEncodingStyle =
                StringUtils.normalizeToEmpty(anEncodingStyle, false);

        CCElement headerElement;
        // The writer appends straight into the DOM element behind the SOAP header, so the header
        // must be a CCSoapHeader.
        headerElement = ((CCSoapHeader) aHeader).getCCElement();

        QName qname = getQName(aPropertyName);

        try {
            XmlWriter writer = new XmlWriterImpl(headerElement, aTypeMapping);

            // A null value still produces an entry, written as a nil element under the given name
            // and without an encodingStyle attribute.
            if (aValue == null) {
                writer.writeNil(qname);
            } else {
                SAAJConstants constants = ((CCSoapHeader) aHeader).getConstants();

                writer.startElement(qname);

                // The encodingStyle attribute, named by the header's SOAP version constants, is
                // added only for a non-blank style, so a literal entry carries none; it sits
                // between startElement and writeObject so it lands on the new entry element.
                if (!StringUtils.isNullOrEmpty(anEncodingStyle, true)) {
                    writer.addAttribute(getQName(constants.getEncodingStyleName()),
                                        anEncodingStyle);
                }

                writer.writeObject(aValue);
                writer.endElement();
            }
        } catch (SerializationException e) {
            // The error message names the property being written and keeps the serialization
            // failure as cause.
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.utils.writeheader",
                                                      aPropertyName), e);
        }
    }

    public static final SOAPMessage parseSOAPMessage(MimeHeaders aHeaders, InputSource aResolver)
            throws SOAPException {
        // A missing input source gives null rather than an error.
        if (aResolver == null) {
            return null;
        }

        try {
            // The document is parsed with the OPT_DROPWS option and the SoapCCDOMProvider, then
            // wrapped as the SOAP part of a new message carrying the given MIME headers.
            CCDocument doc = CCDOMUtils.parseDocument(aResolver, CCDOMParser.OPT_DROPWS,
                                                      SoapCCDOMProvider.getInstance());
            CCSoapPart sp = new CCSoapPart(doc);
            return new CCSoapMessage(aHeaders, sp);
        } catch (SOAPException se) {
            throw se;
        } catch (Exception e) {
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.parsemsg.error",
                                                      e.getMessage()), e);
        }
    }

    public static final TypeMapping getContextTypeMapping(String aNamespace) {
        // Each link from the current call context to its application context, service and registry
        // may be missing, and a missing one yields null instead of a mapping.
        CallContext ctx = CallContextFactory.getCurrentContext();
        ApplicationContext appCtx = ctx.getApplicationContext();

        if (appCtx == null) {
            return null;
        }

        Service service = appCtx.getService();

        if (service == null) {
            return null;
        }

        TypeMappingRegistry tmr = service.getTypeMappingRegistry();

        if (tmr == null) {
            return null;
        }

        // An element without an encoding style is literal: its mapping is registered under "".
        TypeMapping tm = tmr.getTypeMapping(aNamespace == null ? "" : aNamespace);

        // If the registry has nothing for the namespace, the default mapping of a freshly created
        // CCTypeMappingRegistry is used, so a result is found whenever a registry exists.
        if (tm == null) {
            tm = new CCTypeMappingRegistry().getDefaultTypeMapping();
        }

        return tm;
    }

    public static final SOAPMessage getRequestSoapMessage(SOAPMessageContext aSoapCtx) {
        if (aSoapCtx == null) {
            return null;
        }
        // A message stored under this property takes priority; only when it is unset does the
        // context's own message serve as the request.
        SOAPMessage result = (SOAPMessage) aSoapCtx.getProperty("_m_r_");

        if (result == null) {
            result = aSoapCtx.getMessage();
        }

        return result;
    }

    public static final SOAPMessage getResponseSoapMessage(SOAPMessageContext aSoapCtx) {
        if (aSoapCtx == null) {
            return null;
        }

        // The response is read only from this property, so the result is null when nothing has
        // been stored there.
        return (SOAPMessage) aSoapCtx.getProperty(SAAJConstants.PROP_RESPONSE_MESSAGE);
    }

    static void checkImpl(javax.xml.soap.Node aNode)
            throws SOAPException {
        // Any node not built on CCNode, null included, is rejected with a SOAPException.
        if (!(aNode instanceof CCNode)) {
            throw new SOAPException("wrong implementation");
        }
    }

    static void checkName(Name aName, CCSoapElement aNode, String aWhat)
            throws SOAPException {
        // Prefixes are ignored: the name's URI must equal the element's namespace, with a null
        // namespace read as empty, and the local names must match; for example a Name with URI u
        // and local name Header fits an element named Header in namespace u under any prefix.
        if (!(aName.getURI().equals(StringUtils.normalizeToEmpty(aNode.getNamespaceURI(),
                                                                 false)) &&
                aName.getLocalName().equals(aNode.getLocalName()))) {
            throw new SOAPException("invalid name for " + aWhat + ", " +
                                            "expected " + aName);
        }
    }

    public static AttachmentPart findAttachment(SOAPMessage theMessage, String theContentID) {
        // A null message, a message without attachments, and a null or empty content ID all give
        // null without walking the attachments.
        if (theMessage == null || theMessage.countAttachments() == 0) {
            return null;
        }
        if (theContentID == null || theContentID.length() == 0) {
            return null;
        }

        // add '<' and '>' if missing
        if (theContentID.charAt(0) != '<') {
            // Only the first character is checked, so abc becomes <abc> while <abc is left as it
            // is.
            theContentID = '<' + theContentID + '>';
        }

        // Matching is exact and case-sensitive against each part's content ID, and the first
        // matching part is returned.
        for (Iterator iter = theMessage.getAttachments(); iter.hasNext();) {
            AttachmentPart part = (AttachmentPart)iter.next();
            if (theContentID.equals(part.getContentId())) {
                return part;
            }
        }
        return null;
    }

    //Setup Constants
    static {
        // Keys are the envelope namespace URIs looked up by getSoapConstants; the first maps to a
        // new SAAJ11Constants and the second to a new SAAJ12Constants.
        constantsMap.put("http://schemas.xmlsoap.org/soap/envelope/",
                         new SAAJ11Constants());
        constantsMap.put("http://www.w3.org/2002/06/soap-envelope/",
                         new SAAJ12Constants());
    }

}
