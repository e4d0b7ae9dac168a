package com.jalmedex.ws.addressing.runtime;

import com.jalmedex.capeconnect.soap.saaj.CCSoapHeader;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBinding;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Addressing utilities for generating or reading addressing header from
 * a SOAP message.
 */
public class SOAPAddressingUtils {

    // understoodHeaders contains the concatenated QNames of all
    // the WS-Addressing headers understood by Cape Connect.

    private static QName[] understoodHeaders = null;
    
    /**
     * Apply WS-Addressing headers taken from an <code>AddressingProperties</code>
     * object to a SOAP Header, supplied by a <code>SOAPMessageContext</code>, 
     * taking optional directions to remove all header elements from the target 
     * namespace prior to applying new headers, and whether to add the 
     * mustUnderstand attribute for each header written.
     */
    public static void applyMessageHeaders (SOAPMessageContext messageContext, 
                                            AddressingProperties infoHeaders,
                                            boolean             removeAllFirst,
                                            boolean             includeMustUnderstand)
        throws AddressingException, SOAPException {

        // With no context or no properties there is nothing to write, so this returns without
        // error.
        if (messageContext == null || infoHeaders == null)
            return;
            
        // Get access to the SOAP Message

        SOAPMessage message = messageContext.getMessage();
        if (message == null)
            return;
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
                                       
        // If there are no current SOAP Headers, then add one
        
        boolean createdHeaders = false;
        // The cast requires the SAAJ implementation in use to produce CCSoapHeader instances.
        CCSoapHeader soapHeaders = (CCSoapHeader) envelope.getHeader();
        if (soapHeaders == null) {
            soapHeaders = (CCSoapHeader) envelope.addHeader();
            // A header created here has no children, so the removal pass below is skipped.
            createdHeaders = true;
        }

        // Ensure all addressing headers are removed in the target namespace

        AddressingProvider provider = infoHeaders.getProvider();
        AddressingConstants constants = provider.getConstants();
        String tns = constants.getTargetNamespace();
        // Only headers in the provider's own namespace are detached; headers of other addressing
        // versions remain.
        if (removeAllFirst && !createdHeaders) {
            Iterator iter = soapHeaders.getChildElements();
            while (iter.hasNext()) {
                SOAPHeaderElement header = (SOAPHeaderElement) iter.next();
                if (tns.equals(header.getNamespaceURI()))
                    header.detachNode();
            }
        }
        
        // Declare the "wsa" prefix for the target namespace on the SOAP
        // Header unless the namespace is already bound to that prefix.

        String prefix = soapHeaders.getPrefixForURI(tns);
        // Declares "wsa" whenever tns is not already bound to exactly that prefix; any other
        // existing prefix for tns stays as well.
        if (prefix == null || !"wsa".equals(prefix))
            soapHeaders.addNamespaceDeclaration("wsa", tns);
            
        // Get the correct wsa binding to use for writing the headers

        SOAPAddressingBinding binding  
                  = SOAPAddressingBindingFactory.getBinding(tns);
        // The binding is chosen by the provider's namespace, so the written headers match that
        // addressing version.
        binding.writeAddressingProperties (infoHeaders, 
                                           message, 
                                           includeMustUnderstand);
    }

    /**
     * Reads the complete set of headers from the WS-Addressing headers of an
     * incoming SOAPMessageContext, and returns an AddressingProperties
     * object containing their values.
     */
    public static AddressingProperties readMessageHeaders 
                    (SOAPMessageContext messageContext) 
            throws SOAPException, AddressingException {

        // A null result means no addressing headers, the same as when none are found.
        if (messageContext == null)
            return null;
            
        // Get access to the SOAP Message

        SOAPMessage message = messageContext.getMessage();
        if (message == null)
            return null;
            
        // Get access to the SOAP Headers
        
        CCSoapHeader soapHeaders 
            = (CCSoapHeader) message.getSOAPPart().getEnvelope().getHeader();
        if (soapHeaders == null)
            return null;
                                       
        // Find first Node whose namespace is handled
        // by a supported WS-Addressing binding implementation (i.e. version)
        // and use that version to read the headers.
            
        Iterator iter = soapHeaders.getChildElements();
        // Only one version is read: the first child element whose namespace has a binding selects
        // it, and the whole message is then read with that binding.
        while (iter.hasNext()) {
            Element element = (Element) iter.next();

            String uri = element.getNamespaceURI();
            // An element without a namespace cannot belong to any addressing version.
            if (uri == null)
                continue;
                
            SOAPAddressingBinding binding  
                     = SOAPAddressingBindingFactory.getBinding(element.getNamespaceURI());
            if (binding != null)
                return (binding.readAddressingProperties (message, null));
        }
        
        // Not found --- no convertible header present
        
        return null;
    }

    /**
     * Returns an array of all WS-Addressing headers known to Cape Connect.
     */
    public static QName[] getUnderstoodHeaders() {
        // If we haven't pre-calculated and cached the supported headers
        // then do it now
        if (understoodHeaders == null) {
            QName[] result = null;
            // Collects the understood headers of every supported version, in the order the factory
            // lists them.
            Iterator iter = SOAPAddressingBindingFactory.getSupportedVersions();
            while (iter.hasNext()) {
                String version = (String) iter.next();
                SOAPAddressingBinding provider = SOAPAddressingBindingFactory.getBinding(version);
                result = (QName[]) ArrayUtils.concatArrays(result, provider.getUnderstoodHeaders());
            }
            // Computed once and cached; versions the factory lists after this point are not
            // included. The cached array itself is returned, so callers must not modify it.
            understoodHeaders = result;
        }
        return understoodHeaders;
    }
    
} // end of class SOAPAddressingUtils
