/*
 * Builds the message-handling chain in init and then hands each message to its head. The chain
 * runs MessageController, SoapController, SoapCallController, CallbackRedirector and then
 * CallController, with each layer wrapping the next and receiving the interceptors the base class
 * supplies for its level. processMessage depends on init having run, since firstController is null
 * until then.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscontainer.CallController;
import com.jalmedex.capeconnect.wscontainer.ExecutionController;
import com.jalmedex.capeconnect.wscontainer.MessageController;
import com.jalmedex.capeconnect.wscontainer.SoapCallController;
import com.jalmedex.capeconnect.wscontainer.SoapController;

/**
 * Part of the WSContainer.  This represents an Asynchronous Web Service response.
 */
public class AsynchronousExecutionController extends ExecutionController
{
    private ServerApplicationContext appContext;
    private CCMessageProcessor firstController;
    
    public void init() throws Exception {
        // Builds a Soap processing chain with a callback redirector in front of the call controller
        SoapParserWriter	soapParserWriter = new SoapParserWriterImpl();
        // Read before anything else is built, because every constructor below takes the context.
        appContext = getServerApplicationContext();
        SoapDecoderEncoder	soapDecoderEncoder = new SoapDecoderEncoderImpl(appContext);
        WSCallProcessor     callController = new CallController(appContext, getCallInterceptors());
        // Sits between the SOAP call layer and the call controller; the redirector does not call
        // the controller itself but puts it into a processor chain stored on the call context.
        WSCallProcessor     callbackRedirector = new CallbackRedirector(appContext, callController);
        SoapMessageProcessor soapCallController = new SoapCallController(appContext, callbackRedirector, soapDecoderEncoder);
        CCMessageProcessor	soapController = new SoapController(appContext, soapParserWriter, soapCallController, getSoapInterceptors());
        this.firstController = new MessageController(appContext, soapController, getMessageInterceptors());
    }

    public CCMessage processMessage(CCMessage request) {
        return firstController.process(request);
    }
}
