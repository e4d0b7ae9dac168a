package com.jalmedex.capeconnect.soap.proxy.backend.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendHelper;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendInfo;
import com.jalmedex.capeconnect.wscontainer.CallChainController;
import com.jalmedex.utils.I18NHelper;

import java.rmi.RemoteException;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This backend executes the request within the same address
 * space using the SOAP message-based interfaces of the server.
 * The request args are always in SOAP format.
 * The response is  always in SOAP format.
 * The backend does not encode/decode SOAP.
 */
public class SoapBackendExecutor extends DefaultBackendExecutor {
    private static final I18NHelper resources =
    	I18NHelper.getInstance(SoapBackendExecutor.class);
    
    /**
     * Hands the already-encoded SOAP message to the target application's SoapMessageProcessor in
     * this JVM; nothing is encoded or decoded here.
     */
    public SOAPMessageContext execute(BackendHelper helper,
            CallContext callContext, SOAPMessageContext requestCtx, boolean isOneWay) throws Exception {

        BackendInfo backendInfo = helper.$_getBackendInfo();
        String uri = backendInfo.getEndpointString();
        String appName = BackendUtils.extractAppName(uri);
        
        CallChainController callChain = BackendUtils.findCallChainController(appName);
        if(callChain == null)
            throw new Exception(resources.msg("soap.proxy.backend.noapp", uri));
        
        ServerApplicationContext appCtx = callChain.getServerApplicationContext();
        // A disabled application fails with RemoteException, unlike the lookup failures, which
        // throw a plain Exception.
        if (!appCtx.getApplicationDescr().isEnabled()) {
            throw new RemoteException(resources.msg("soap.proxy.backend.disabled", appCtx.getApplicationName()));
        }
        
        SoapMessageProcessor controller = (SoapMessageProcessor) BackendUtils.findController(callChain, SoapMessageProcessor.class);
        
        if(controller == null)
            throw new Exception(resources.msg("soap.proxy.backend.noapp", uri));
        
        Thread currentThread = Thread.currentThread();
        ClassLoader initialCL = currentThread.getContextClassLoader();
        
        // Use the calling thread's context; its state is
        // restored once the server chain has handled the call.
        CallContext callCtx = CallContextFactory.getCurrentContext();
        // Saved before the try so the finally block can put it back, whatever the server chain
        // does to the shared context.
        SoapOperationInfo initialOp = (SoapOperationInfo) callCtx.getProperty("_op_");
        // The request message the proxy's encoder stored: the server's encoder would take it as
        // the message to write its response into, so it answers in a message of its own.
        Object initialRequestMsg = callCtx.getProperty("_m_r_");
        callCtx.removeProperty("_m_r_");
        try {
            currentThread.setContextClassLoader(
                    callChain.getServerApplicationContext().getClassLoader());
            // Temporarily set the application context to
            // that of the server whose controller is handling
            // the call.
            callCtx.setProperty("_a_c_", appCtx);
            // The request URI comes from the saved operation's SOAP action. With no operation, the
            // wildcard is used.
            callCtx.setProperty("_r_u_",
                    initialOp != null ? RequestUri.createFrom(initialOp.getSoapAction()) : RequestUri.WILDCARD);

            return controller.processSoapCall(requestCtx);
        }
        finally {
            // Always restore the original state to be safe...
            currentThread.setContextClassLoader(initialCL);
            // Restored in the finally block, so even when processSoapCall throws, the caller's
            // loader and operation are back in place.
            callCtx.setProperty("_op_", initialOp);
            callCtx.setProperty("_m_r_", initialRequestMsg);
            // Reset the proxy's app context
            callCtx.setProperty("_a_c_", backendInfo.getAppCtx());
        }
    }
}
