/*
 * Holds static helpers for SAAJ code. They wrap DOM nodes as SAAJ nodes and back, convert between
 * Name and QName, and pick per-version constants by envelope namespace. They read and write header
 * elements through a type mapping found via the current call context, and parse a whole
 * SOAPMessage from an InputSource. Header reading and writing both depend on
 * getContextTypeMapping, which can return null when the call context has no application, service
 * or registry.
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
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCDOMUtils;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCText;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * SAAJ utilities
 */
public class SAAJUtils {

	/**
	 * The class for the message resources is loaded by name and cached in saajUtilsClass. That
	 * field has no initializer, so the value set here is not overwritten later in static
	 * initialization.
	 */
	private static final I18NHelper resources = I18NHelper.getInstance(
			SAAJUtils.saajUtilsClass == null ? (SAAJUtils.saajUtilsClass =  loadClass("com.jalmedex.capeconnect.soap.saaj.SAAJUtils")) : SAAJUtils.saajUtilsClass);

	// Maps Envelope URIs to SAAJConstants
	public static final Map constantsMap = new HashMap();

	static {
		// Lookups in getSoapConstants must match these strings exactly, trailing slash included.
		constantsMap.put("http://schemas.xmlsoap.org/soap/envelope/", new SAAJ11Constants());
		constantsMap.put("http://www.w3.org/2002/06/soap-envelope/", new SAAJ12Constants());
	}

	/**
	 * This instance is separate from the 1.1 instance in constantsMap, and since the field is
	 * public and not final, callers can replace it.
	 */
	public static SAAJConstants DEFAULT_CONSTANTS = new SAAJ11Constants();

    public static org.w3c.dom.Node getDOMNode(javax.xml.soap.Node soapNode) {
        // Only works for CCSoapNode implementations; any other SAAJ node type fails the cast.
        return (soapNode == null) ? null : ((CCSoapNode) soapNode).getDOMValue();
    }

    public static javax.xml.soap.Node getSAAJNode(org.w3c.dom.Node domNode, SAAJConstants constants) {
		// The instanceof test also rejects null, so plain DOM nodes from other implementations
		// give null.
		if (domNode == null || !(domNode instanceof CCChildNode)) {
			return null;
		}

    	if ( constants == null ) {
    		constants = getDefaultSoapConstants();
    	}

		CCChildNode childNode = (CCChildNode)domNode;
		// A SAAJ wrapper already registered as the node's parent change listener is returned as
		// is, so the same node keeps its wrapper. Otherwise a new wrapper is built on each call.
		Object associate = childNode.getParentChangeListener();

		if (associate != null) {
			return (javax.xml.soap.Node)associate;
		}

		switch (domNode.getNodeType()) {
            case org.w3c.dom.Node.ELEMENT_NODE:
                return new CCSoapElement((CCElement)domNode, constants, null);

            case org.w3c.dom.Node.TEXT_NODE:
                return new CCSoapText((CCText)domNode);

            case org.w3c.dom.Node.COMMENT_NODE:
                // Comments are wrapped as CCSoapText, the same type as text nodes.
                return new CCSoapText((CCComment)domNode);
            default:
	    }

		// Node types other than element, text and comment, such as processing instructions, give
		// null.
		return null;
	}

	public static QName getQName(Name name) {
		return (name == null) ? null : new QName(name.getURI(), name.getLocalName());
	}

	public static Name getName(QName name) {
		// The prefix is not carried over; the Name is built with a null prefix.
		return (name == null) ? null : 
					new CCName(name.getLocalPart(), null, name.getNamespaceURI());
	}

	/**
	 * Returns the constants for the envelope
	 * @param envNS The envelope namespace
	 * @return The constants for the envelope
	 */
	public static final SAAJConstants getSoapConstants(String envNS) throws SOAPException {
		// An envelope URI not in constantsMap, e.g. the 1.2 URI without its trailing slash, throws
		// rather than falling back to the default.
		SAAJConstants results  = (SAAJConstants)constantsMap.get( envNS );
		if ( results == null ) {
			throw new SOAPException(resources.msg("soap.saaj.utils.envuri", envNS));
		}
		return results;
	}

	/**
	 * Returns the default constants for the envelope
	 * @return The constants for the envelope
	 */
	public static final SAAJConstants getDefaultSoapConstants() {
		return DEFAULT_CONSTANTS;
	}

	/**
	 * Returns the header element's value as an object
	 * @param headerElement  Header element
	 * @param javaType       Java type
	 * @return Header element as an object
	 * @exception javax.xml.soap.SOAPException  An error
	 */
	public static final Object getHeaderElementAs(SOAPHeaderElement headerElement, Class javaType) throws SOAPException {

		if (headerElement == null) {
			return null;
		}

		Name name = headerElement.getElementName();

		try {
            // The mapping is chosen by the header element's own encodingStyle and may be null when
            // no call context service is present.
            TypeMapping mapping = getContextTypeMapping(headerElement.getEncodingStyle());
            CCElement element = (CCElement)getDOMNode(headerElement);
            XmlReader reader = new SoapEncXmlReaderImpl(element, mapping);

            return reader.readObject(null, javaType, null);

		} catch (SerializationException e) {
			// A null javaType is reported as "(none)" in the error message.
			throw new SOAPExceptionImpl(resources.msg("soap.saaj.utils.readheader",
                name, (javaType == null) ? "(none)" : javaType.getName()), e);
		}
	}

    /**
     * Writes the given value as a SOAP Header Element
     * @param header A header entry
     * @param name A header name
     * @param value     Header value
     * @param encodingURI     Encoding for header
     * @exception javax.xml.soap.SOAPException  An error
     */
     public static final void writeHeaderElement(SOAPHeader header, Name name, Object value,
                                                        String encodingURI) throws SOAPException {
        // A missing header or name is silently ignored rather than reported.
        if (name == null || header == null) {
            return;
        }

        // A value that is already a header element is attached directly, and encodingURI is
        // ignored.
        if (value instanceof SOAPHeaderElement) {
            header.addChildElement((SOAPHeaderElement)value);
            return;
        }

        // The normalized URI is used both to pick the type mapping and as the encodingStyle
        // attribute value.
        encodingURI = StringUtils.normalizeToEmpty(encodingURI, false);
        TypeMapping mapping = getContextTypeMapping(encodingURI);
        CCElement element = ((CCSoapHeader)header).getCCElement();
        QName qname = getQName(name);

        try {
            // The writer appends its output under the header's DOM element.
            XmlWriter writer = new XmlWriterImpl(element, mapping);

            if (value == null) {
                // A null value becomes a nil element and gets no encodingStyle attribute.
                writer.writeNil(qname);
            } else {
                SAAJConstants constants = ((CCSoapHeader)header).getConstants();

                writer.startElement(qname);

                // The encodingStyle attribute name comes from this header's own SOAP version
                // constants.
                writer.addAttribute(SAAJUtils.getQName(constants.getEncodingStyleName()),
                        encodingURI);

                writer.writeObject(value);
                writer.endElement();
            }

        } catch (SerializationException e) {
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.utils.writeheader",
                name), e);
        }
    }

    /**
     * Parses a SOAPMessage from an InputSource
     * @param src The source to parse
     * @return The parsed message, or null if src is null
     * @throws SOAPException If parsing fails or the envelope has no body
     */
    public static final SOAPMessage parseSOAPMessage(InputSource src) throws SOAPException {
        if (src == null) {
            return null;
        }

        try {
            CCDocument doc = CCDOMUtils.parseDocument(src);
            SOAPEnvelope envelope = new CCSoapEnvelope((CCElement)doc.getDocumentElement());

            // A message without a body is rejected before any SOAPMessage is built.
            if (envelope.getBody() == null) {
                throw new SOAPExceptionImpl(resources.msg("soap.saaj.parsemsg.nobody"));
            }

            SOAPMessage result = new CCSoapMessage();
            CCSoapPart soapPart = (CCSoapPart)result.getSOAPPart();

            soapPart.setEnvelope(envelope);
            return result;

        } catch (SOAPException e) {
            // SOAP exceptions pass through unchanged so they are not wrapped twice; every other
            // failure is wrapped below with its message.
            throw e;

        } catch (Exception e) {
            throw new SOAPExceptionImpl(resources.msg("soap.saaj.parsemsg.error", e.getMessage()), e);
        }
    }

    /**
     * Walks from the current call context to its application, service and registry, returning null
     * at the first missing link. Only when a registry exists but has no mapping for encodingURI
     * does it fall back to the default mapping of a new CCTypeMappingRegistry.
     */
    public static final TypeMapping getContextTypeMapping(String encodingURI) {
        CallContext callContext = CallContextFactory.getCurrentContext();
        ApplicationContext appCtx = callContext.getApplicationContext();

        if (appCtx == null) {
            return null;
        }

        Service service = appCtx.getService();

        if (service == null) {
            return null;
        }

        TypeMappingRegistry registry = service.getTypeMappingRegistry();

        if (registry == null) {
            return null;
        }

        TypeMapping mapping = registry.getTypeMapping(encodingURI);

        if (mapping == null) {
            mapping = new CCTypeMappingRegistry().getDefaultTypeMapping();
        }

        return mapping;
    }
    
    static Class saajUtilsClass; 
    
    /**
     * A missing class is turned into NoClassDefFoundError, so a failure during the static
     * initializer surfaces as an Error.
     */
    static Class loadClass(String className) {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
