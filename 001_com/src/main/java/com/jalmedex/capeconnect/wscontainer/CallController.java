package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.Invoker;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;

/**
 * This class is responsible for controlling the Call Handlers and the Application
 * that is used to invoke them.
 */
public class CallController implements WSCallProcessor {

    private static final Logger logger = LogControl.getLogger(CallController.class);
    private static final I18NHelper resources = I18NHelper.getInstance(CallController.class);

    private ServerApplicationContext appContext;

    /**
     * Shared empty array, so interceptors is never null and length checks need no null test.
     */
    private static final WSCallInterceptor[] NO_INTERCEPTORS = new WSCallInterceptor[0];
    private WSCallInterceptor[] interceptors = NO_INTERCEPTORS;

    /**
     * The Invoker used to invoke the application
     */
    WSCallProcessor processor;

    /**
     * Constructor for the <code>CallController</code> object
     */
    public CallController(ServerApplicationContext theContext, WSCallInterceptor[] theGlobalInterceptors)
            throws WSContainerException
    {
        appContext = theContext;

        ArrayList _list = new ArrayList();

        ApplicationDescriptor _descriptor = appContext.getApplicationDescr();

        InterceptorConfigs _interceptors = _descriptor.getInterceptors();
        InterceptorLoader _applicationInterceptorLoader =
                new InterceptorLoader(_interceptors,
                                        theContext.getClassLoader());

        // Assumed non-null; its length is read without a check.
        WSCallInterceptor[] _applicationInterceptors =
                _applicationInterceptorLoader.getCallInterceptors();

        // Global interceptors come before the application's. Inbound runs in list order and
        // outbound in reverse, e.g. globals [G1] and app [A1,A2] give inbound G1,A1,A2 and
        // outbound A2,A1,G1.
        if (theGlobalInterceptors != null && theGlobalInterceptors.length > 0) {
            for (int i = 0; i < theGlobalInterceptors.length; i++) {
                _list.add(theGlobalInterceptors[i]);
            }
        }

        if (_applicationInterceptors.length > 0) {
            for (int i = 0; i < _applicationInterceptors.length; i++) {
                _list.add(_applicationInterceptors[i]);
            }
        }

        interceptors = new WSCallInterceptor[_list.size()];

        _list.toArray(interceptors);
    }


    /**
     * Process a request from a client talking the middleware protocol.
     * @param call WSCall object representing a request.
     *
     * @return WSCall object representing a response.
     *
     * @throws Exception If an error occurs within execution of any handler or
     * within the call to the application object.  Processing will stop
     * and the exception will be passed to the transport.
     */
    public WSCall processCall(WSCall call) throws Exception {
        // The original request is kept for outbound and onError even if interceptors substitute
        // another call.
        WSCallRequest request = (WSCallRequest) call;
        WSCallResponse reply = null;
        // i counts the interceptors whose inbound was entered. It decides which of them get
        // outbound or onError.
        int i = 0;
        try {
            for( ; i < interceptors.length; i++) {
                call = interceptors[i].inbound((WSCallRequest)call);
                if (!call.isRequest()) {
                    // An interceptor that returns a response stops inbound and the application is
                    // not invoked. i is raised so that interceptor's own outbound still runs.
                    i++;
                    break;
                }
            }

            if (call.isRequest()) {
                reply = getAdapter().invoke((WSCallRequest)call);
            }
            else {
                reply = (WSCallResponse) call;
            }

            // Unwinds in reverse. If an outbound returns null, unwinding stops and null is
            // returned.
            while(--i >= 0 && reply != null) {
                reply = interceptors[i].outbound(request, reply);
            }
        }
        catch(Exception e) {
            // onError runs in reverse for interceptors below i. The one that threw is excluded,
            // e.g. a failure in inbound 2 notifies 1 and 0, while a failure in the application
            // notifies all of them.
            reply = request.createResponse();
            reply.setThrowable(e);
            if (interceptors.length > 0) {
                while (--i >= 0) {
                    try {
                        interceptors[i].onError(request, reply, e);
                    }
                    catch (Exception ex) {
                        // An exception from onError is logged and the remaining handlers still
                        // run.
                        logger.error(resources.msg("callcontroller.error.callhandler", new Integer(i), ex.getMessage()), ex);
                    }
                }
            }

            // setThrowable(e) makes this true, so e is rethrown unless an onError handler cleared
            // the error, in which case reply is returned.
            if (reply.errorOccurred()) {
                throw (Exception)reply.getThrowable();
            }

        }
        return reply;
    }


    /**
     * Returns the adapter for the server application context.
     */
    protected Invoker getAdapter() {
        return appContext.getAdapter();
    }
}
