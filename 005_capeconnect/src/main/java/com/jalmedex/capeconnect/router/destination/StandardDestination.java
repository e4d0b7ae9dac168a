/*
 * Forwards a SOAP call to a destination endpoint that is worked out per call from a configured
 * MessageFormat pattern, the application name and the request's extra path info.
 * setDestinationConfiguration and setSoapParserWriter must be called before processSoapCall, which
 * relies on the config, pattern, transport and parser-writer they set. Each call runs the
 * registered interceptors inbound and converts the SOAP context to a CCMessage. It then sends the
 * configured attachments one by one, sends the whole message one-way to a URI starting with "jms",
 * or does a two-way send whose response is turned back into SOAP and run through the interceptors
 * outbound.
 */
package com.jalmedex.capeconnect.router.destination;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.CCMessageRootPart;
import com.jalmedex.capeconnect.message.impl.CCMessageRootPartImpl;
import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.RouterException;
import com.jalmedex.capeconnect.router.config.DestinationAttachmentsConfig;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.config.TemplateConfig;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * A simple destination that can be configured with an endpoint
 * pattern, and which forwards SOAP messages to the endpoint
 * formatted from it, running the registered interceptors.
 */
public class StandardDestination implements ConfigurableDestination {

    private static final Logger logger = LogControl.getLogger(StandardDestination.class);
    private static final I18NHelper resources = I18NHelper.getInstance(StandardDestination.class);

    /**
     * Kept so that it can be handed to every interceptor on each call.
     */
    private DestinationConfig config;
    private String destName;
    /**
     * One-based attachment numbers parsed from the send-separately setting; null when attachment
     * processing is not configured.
     */
    private int[] partNumbers;
    /**
     * True only when at least one part number was parsed; it makes processSoapCall send parts
     * instead of the whole message.
     */
    private boolean partsProcessing;
    private boolean partsExceptionCreated;
    private DestinationEndpointPattern endpointPattern;
    /**
     * Built from the raw, unformatted endpoint string at configuration time and reused for every
     * send, while the target endpoint of each call is built from the formatted string.
     */
    private ClientTransport transport;
    private SoapParserWriter soapParserWriter;
    /**
     * Starts empty and is replaced by a new array on each add or remove, never changed in place.
     */
    private DestinationInterceptor[] destinationInterceptors = new DestinationInterceptor[0];
	
    public void setSoapParserWriter(SoapParserWriter soapParserWriter){
        this.soapParserWriter = soapParserWriter;
    }

    /**
     * destName is set before the parts are parsed so that a bad part number is reported with the
     * destination's name.
     */
    public void setDestinationConfiguration(TemplateConfig templateConfig, DestinationConfig config) throws RouterConfigurationException{
        try{
            this.config = config;
            this.destName = config.getName();
            setupPartsConfiguration();

            //the mutable map is first created from the transport key -> values defined on the template
            Map transportConfig = templateConfig.getProperties();
            //each mutable map entry can then be overridden at the destination level...
            if(config.getProperties() != null){
                // A key present in both maps takes the destination's value; keys only on the
                // template are kept.
                transportConfig.putAll(config.getProperties());
            }
            String ep = config.getEndpoint();
            // MessageFormat rejects a malformed pattern with an IllegalArgumentException, which
            // the general catch below wraps as a configuration error.
            this.endpointPattern = new DestinationEndpointPattern(ep);
            this.transport = EndpointFactory.create(ep).getClientTransport();
            transport.setConfigData(transportConfig);

            if(logger.isDebugEnabled()){
                logger.debug(new StringBuffer().append("final configured transport class properties for router destination: ").append(destName).toString());
                Map m = transport.getConfigData();
                if(m != null){
                    Iterator iter = m.keySet().iterator();
                    while(iter.hasNext()){
                        String key = (String)iter.next();
                        logger.debug(new StringBuffer().append(key).append("=").append(m.get(key)).toString());
                    }
                }else{
                    logger.debug("final configured transport has no defined properties.");
                }
            }
        }catch(RouterConfigurationException re){
            // Rethrown as is so that the general Exception handler below does not wrap it a second
            // time.
            throw re;
        } catch (Exception e) {
            throw new RouterConfigurationException(resources.msg("destination.config.error", destName), e);
        }
    }

    /**
     * Resets all three part fields first, so reconfiguring with no attachment settings clears any
     * earlier part settings.
     */
    private void setupPartsConfiguration() throws RouterConfigurationException{
        partNumbers = null;
        partsProcessing = false;
        partsExceptionCreated = false;
        String parts = null;
        DestinationAttachmentsConfig attachConfig = config.getAttachmentProcessing();
        if(attachConfig == null){
            return;
        }

        parts = attachConfig.getSendSeparately();
        if (parts != null) {
            // Tokens are not trimmed, so "1,3" gives {1, 3} but "1, 3" fails on " 3" and raises a
            // configuration error.
            StringTokenizer st = new StringTokenizer(parts, ",");
            partNumbers = new int[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                try {
                    partNumbers[i] = Integer.parseInt(token);
                    i++;
                } catch (NumberFormatException e) {
                    throw new RouterConfigurationException(resources.msg("invalid.part.number", destName, token));
                }
            } // end while
            // An empty setting gives no tokens and an array of length 0, so partsProcessing stays
            // false.
            if (partNumbers != null && partNumbers.length > 0) {
                partsProcessing = true;
                partsExceptionCreated = attachConfig.isExceptionCreated();
            }
        } // end if
    } // end setupPartsConfiguration();

    /**
     * Throws until setDestinationConfiguration has supplied a name.
     */
    public String getDestinationName() throws RouterConfigurationException{
        if(destName == null) throw new RouterConfigurationException(resources.msg("no.destination.config.error"));
        return destName;
    }

    public SOAPMessageContext processSoapCall(SOAPMessageContext soapContext) throws SOAPException{
        Endpoint destEndpoint = null;
        try{
            // The endpoint is formatted before the interceptors run, so they can read the
            // DEST_FORMATTED_EP property it stores in the context.
            destEndpoint = createDestinationEndpoint(soapContext);
            // An interceptor may return a different context, and only the returned one is used
            // from here on.
            soapContext = runInterceptors(soapContext, config, true);
            CCMessage aRequest = CCMessageFactory.getInstance().createRequestMessage("");
            soapParserWriter.soapToMessage(soapContext, aRequest);
            // The SOAP context itself must also be a CallContext, or this cast fails and the call
            // ends in a SOAPException.
            aRequest.setCallContext((CallContext)soapContext);
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("request root part is:").append(aRequest.getRootPartText()).toString());
                logger.debug("CCMessage header details:");
                CCMessageHeaders headers = aRequest.getHeaders();
                Iterator iter = headers.nameIterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    logger.debug(new StringBuffer().append("name:").append(name).append(", value:").append(headers.getHeader(name)).toString());
                }
                logger.debug("forwarding request call context properties are : ");
                Iterator propertyNames = aRequest.getCallContext().getPropertyNames();
                while(propertyNames.hasNext()){
                    String key = (String)propertyNames.next();
                    logger.debug(new StringBuffer().append(key).append("=").append(aRequest.getCallContext().getProperty(key)).toString());
                }
            }
            // remove preserved incoming header information
            aRequest.getHeaders().removeAllHeaders();

            CCMessage aResponse;
            // Parts are checked first, so a destination configured with parts sends them one-way
            // even to a non-jms endpoint.
            if(partsProcessing){
                // ie. forward the configured attachments separately one-way to the destination
                if(logger.isDebugEnabled()){
                    logger.debug("forwarding message parts one-way");
                }
                // Part messages share the request's call context, so a principal dropped here is
                // absent from every part sent.
                prepareContextForOneWay(destEndpoint, aRequest);
                sendParts(destEndpoint, aRequest);
                // One-way paths return the incoming context with its message cleared and do not
                // run the outbound interceptors.
                return createNullMessageContext(soapContext);
            }else if(isOneWay(destEndpoint)){
                if(logger.isDebugEnabled()){
                    logger.debug("forwarding message one-way");
                }
                prepareContextForOneWay(destEndpoint, aRequest);
                transport.send(destEndpoint, aRequest);
                return createNullMessageContext(soapContext);
            }else{
                if(logger.isDebugEnabled()){
                    logger.debug("forwarding message two-way");
                }
                aResponse = transport.sendAndReceive(destEndpoint, aRequest);

                // remove transport-calculated headers from the response
                aResponse.getHeaders().removeHeader("transfer-encoding");
                aResponse.getHeaders().removeHeader("connection");
                aResponse.getHeaders().removeHeader("content-length");

                if(logger.isDebugEnabled()){
                    logger.debug(new StringBuffer().append("response root part is:").append(aResponse.getRootPartText()).toString());
                }

                // An empty or missing root part ends the call with a null message, and the
                // outbound interceptors are not run.
                if(aResponse.getRootPartText() == null || aResponse.getRootPartText().equals("")){
                    // no SOAP envelope in the response, so send a null message back to the client
                    if(logger.isDebugEnabled()){
                        logger.debug("response contains no SOAP envelope - returning null message repsonse");
                    }
                    return createNullMessageContext(soapContext);
                }

                // The incoming message stored under "_m_" is copied to "_m_r_" on the response, as
                // createNullMessageContext also does.
                CCSoapMessage incomingMsg = (CCSoapMessage)soapContext.getProperty("_m_");
                SOAPMessageContext responseContext =  soapParserWriter.messageToSoap(aResponse);
                responseContext.setProperty("_m_r_",incomingMsg);

                responseContext = runInterceptors(responseContext, config, false);

                return responseContext;
            }
        }catch(Exception e){
            // The failure is logged only when debug logging is on. Every exception, including a
            // RouterException from sendParts, reaches the caller wrapped in a SOAPExceptionImpl.
            if (logger.isDebugEnabled()) {
                logger.error(new StringBuffer().append("error delivering soap message to destination").append(destEndpoint).toString(), e);
            }
            // and re-throw as a SOAPException
            throw new SOAPExceptionImpl(e);
        }
    }

    private void prepareContextForOneWay(Endpoint ep, CCMessage message){
        // for one-way JMS calls, drop the caller principal from the forwarded message
        if(ep.getUri().startsWith("jms") && message.getCallContext().getCallerPrincipal() != null){
            if(logger.isDebugEnabled()){
                logger.debug(new StringBuffer().append("dropping principal from message:").append(message.getCallContext().getCallerPrincipal().getName()).toString());
            }
            message.getCallContext().setCallerPrincipal(null);
        }
    }

    /**
     * Part numbers are one-based: part 1 is the attachment at index 0. A missing attachment logs a
     * warning and the loop continues. A failed send is logged and stops the loop only when
     * partsExceptionCreated is set; otherwise the remaining parts are still sent.
     */
    private void sendParts(Endpoint endpoint, CCMessage request) throws RouterException{
        CCMessageFactory messageFactory = CCMessageFactory.getInstance();
        for (int i = 0; i < partNumbers.length; i++) {
            CCMessageAttachment attachment = request.getAttachment(partNumbers[i] - 1);
            if (attachment != null) {
                try {
                    // Each attachment's data becomes the root part of its own new request message,
                    // named after the original request's application.
                    CCMessage partMessage = messageFactory.createRequestMessage(request.getAppName());
                    CCMessageRootPart rootPart = new CCMessageRootPartImpl();
                    rootPart.setDataHandler(attachment.getDataHandler());
                    partMessage.setRootPart(rootPart);
                    // ensure that any properties/principals are preserved
                    partMessage.setCallContext(request.getCallContext());
                    transport.send(endpoint, partMessage);
                } catch (Exception e) {
                    String message = resources.msg("error.sending.part", new StringBuffer().append("").append(partNumbers[i]).toString(), destName);
                    logger.error(message, e);

                    if (partsExceptionCreated) {
                        // and re-throw when configured to do so
                        throw new RouterException(message, e);
                    }
                }
            } else {
                logger.warning(new StringBuffer().append("no attachment #").append(partNumbers[i]).append(" found in message sent to destination named ").append(destName).toString());
            }
        }
    }

    /**
     * Changes the given context in place and returns that same object, not a copy.
     */
    private SOAPMessageContext createNullMessageContext(SOAPMessageContext context){
        // keep the incoming message under the response key and clear the message
        CCSoapMessage incomingMsg = (CCSoapMessage)context.getProperty("_m_");
        context.setProperty("_m_r_", incomingMsg);
        context.setMessage(null);

        return context;
    }

    public SOAPMessageContext encodeError(SOAPMessageContext requestMsgContext, Exception exception) throws SOAPException{
        return null;
    }

    private boolean isOneWay(Endpoint ep){
        // only JMS endpoints are treated as one-way
        if(ep.getUri().startsWith("jms")){
            return true;
        }
        return false;
    }

    private Endpoint createDestinationEndpoint(SOAPMessageContext soapContext) throws TransportException{
        String appName = ((ApplicationContext)soapContext.getProperty("_a_c_")).getApplicationName();
        String extraPathInfo = (String)soapContext.getProperty("_p_i_");
        String formattedEp = endpointPattern.getFormattedEndpoint(appName, extraPathInfo);
        // Stored before the endpoint is created, so the formatted string is in the context even if
        // endpoint creation then fails.
        soapContext.setProperty("DEST_FORMATTED_EP", formattedEp);
        if(logger.isDebugEnabled()){
            logger.debug(new StringBuffer().append("created formatted destination endpoint:").append(formattedEp).append(" from appName: ").append(appName).append(" and extra path info:").append(extraPathInfo).toString());
        }
        return EndpointFactory.create(formattedEp);
    }

    /**
     * A duplicate is found by identity, so an equal but distinct interceptor object can still be
     * added.
     */
    public void addDestinationInterceptor(DestinationInterceptor interceptor) throws RouterConfigurationException{
        for(int i = 0; i < destinationInterceptors.length; i++){
            if(destinationInterceptors[i] == interceptor){
                throw new RouterConfigurationException(resources.msg("destination.interceptor.already.registered", interceptor.getName()));
            }
        }
        destinationInterceptors = (DestinationInterceptor[]) ArrayUtils.append(destinationInterceptors, interceptor);
    }

    /**
     * Removes every reference identical to the argument and does nothing if none is found.
     */
    public void removeDestinationInterceptor(DestinationInterceptor interceptor) {
        ArrayList list = new ArrayList(Math.max(0, destinationInterceptors.length - 1));
        for (int  i = 0 ; i < destinationInterceptors.length; i++) {
            if (destinationInterceptors[i] != interceptor) {
                list.add(destinationInterceptors[i]);
            }
        }
        destinationInterceptors = (DestinationInterceptor[]) ArrayUtils.listToArray(list, DestinationInterceptor.class);
    }

    /**
     * Interceptors run in the order they were added, and each gets the context returned by the one
     * before it. An exception from any of them stops the chain.
     */
    private SOAPMessageContext runInterceptors(SOAPMessageContext message, DestinationConfig config, boolean isInbound) throws RouterException{
        for (int i = 0; i < destinationInterceptors.length; i++) {
            if (logger.isDebugEnabled()) {
                logger.info(new StringBuffer().append("running destination interceptor:").append(destinationInterceptors[i].getName()).toString());
            }
            if(isInbound){
                message = destinationInterceptors[i].processInbound(message, config);
            }else{
                message = destinationInterceptors[i].processOutbound(message, config);
            }
        }
        return message;
    }
} // end class
