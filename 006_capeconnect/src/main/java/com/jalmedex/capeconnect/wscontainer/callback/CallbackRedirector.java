/*
 * Defers a call instead of executing it. processCall builds a two-step chain of the next processor
 * followed by a new ResponseRedirectorProcessor. It wraps that chain in a CallProcessorController,
 * stores it in the call context under _c_p, and returns null so no response is produced here. The
 * constructor also resolves a module named by the adapter property CallbackWSContainerRef.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscontainer.CallProcessorController;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;

import java.util.Map;

public class CallbackRedirector implements WSCallProcessor
{

    private ServerApplicationContext appContext;
    private WSCallProcessor nextProcessor;
    private WSCallProcessor callbackWSContainer;


    /**
     * Construct an instance of this class
     *
     * @param appContext        Application context
     * @param nextProcessor Next call processor in the chain
     */
    public CallbackRedirector(ServerApplicationContext appContext,
                              WSCallProcessor nextProcessor) throws WSContainerException
    {
        this.appContext = appContext;
        this.nextProcessor = nextProcessor;

        Map adapterProperties = appContext.getApplicationDescr().getAdapterParams().getProperties();
        String callbackContainerName = (String)adapterProperties.get("CallbackWSContainerRef");
        callbackWSContainer = (WSCallProcessor)(appContext.getModuleRegistry().getModule(callbackContainerName));
    }

    public WSCall processCall(WSCall call) throws Exception
    {
        CallContext callContext = call.getCallContext();

        // Order matters: the wrapped processor runs first and the ResponseRedirectorProcessor
        // second; a fresh chain is built for each call.
        WSCallProcessor[] processorChain = new WSCallProcessor[2];
        processorChain[0] = nextProcessor;
        processorChain[1] = new ResponseRedirectorProcessor();

        // Replaces any controller already stored under _c_p on this call's context.
        callContext.setProperty("_c_p", new CallProcessorController(this.appContext, processorChain));

        //do not return anything ...
        return null;
    }
}
