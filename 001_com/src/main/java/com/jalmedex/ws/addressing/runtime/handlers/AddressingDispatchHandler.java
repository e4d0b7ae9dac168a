package com.jalmedex.ws.addressing.runtime.handlers;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.runtime.RuntimeAddressingConstants;
import com.jalmedex.ws.addressing.runtime.wsdl.ActionInfo;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBinding;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Handler for dispatching the correct operation based on WSA Action
 * header.
 */
public class AddressingDispatchHandler
    extends GenericHandler {

    // Make sure the binding factory class is loaded and initialized
    static {
        // Loading the factory class here runs its static initialization before the first
        // getBinding call.
        classForName("com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory");
    }

    // Implementation of the Handlder interface -------------------------------

    public AddressingDispatchHandler() {
    }

    /**
     * No headers are declared; this handler only reads the Action header to choose an operation.
     */
    public QName[] getHeaders() {
        return null;
    }

    /**
     * Handle an inbound SOAP message for setting the operation
     * as a message context property, by looking up the WS-Addressing
     * Action header in a pre-calculated declaration of all Actions
     * defined in the WSDL.
     */
    public boolean handleRequest (MessageContext messageContext) {
        // Jump out if there is already a operation
        OperationInfo operation 
            = (OperationInfo) messageContext.getProperty("_op_");
        // An operation chosen earlier is kept; Action-based dispatch never replaces it.
        if (operation != null)
            return true;
            
        // Get access to the SOAP Message
        SOAPMessage soapMsg 
            = ((SOAPMessageContext) messageContext).getMessage();
        if (soapMsg == null)
            return true;
            
        // Get the service information for retrieving the action-->operation
        // mapping
        CallContext callCtx = CallContextFactory.getCurrentContext();
        ApplicationContext appCtx = callCtx.getApplicationContext();
        // Every early exit returns true, so missing context, action map or header leaves dispatch
        // unchanged and the handler chain continues.
        if (appCtx == null)
            return true;
        ServiceInfo service = appCtx.getServiceInfo();
        if (service == null)
            return true;
        Map actionMap = (Map) service.getProperty(RuntimeAddressingConstants.PROP_SERVICE_ACTIONMAP);
        if (actionMap == null)
            return true;
        
        // Find the WSA action header element fromthe SOAP message
        // by examining all header elements in all Addressing namespaces
        // that we know about.
        SOAPHeader header;
        try {
            header = soapMsg.getSOAPHeader();
        } catch (SOAPException e) {
            return true;
        }
        if (header == null)
            return true;
        SOAPElement current = null;
        SOAPAddressingBinding binding = null;
        Iterator iter = header.getChildElements();
        // Stops at the first child whose namespace has a binding; current is left on that element,
        // which may itself be the Action header.
        while (iter.hasNext() && binding == null) {
            current = (SOAPElement) iter.next();
            binding  
                = SOAPAddressingBindingFactory.getBinding(current.getNamespaceURI());
        }
        if (binding == null)
            return true;
            
        // Save the binding in a message context property so that the
        // outbound properties can be created using the same addressing
        // version as the inbound document
        messageContext.setProperty
            (RuntimeAddressingConstants.PROP_PROVIDER, binding);
            
        // Now look to see if the Action header matches the action we want,
        // and use it to lookup the Operation to dispatch to.
        AddressingProvider provider = binding.getProvider();
        // The Action name comes from the detected version, so Action elements of other versions do
        // not match.
        QName actionName = provider.getConstants().getActionName();
        Element actionHeader 
            = (QNameUtils.isMatch(actionName, current) ? current : null);
        // The search continues from the same iterator, so children before the first addressing
        // element are never examined.
        while (actionHeader == null && iter.hasNext()) {
            current = (SOAPElement) iter.next();
            if (QNameUtils.isMatch(actionName, current))
                actionHeader = current;
        }
        // Jump out with nothing to do if we don't perform dispatching
        // based on Action
        if (actionHeader == null)
            return true;
        String action 
            = DOMUtils.getTextFromElement(actionHeader, (QName) null);
        // Without Action text there is nothing to look up.
        if (action == null)
            return true;
        // The action must equal a map key exactly; an unknown action leaves "_op_" unset and the
        // request still proceeds.
        ActionInfo actionInfo = (ActionInfo) actionMap.get(action);
        if (actionInfo != null)
            messageContext.setProperty
                ("_op_", 
                 actionInfo.getOperation());
        // Jump out with success
        return true;
    }

    /**
     * Loads and initializes the named class, turning a missing class
     * into a <code>NoClassDefFoundError</code>.
     */
    static Class classForName(String className) {
        // Turns the checked exception into an Error so this can be called from a static
        // initializer.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // end of class AddressingDispatchHandler
