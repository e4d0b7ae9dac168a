/*
 * Runs the base CallController's processing and, when it throws, logs the failure and returns a
 * response carrying the exception instead of propagating it, so callers receive the failure as an
 * ordinary result.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscontainer.CallController;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

public class  CallbackCallController extends CallController
{
    private static final Logger logger = LogControl.getLogger(CallbackCallController.class);          
    private static final I18NHelper resources = I18NHelper.getInstance(CallbackCallController.class);

    private ServerApplicationContext appContext;

    public CallbackCallController(ServerApplicationContext appContext, WSCallInterceptor[] globalInterceptors) throws WSContainerException {
        super(appContext, globalInterceptors);
        this.appContext = appContext;
    }

    public WSCall processCall(WSCall call) throws Exception {        
        try {
            return super.processCall(call);
        }
        catch (Exception e)
        {
            // Turn the failure into a response carrying the exception
            logger.warning(resources.msg("call.controller.processing_exception", 
                    appContext.getApplicationName(), e.getLocalizedMessage()), e);
            // The cast assumes the failed call is a WSCallRequest; any other WSCall type would
            // make the catch block itself throw ClassCastException.
            WSCallResponse response = ((WSCallRequest)call).createResponse();
            response.setThrowable(e);

            return response;
        }
    }
}
