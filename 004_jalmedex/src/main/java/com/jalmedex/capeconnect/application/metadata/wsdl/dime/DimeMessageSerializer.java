/*
 * Reads and writes the DIME message extensibility element of a WSDL document through the WSDL4J
 * extension registry. unmarshall creates the DimeMessage through the registry, rejects child
 * elements, and copies the optional required attribute and the mandatory layout attribute.
 * marshall prints the element back as an empty tag carrying those attributes.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl.dime;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.ibm.wsdl.Constants;
import com.ibm.wsdl.util.xml.DOMUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class DimeMessageSerializer implements ExtensionSerializer, ExtensionDeserializer, Serializable {


    public static final String NSURI_DIME     = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";
    public static final QName QNAME_MESSAGE  = new QName(NSURI_DIME, "message");
    /**
     * No namespace, so layout is an unqualified attribute of the element.
     */
    public static final QName QNAME_LAYOUT    = new QName("layout");

    public void marshall(Class aParentType, QName aQName, ExtensibilityElement aExtensibilityElement, PrintWriter aPrintWriter, Definition aDefinition, ExtensionRegistry aExtensionRegistry) throws WSDLException  {
        DimeMessage _dimeMessage = (DimeMessage)aExtensibilityElement;
        // A null element writes nothing.
        if(_dimeMessage != null) {
            String _tagName = DOMUtils.getQualifiedValue(NSURI_DIME, QNAME_MESSAGE.getLocalPart(), aDefinition);

            // The tag prefix is looked up from the namespace declarations of aDefinition.
            aPrintWriter.print("        <" + _tagName);
            Boolean _required = _dimeMessage.getRequired();
            if(_required != null) {
                // The required attribute is written in the WSDL namespace only when it is set, so
                // an absent attribute stays absent when the element is written back.
                DOMUtils.printQualifiedAttribute(Constants.Q_ATTR_REQUIRED, _required.toString(), aDefinition, aPrintWriter);
            }
            DOMUtils.printQualifiedAttribute(QNAME_LAYOUT, _dimeMessage.getLayout(), aDefinition, aPrintWriter);

            aPrintWriter.println("/>");
        }
    }

    public ExtensibilityElement unmarshall(Class aParentType, QName aQName, Element aElement, Definition aDefinition, ExtensionRegistry aExtensionRegistry) throws WSDLException {
        // The registry must map this parent type and QName to DimeMessage, otherwise this cast
        // fails.
        DimeMessage _dimeMessage = (DimeMessage) aExtensionRegistry.createExtension(aParentType, aQName);
        String _strReq = DOMUtils.getAttributeNS(aElement,Constants.NS_URI_WSDL, Constants.ATTR_REQUIRED);
        // dime:message has no sub-elements
        Element _temp = DOMUtils.getFirstChildElement(aElement);
        // A child element of any kind is reported as an error through a WSDLException.
        if(_temp != null) {
            DOMUtils.throwWSDLException(_temp);
        }
        // get the optional 'required' attribute
        if (_strReq != null) {
            _dimeMessage.setRequired(TypeUtils.getBoolean(_strReq));
        }
        // Get the mandatory 'layout' attribute
        String _strLayout = DOMUtils.getAttributeNS(aElement, StringUtils.normalizeToNull(QNAME_LAYOUT.getNamespaceURI(), false), QNAME_LAYOUT.getLocalPart());
        if (_strLayout == null) {
            throw new WSDLException(WSDLException.INVALID_WSDL, "dime:message extensibility element must have 'layout' attribute");
        }
        // setLayout throws if the value is neither the open layout URI nor the closed one.
        _dimeMessage.setLayout(_strLayout);

        return _dimeMessage;
    }

}
