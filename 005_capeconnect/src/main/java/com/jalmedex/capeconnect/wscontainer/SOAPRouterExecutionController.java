package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.router.SOAPRouter;
import com.jalmedex.capeconnect.router.interceptor.WSRoutingMustUnderstandInterceptor;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.xml.rpc.handler.Handler;

/**
 * Execution controller that passes incoming messages through a SOAPRouter.
 */
public class SOAPRouterExecutionController extends AbstractCallChainController {

    // Message resources and logger
    private static final I18NHelper resources = I18NHelper.getInstance(SOAPRouterExecutionController.class);
    private static final Logger logger = LogControl.getLogger(SOAPRouterExecutionController.class);
    private ServerApplicationContext appContext;
    private CCMessageProcessor firstController;
    private SOAPRouter router;

    public SOAPRouterExecutionController(){}

    /**
     * Call interceptors are not supported by this controller. If any are
     * supplied, a warning is logged and they are ignored.
     *
     * @param callInterceptors the callInterceptors to set.
     *
     */
    public void setCallInterceptors(WSCallInterceptor[] callInterceptors) {
        // When appContext is still null, as before init has run, the interceptors are dropped
        // without any warning.
        if (callInterceptors.length > 0 && appContext != null) {
            logger.warning(resources.msg("apploader.warn.call.interceptors.not.supported", appContext.getApplicationName()));
        }
    }

    /**
     * Creates the controller for the specified application context and
     * initialises it.
     *
     * @param theContext       the ServerApplicationContext for this application
     * @param messageInterceptors The CC Message interceptors
     * @param soapInterceptors    the SOAP Message interceptors
     */
    public SOAPRouterExecutionController(ServerApplicationContext theContext, CCMessageInterceptor[] messageInterceptors, Handler[] soapInterceptors) throws WSContainerException {
        super(theContext, messageInterceptors, soapInterceptors, null);
        try {
            init();
        } catch (Exception e) {
            throw new WSContainerException(resources.msg("wscontainer.error.loading.app", theContext.getApplicationName()), e);
        }
    }

    /**
     * Initialise the incoming call components.
     */
    public void init() throws Exception {
        // create components
        SoapParserWriter parserWriter = new SoapParserWriterImpl();
        // This must be assigned before the decoder/encoder below is built, because that
        // decoder/encoder is given appContext.
        appContext = getServerApplicationContext();
        SoapDecoderEncoder soapDecoderEncoder = new SoapDecoderEncoderImpl(appContext);
        // Add the SOAP interceptor that handles the WS-Routing headers
        addWSRoutingMustUnderstandInterceptor();
        router = new SOAPRouter(appContext, parserWriter, soapDecoderEncoder);
        CCMessageProcessor soapController = new SoapController(appContext, parserWriter, router, getSoapInterceptors());
        firstController = new MessageController(appContext, soapController, getMessageInterceptors());
    }

    /**
     *Override dispose in order to close down the router
     */
    public void dispose() {
        // The base class is disposed first, and then the router created in init is closed.
        super.dispose();
        router.dispose();
    }

    /**
     * Process a new incoming call.
     *
     * @param callPacket The incoming call
     * @return The resulting outgoing call packet
     */
    public CCMessage processMessage(CCMessage callPacket) {
        // The message passes through MessageController, then SoapController, then the router.
        return firstController.process(callPacket);
    }

    /**
     * Adds the interceptor that handles the WS-Routing headers, checking for
     * mustUnderstand. It is appended after all SOAP interceptors supplied in
     * the application.
     */
    private void addWSRoutingMustUnderstandInterceptor() {
        Handler[] tmp = getSoapInterceptors();
        // The handlers go into a new array one slot longer. For example, two application handlers
        // give three slots, with routing at index 2.
        Handler[] soapHandlers = new Handler[tmp.length + 1];
        for (int i = 0; i < tmp.length; i++) {
            soapHandlers[i] = tmp[i];
        }
        // Putting the routing interceptor last means it runs after every handler the application
        // supplied.
        soapHandlers[soapHandlers.length - 1] = new WSRoutingMustUnderstandInterceptor();
        setSoapInterceptors(soapHandlers);
    }
}
