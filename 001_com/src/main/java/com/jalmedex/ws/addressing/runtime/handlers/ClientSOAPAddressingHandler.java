package com.jalmedex.ws.addressing.runtime.handlers;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.utils.uid.UUIDGenerator;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.ReferenceParameters;
import com.jalmedex.ws.addressing.runtime.SOAPAddressingUtils;
import com.jalmedex.ws.addressing.runtime.transport.AddressingClientTransport;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBinding;
import com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Client-side handler that adds WS-Addressing headers to outgoing requests and reads them back
 * from responses and faults. It never returns false; every failure is thrown as a JAXRPCException.
 */
public class ClientSOAPAddressingHandler extends GenericHandler {

    static Class soapBindingFactoryClass;
    static Class wsdlBindingFactoryClass;


    static {
        /*
         * force classload in my classloader only at runtime if not already
         * loaded
         */
        if (soapBindingFactoryClass == null)
            soapBindingFactoryClass = loadClass("com.jalmedex.ws.addressing.soap.SOAPAddressingBindingFactory");
        soapBindingFactoryClass.getName();

        if (wsdlBindingFactoryClass == null)
            wsdlBindingFactoryClass = loadClass("com.jalmedex.ws.addressing.wsdl.WSDLAddressingBindingFactory");
        wsdlBindingFactoryClass.getName();

    }

    /**
     * Class.forName uses this class's own loader. A missing class becomes NoClassDefFoundError, so
     * the handler class itself fails to initialise.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    private static final UUIDGenerator UUID_GENERATOR = UUIDGenerator.getDefaultInstance();

    public ClientSOAPAddressingHandler() {
        super();
    }


    public QName[] getHeaders() {
        return SOAPAddressingUtils.getUnderstoodHeaders();
    }


    public boolean handleRequest(MessageContext messageContext) {

	// The transport decorator is installed on every request, including calls that end up with no
	// addressing headers.
	messageContext.setProperty("com.jalmedex.transport.decorator", new AddressingClientTransport());

        // --- GET THE ADDRESSING HEADERS IF THEY WERE SPECIFIED
        // --- OBTAIN AN EPR OR PROVIDER IF NO PROPERTIES WERE SPECIFIED
        // --- IF NO PROVIDER IS AVAILABLE THE CALL IS NOT AN ADDRESSING CALL
        // --- IF NO PROPERTIES EXIST CREATE A NEW ONE AND FILL IT IN
        // --- SET MESSAGE ID
        // --- SET TO FROM EPR OR DYNAMIC ADDRESS
        // --- SET REPLYTO TO ANONYMOUS BY DEFAULT
        // --- SET ACTION
        // --- SET REFERENCE PARAMS FROM EPR
        // --- MARSHALL INTO SOAP


        /**
         * A call to an addressing operation must have one or more of the following properties defined
         * in the context:
         *    wsa.request.properties
         *      if this property is specified then no other properties are looked up
         *    wsa.epr
         *    wsa.provider.instance
         * If no provider is found the invocation is left without addressing headers.
         */
        OperationInfo op = (OperationInfo) messageContext.getProperty("_op_");

        // The "_op_" property must hold an OperationInfo whenever headers are built or a provider
        // is searched for. It is dereferenced without a null check.
        AddressingProvider provider = null;
        CallContext callCtx = null;

        /**
         *  Look up the supplied headers and EPR
         */
        AddressingProperties suppliedHeaders = (AddressingProperties) messageContext.getProperty("wsa.request.properties");
        EndpointReference epr = (EndpointReference) messageContext.getProperty("wsa.epr");


        /**
         *  AddressingProperties are not yet supplied - need a provider to create them
         *
         *  To look up the provider the following are used (in order):
         *
         *   epr.getProvider();
         *   wsa.provider.instance function
         *   wsa.provider.instance service
         *   wsa.provider.instance app
         */
        if ( suppliedHeaders == null) {

            // Provider search order is the EPR, then the message context, then the service, then
            // the application. It only runs when no headers were supplied.
            if ( epr != null)
                provider = epr.getProvider();
            if ( provider == null)
                provider = (AddressingProvider) messageContext.getProperty("wsa.provider.instance");
            if ( provider == null) {
                // A null service is allowed; the search then falls through to the application
                // context.
                ServiceInfo service =  op.getBindingInfo().getServiceInfo();
                if ( service != null)
                    provider = (AddressingProvider) service.getProperty("wsa.provider.instance");
            }
            if ( provider == null) {
                // The call context is kept so the mustUnderstand lookup below can reuse it.
                callCtx = CallContextFactory.getCurrentContext();
                provider = (AddressingProvider) callCtx.getApplicationContext().getProperty("wsa.provider.instance");
            }

            /*
             * if no provider specified then this invocation is non-addressing
             * and the body is already setup.
             */

            if ( provider == null)
                return true;
        }
        else {
            // With supplied headers, the provider comes only from them. The EPR and the context
            // providers are not consulted.
            provider = suppliedHeaders.getProvider();
        }

        // A new addressingProperties, or a copy of the supplied one
        AddressingProperties headers = (AddressingProperties) (( suppliedHeaders==null) ? provider.newAddressingProperties(null) : suppliedHeaders.clone());


        /**
         * Message ID
         */
        if ( headers.getMessageID() == null) {
            URI serviceID;
            try {
                // The message ID is a URI of the form "uuid:" followed by the generator's string.
                String source = "uuid:" + UUID_GENERATOR.newUUID().toString();
                serviceID = new URI(source);
            }
            catch ( URISyntaxException e) {
                throw new JAXRPCException("failed to generate UUID as URI. Reason: " + e.getMessage());
            }
            headers.setMessageID(provider.newAttributedURI(serviceID));
        }



        // use EPR address first
        if ( epr != null)
            headers.setTo(epr.getAddress());

        // dont have a to? - badness! - we will try to grab it from the transport just in-case.
        if ( headers.getTo() == null) {
            // look up the To address
            String endpoint = (String) messageContext.getProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY);
            // This falls back to the stub's endpoint address. A string that is not a valid URI
            // becomes a JAXRPCException. When To is already set, the stub address is overwritten
            // with it instead.
            try {
                headers.setTo(provider.newAttributedURI(new URI(endpoint)));
            }
            catch ( URISyntaxException e) {
                throw new JAXRPCException("failed to create wsa:To value as URI with value '" + endpoint +"'. Reason: " + e.getMessage());
            }
        }
        else
            messageContext.setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, headers.getTo().toString());


        // default ReplyTo is anonymous (provided not a one-way message)

        if ( headers.getReplyTo() == null && op.isOneWay() == false) {
            // One-way operations get no ReplyTo. All others default to the anonymous address
            // unless a ReplyTo was supplied.
            URI address = provider.getConstants().getAnonymousURI();
            EndpointReference replyTo = provider.newEndpointReference(address);
            headers.setReplyTo(replyTo);
        }


        InputOutputInfo input = op.getInput();
        /**
         * Action
         */
        if ( headers.getAction() == null) {
            // The action comes from the input's "wsa.action.uri" metadata and is only used when no
            // action was supplied.
            URI action = (URI) input.getProperty("wsa.action.uri");
            headers.setAction(provider.newAttributedURI(action));
        }


        // EPR fallback order is input, operation, binding, then port. An EPR found here does not
        // change To, because To is already fixed above. It only contributes reference parameters
        // and metadata.
        if ( epr == null) {
            Object ref = input.getProperty("wsa.epr");
            if ( ref == null)
                ref = op.getProperty("wsa.epr");
            if ( ref == null) {
                BindingInfo binding = op.getBindingInfo();
                ref = binding.getProperty("wsa.epr");
                if ( ref == null) {
                    PortInfo port = binding.getPortInfo();
                    ref = port.getProperty("wsa.epr");
                }
            }
            if ( ref != null)
                epr = ((EndpointReference) ref);

        }

        // after setting the To set up references
        if ( epr != null) {

            // Only a non-empty reference parameter list replaces the one already in the headers.
            if ( epr.getReferenceParameters().getElementCount() > 0) {
                headers.setReferenceParameters( ((ReferenceParameters) epr.getReferenceParameters().clone()));
            }

            if ( epr.getMetaData().getElementCount() > 0) {
                SOAPAddressingBinding soapBinding = SOAPAddressingBindingFactory.getBinding(provider);

                // Metadata elements are appended to the headers' reference parameters only when
                // the binding reports metadata as bound. If the EPR had no reference parameters,
                // they are appended to whatever the headers already hold.
                if ( soapBinding.isMetaDataBound()) {
                    ReferenceParameters rp = headers.getReferenceParameters();
                    Iterator iter = epr.getMetaData().getElements();
                    while ( iter.hasNext()) {
                        rp.addElement((Element) iter.next());
                    }
                }
            }
        }


        try {
            // Validation runs before anything is written to the message. Any failure in this block
            // is rewrapped as JAXRPCExceptionImpl.
            headers.validate();

            // the property value will overide the property value of the application, if specified
            // else use the application values.
            boolean mustunderstand = false;
            // Precedence is the message context property first, then the application init
            // parameter. When neither is present, mustUnderstand stays false.
            Object muObj = messageContext.getProperty("wsa.soap.mustunderstand");

            if ( muObj == null) {
                if ( callCtx == null)
                    callCtx = CallContextFactory.getCurrentContext();
                Map initParams = callCtx.getApplicationContext().getInitParams();
                muObj = initParams.get("wsa.soap.mustunderstand");
            }
            if ( muObj != null)
                mustunderstand = TypeUtils.getboolean(muObj, false);
            
            SOAPAddressingUtils.applyMessageHeaders((SOAPMessageContext) messageContext, headers, true, mustunderstand);
            // The headers actually sent replace any supplied value, so the caller can read the
            // generated message ID and To.
            messageContext.setProperty("wsa.request.properties", headers);
        }
        catch ( Exception e) {
            throw new JAXRPCExceptionImpl("Failed applying WS-Addressing headers to request message. Reason: " + e.getMessage(), e);
        }
        return true;  // always true here
    }



    /**
     * Stores the response addressing headers, then turns an addressing fault into an exception
     * stored under "_msg_exc_". It never returns false.
     */
    public boolean handleResponse(MessageContext messageContext) {

        try {
            AddressingProperties props = SOAPAddressingUtils.readMessageHeaders((SOAPMessageContext) messageContext);

            if ( props != null) {
                messageContext.setProperty("wsa.response.headers", props);
            }
        }
        catch ( Exception e) {
            throw new JAXRPCExceptionImpl("failed reading WS-Addressing headers from response message. Reason: " + e.getMessage(), e);
        }


        // check for faults before undressing returns
        SOAPMessage message = ((SOAPMessageContext) messageContext).getMessage();
        if ( message == null)
            return true;

        SOAPFault fault;
        try {
            fault = message.getSOAPBody().getFault();
        }
        catch ( SOAPException e) {
            // An unreadable body is treated the same as a message without a fault.
            return true; // do nothing
        }

        if ( fault == null)
            return true; // do nothing


        Name faultCode = fault.getFaultCodeAsName();
        if ( faultCode == null)
            return true; // do nothing


        // try to read the exception based on XML
        SOAPAddressingBinding binding =
            SOAPAddressingBindingFactory.getBinding(faultCode.getURI());
        // The binding is chosen by the fault code's namespace URI. Faults from other namespaces
        // are left untouched.
        if ( binding == null)
            return true; // do nothing

        AddressingException exception = binding.readAddressingException(message);
        if ( exception == null)
            return true;

        // The exception is stored rather than thrown, so handler processing continues.
        messageContext.setProperty("_msg_exc_", exception);
        return true;
    }






    /**
     * Faults take the response path so their addressing headers and addressing faults are read as
     * well.
     */
    public boolean handleFault(MessageContext messageContext) {
        return handleResponse(messageContext);
    }



}
