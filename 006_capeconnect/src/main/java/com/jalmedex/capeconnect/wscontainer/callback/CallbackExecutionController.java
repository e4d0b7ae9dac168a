/*
 * Serves calls for one application: each call is tagged with the application context, then handed
 * to a CallbackCallController while the thread's context class loader is switched to the
 * application's loader. Termination is one-way: terminate disposes the context once, after which
 * isEnabled reports false.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

public class CallbackExecutionController implements ICallChainProcessor
{
    private static final Logger logger = LogControl.getLogger(CallbackExecutionController.class);
    private static final I18NHelper resources = I18NHelper.getInstance(CallbackExecutionController.class);

    private ServerApplicationContext	    appContext;
    private WSCallProcessor					callController;
    private ClassLoader						classLoader;
    private boolean							terminated = false;

    public CallbackExecutionController(ServerApplicationContext appContext, WSCallInterceptor[] globalInterceptors) throws WSContainerException {
        this.appContext = appContext;
        this.callController = new CallbackCallController(appContext, globalInterceptors);

        this.classLoader = appContext.getClassLoader();
    }



    public WSCall processCall(WSCall call) throws Exception
    {
        // Stored under "_a_c_" so later stages of the chain can reach this application's context
        // from the call alone.
        call.getCallContext().setProperty("_a_c_", this.appContext);

        // Simple log to indicate which application is being serviced.  This will at least indicate that a call is received.
        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("Processing ").append(this.appContext.getApplicationName()).toString());
        }

        Thread currentThread = Thread.currentThread();
        ClassLoader oldContextCL = currentThread.getContextClassLoader();
        try
        {
            // Swapped so anything resolving classes via the context class loader during the call
            // sees the application's classes.
            currentThread.setContextClassLoader(classLoader);

            WSCall response = callController.processCall(call);

            return response;
        }
        finally
        {
            // Restored in finally so the caller's thread gets its original loader back even when
            // processing throws.
            currentThread.setContextClassLoader(oldContextCL);
        }

    }

    public boolean isEnabled()
    {
        // False when the descriptor is disabled or after terminate, whichever comes first.
        return appContext.getApplicationDescr().isEnabled() && !terminated;
    }

    public ServerApplicationContext getServerApplicationContext()
    {
        return appContext;
    }

    public void terminate()
    {
        // The flag makes repeat calls no-ops, so the context is disposed at most once per guarded
        // call.
        if (!this.terminated)
        {
            this.terminated = true;
            this.appContext.dispose();
        }
    }
}
