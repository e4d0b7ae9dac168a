/*
 * Builds and owns one application's message-processing chain. Construction runs init, which wires
 * the layers innermost first: the call controller (optionally wrapped by a one-way controller), a
 * SOAP call controller, a SOAP controller and a message controller. processMessage hands each
 * message to that outermost message controller.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.utils.I18NHelper;

import javax.xml.rpc.handler.Handler;

/**
 * Controller that manages the execution of a given application.
 */
public class ExecutionController extends AbstractCallChainController {
    private static final I18NHelper resources =
                I18NHelper.getInstance(ExecutionController.executionControllerClass == null ? (ExecutionController.executionControllerClass = classForName("com.jalmedex.capeconnect.wscontainer.ExecutionController")) : ExecutionController.executionControllerClass);
    static Class executionControllerClass;
    private ServerApplicationContext appContext;
    /**
     * Outermost link of the chain; it stays null until init runs, as it does with the no-argument
     * constructor.
     */
    private CCMessageProcessor firstController;

    // DO NOT USE THIS CONSTRUCTOR!
    public ExecutionController() { }

    public ExecutionController(ServerApplicationContext theContext,
                               CCMessageInterceptor[] messageInterceptors,
                               Handler[] soapInterceptors,
                               WSCallInterceptor[] callInterceptors) throws WSContainerException {
        super(theContext, messageInterceptors, soapInterceptors, callInterceptors);
        try {
            // Any failure while building the chain is rethrown as WSContainerException carrying
            // the application name.
            init();
        } catch(Exception e) {
            throw new WSContainerException(resources.msg("wscontainer.error.loading.app",
                                                         getServerApplicationContext().getApplicationName()), 
                                           e);
        }
    }

    public void init() throws Exception {
        // Local variables to make intent obvious
        SoapParserWriter soapParserWriter = new SoapParserWriterImpl();
        // Copies the context from the base class into this class's own field, so calling init
        // again after setServerApplicationContext rebuilds the chain for the new context.
        appContext = getServerApplicationContext();

        SoapDecoderEncoder soapDecoderEncoder =
            new SoapDecoderEncoderImpl(appContext);

        CallController callController =
            new CallController(appContext, getCallInterceptors());
        
 
        WSCallProcessor callProcessor = callController;
	
        // A OneWayController wraps the call controller only when the application requires it;
        // otherwise the SOAP call controller talks to the call controller directly.
        boolean oneWayControllerRequired = OneWayController.isOneWayControllerRequired(appContext);
        if(oneWayControllerRequired) {
            callProcessor = new OneWayController(appContext, callController);
        } 

        SoapMessageProcessor soapCallController =
            new SoapCallController(appContext, callProcessor, soapDecoderEncoder);
        CCMessageProcessor soapController =
            new SoapController(appContext, 
                               soapParserWriter, 
                               soapCallController, 
                               getSoapInterceptors());
        // Each layer gets the interceptors of its own level: call interceptors went to the
        // CallController, SOAP handlers to the SoapController, and message interceptors come in
        // here.
        this.firstController = new MessageController(appContext, 
                                                     soapController, 
                                                     getMessageInterceptors());

    }

    public CCMessage processMessage(CCMessage request) {
        // Called by the base class's process, which has already set the application's class loader
        // as the thread context loader.
        return firstController.process(request);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
