/*
 * Turns an incoming CCMessage into a SOAP context, runs it through a chain of JAX-RPC handlers and
 * a call processor, and writes the result back as a reply message. The constructor builds the
 * handler chain once and shares it with a mandatory-header checker. processSoapMessage calls
 * handleRequest forward through the chain and then the processor, then calls handleResponse
 * backward over the handlers already reached, or handleFault backward on an exception. process
 * wraps this with parsing and writing. handleError builds a fault reply, and falls back to a
 * hand-written SOAP fault envelope if encoding fails.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.MandatoryHeaderChecker;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessageContext;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.ArrayList;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * Executor used to route and manage any incoming message stream.
 */
public class SoapController implements CCMessageProcessor
{
    private static final Logger logger
		= LogControl.getLogger( SoapController.class );

    private static final I18NHelper resources
		= I18NHelper.getInstance( SoapController.class );
    private ApplicationContext appContext;
    private SoapParserWriter soapParserWriter;
    private SoapMessageProcessor callProcessor;
    private MandatoryHeaderChecker mandatoryHeaderChecker;
    private static final Handler[] NO_INTERCEPTORS = new Handler[0];
    
    private Handler[] interceptors = NO_INTERCEPTORS;

    /**
     * Written as the faultactor of the fallback fault envelope in handleError.
     */
    private static final String SOAP_ACTOR = "capeconnect:wscontainer";

    /**
     * Constructor.
     * @param theContext the application context to use.
     * @param parserWriter the SOAP engine to use for parsing incoming messages
     *                     and writing outgoing messages.
     * @param theCallProcessor the executable type that is used to handle the
     *                         request.
     * @param theGlobalInterceptors interceptors run before the application's own
     *                              interceptors; may be null.
     */
    public SoapController( ApplicationContext theContext,
    		SoapParserWriter parserWriter,
    		SoapMessageProcessor theCallProcessor,
    		Handler[] theGlobalInterceptors ) throws WSContainerException
    {
    	this.soapParserWriter = parserWriter;
        this.appContext       = theContext;
        this.callProcessor    = theCallProcessor;
        ApplicationDescriptor _descriptor = appContext.getApplicationDescr();
        
        InterceptorConfigs _interceptors = _descriptor.getInterceptors();

        InterceptorLoader _applicationInterceptorLoader = new InterceptorLoader( _interceptors, theContext.getClassLoader() );

        Handler[] _applicationInterceptors = _applicationInterceptorLoader.getSoapInterceptors();
        // List order is request order: global handlers first, then the application's. For example,
        // globals [G1] and application [A1, A2] give [G1, A1, A2], so requests run G1, A1, A2 and
        // responses run A2, A1, G1.
        ArrayList _list = new ArrayList();
        if ( theGlobalInterceptors != null && theGlobalInterceptors.length > 0 )
        {
	        for ( int i = 0; i < theGlobalInterceptors.length; i++ )
	        {
	        	_list.add( theGlobalInterceptors[i] );
	        }
        }
        if ( _applicationInterceptors.length > 0 )
        {
        	for ( int i = 0; i < _applicationInterceptors.length; i++ )
        	{
        		_list.add( _applicationInterceptors[i] );
        	}
        }
        this.interceptors = new Handler[_list.size()];
        _list.toArray( this.interceptors );
        // The checker gets the combined chain, and processSoapMessage calls it before any handler
        // runs.
        mandatoryHeaderChecker = new MandatoryHeaderChecker( this.interceptors );
    }

    public SOAPMessageContext processSoapMessage( SOAPMessageContext aSoapCtx )
    throws Exception
    {
    	// i is declared outside the try so the catch block knows how far the chain got and unwinds
    	// only the handlers before that point.
    	int i = 0;
        try
        {
        	boolean _continue = true;
	        mandatoryHeaderChecker.checkMandatoryHeaders( aSoapCtx.getMessage() );

	        for ( ; i < interceptors.length; i++ )
	        {
	        	_continue = interceptors[i].handleRequest( aSoapCtx );

	        	// A false return skips the call processor as well as the remaining handlers. With
	        	// three handlers, if handler 1 stops, i becomes 2 and --i gives 1, so
	        	// handleResponse runs on 1 and then 0.
	        	if ( !_continue )
	        	{
	        		// Response processing starts with this handler.
	        		i++;
	        		break;
	        	}
	        }

	        if ( _continue )
	        {
		        CCSoapMessage requestMessage = (CCSoapMessage) aSoapCtx.getMessage();
		        // The response message reuses the request's constants, or null if there is no
		        // request message, and is stored under "_resp_msg_" before the processor runs.
		        SOAPMessage responseMessage = new CCSoapMessage( requestMessage == null ? null : requestMessage.getConstants() );
		        aSoapCtx.setProperty( "_resp_msg_", responseMessage );
		        aSoapCtx = callProcessor.processSoapCall( aSoapCtx );
	        }

	        // If every handler continued, i equals interceptors.length, so all handlers get
	        // handleResponse in reverse. The loop also stops if the processor returned a null
	        // context.
	        while ( --i >= 0 && aSoapCtx != null )
	        {
	        	_continue = interceptors[i].handleResponse( aSoapCtx );

	        	if ( !_continue )
	        	{
	        		break;
	        	}
	        }
        }
        catch ( Exception e )
        {
        	// If handler i throws, i has not advanced, so --i starts handleFault at i-1 and the
        	// throwing handler gets no fault call. If the processor throws, i equals the length
        	// and every handler gets one.
        	aSoapCtx.setProperty( "_msg_exc_", e );
        	SOAPMessageContext _result = callProcessor.encodeError( aSoapCtx, e );

			if ( interceptors.length > 0 )
			{

				while ( --i >= 0 )
				{
					// A failing handleFault is logged and unwinding moves on to the next earlier
					// handler.
					try
					{
			        	boolean _continue = interceptors[i].handleFault( _result );

			        	if ( !_continue )
			        	{
			        		break;
			        	}
					}
					catch ( Exception ex )
					{
						logger.error( resources.msg( "soapcontroller.error.handlefault.interceptor", interceptors[i].getClass(), ex.getMessage() ), ex );
					}
				}
				// With interceptors present the exception does not propagate; the encoded fault
				// context is returned.
				return _result;
			}
			// With no handlers, the original exception reaches the caller; process catches it and
			// builds the reply through handleError.
			throw e;
        }

        return aSoapCtx;
    }

    public CCMessage process(CCMessage aRequest)
    {
        CCMessage replyMsg = null;
        SOAPMessageContext soapContext = null;

        try
        {
        	soapContext = soapParserWriter.messageToSoap(aRequest);
        	
        	soapContext = processSoapMessage( soapContext );

        	// A null context or a null message leaves replyMsg null, so no reply is produced.
        	if ( soapContext != null )
        	{
        		if ( soapContext.getMessage() != null )
        		{
		            CCMessage response = aRequest.createResponseMessage();
		            soapParserWriter.soapToMessage(soapContext, response);
		            replyMsg = response;
        		}
        	}
        }
        catch(Exception error) {
            // replyMsg is still null whenever this catch runs, because it is only assigned after
            // the last call that can throw, so handleError creates a fresh response.
            replyMsg = handleError(aRequest, replyMsg, error);
        }
        return replyMsg;
    }

    public CCMessage handleError(CCMessage request, CCMessage response, Exception exception)
    {
        // An existing response is reused; otherwise a new one is created from the request. In both
        // cases it is marked as a fault.
        CCMessage errorReply = ( response != null ? response : request.createResponseMessage() );

        errorReply.setFault(true);

        try
        {
            // A new context is built because the failed SOAP context may not exist. It carries the
            // request, response and exception under the property keys the error encoder receives.
            SOAPMessageContext _context = new CCSoapMessageContext();
            _context.setProperty( "_msg_req_", request );
            _context.setProperty( "_msg_resp_", response );
            _context.setProperty( "_msg_exc_", exception );
            SOAPMessageContext _response = callProcessor.encodeError(_context, exception);
            soapParserWriter.soapToMessage(_response, errorReply);
        }
        catch(Exception err)
        {
            // Last resort if encoding or writing the fault fails: a Server fault whose text is
            // passed through XmlUtils.cleanString before being embedded in the envelope.
            errorReply.setRootPartText(
                "<?xml version=\"1.0\"?>" +
                "<SOAP-ENV:Envelope " +
                "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<SOAP-ENV:Body>" +
                "<SOAP-ENV:Fault>" +
                "<faultcode>SOAP-ENV:Server</faultcode>" +
                "<faultstring>" +
                XmlUtils.cleanString("unexpected exception : " + err.getMessage()) +
                "</faultstring>" +
                "<faultactor>" +
                SOAP_ACTOR +
                "</faultactor>" +
                "</SOAP-ENV:Fault>" +
                "</SOAP-ENV:Body>" +
                "</SOAP-ENV:Envelope>");
        }

        return errorReply;
    }
}
