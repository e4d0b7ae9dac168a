/*
 * Runs a web-service call through a chain of call interceptors wrapped around the application's
 * adapter. The chain is fixed in the constructor. processCall walks the chain inbound in order and
 * dispatches to the adapter only if a request is still left. It then walks back outbound in
 * reverse. On failure it turns the exception into an error response and notifies the interceptors
 * it had already reached.
 */
package com.jalmedex.capeconnect.wscontainer;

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
 * This class loads CallInterceptors and invokes the underlying method
 *
 * 
 */
public class CallController implements WSCallProcessor {
    private static final Logger logger =
                      LogControl.getLogger(CallController.callControllerClass == null ? (CallController.callControllerClass = classForName("com.jalmedex.capeconnect.wscontainer.CallController")) : CallController.callControllerClass);
    static Class callControllerClass;
    
    private static final I18NHelper resources =
                      I18NHelper.getInstance(callControllerClass == null ? (callControllerClass = classForName("com.jalmedex.capeconnect.wscontainer.CallController")) : callControllerClass);
    private ServerApplicationContext appContext;
    
    private static final WSCallInterceptor [] NO_INTERCEPTORS = new WSCallInterceptor[0];
    private WSCallInterceptor [] interceptors = NO_INTERCEPTORS;
    
    WSCallProcessor processor;

    public CallController(ServerApplicationContext theContext, WSCallInterceptor [] theGlobalInterceptors) {
        
        this.appContext = theContext;
        ArrayList _list = new ArrayList();
        ApplicationDescriptor _descriptor = appContext.getApplicationDescr();
        InterceptorConfigs _interceptors = _descriptor.getInterceptors();
        InterceptorLoader _applicationInterceptorLoader = new InterceptorLoader(_interceptors, theContext.getClassLoader());
        WSCallInterceptor [] _applicationInterceptors  = _applicationInterceptorLoader.getCallInterceptors();
        
            
        if (theGlobalInterceptors != null && theGlobalInterceptors.length > 0) {
            for (int i = 0; i < theGlobalInterceptors.length; i++)
                _list.add(theGlobalInterceptors[i]);
        }
        
        if (_applicationInterceptors.length > 0) {
            for (int i = 0; i < _applicationInterceptors.length; i++)
                _list.add(_applicationInterceptors[i]);
        }
        
        // Order matters here: global interceptors come first, then the application's own, so the
        // globals see requests first and replies last.
        interceptors = new WSCallInterceptor [_list.size()];
        _list.toArray(interceptors);
               
                    
    }
    
    public WSCall processCall(WSCall call) throws Exception {
        
        WSCallRequest request = (WSCallRequest)call;
        WSCallResponse reply = null;
        
        int i = 0;
        
        try {
            
            for (; i < interceptors.length; i++) {
                call = interceptors[i].inbound((WSCallRequest)call);
                // An interceptor may answer the call itself by returning a response. i is moved
                // past it so that the outbound pass below includes that interceptor. With three
                // interceptors, if index 1 answers, i becomes 2, the adapter is skipped, and
                // outbound runs on 1 then 0.
                if (!call.isRequest()) {
                    i++;
                    break;
                }
            }
            
            // if we got to the end of the interceptor chain,
            // with the request still intact, we can dispatch;
            // if any interceptor turned a request into a response,
            // that response is used as the reply.
            
            if (call.isRequest())
                reply = appContext.getAdapter().invoke((WSCallRequest)call);
            else
                reply = (WSCallResponse)call;
            
            
            // Unwinds in reverse order over only the interceptors whose inbound ran. A null reply
            // from any outbound stops the unwinding, and that null is returned.
            for (; --i >= 0 && reply != null; )
                reply = interceptors[i].outbound(request, reply);
            
            
            
        } catch(Exception e) {
         
            // prepare the response
            reply = request.createResponse();
            
            reply.setThrowable(e);
            
            if (interceptors.length > 0) {
                // i still counts the interceptors reached before the failure, so onError goes to
                // them in reverse. An exception inside one onError is logged with its index and
                // does not stop the others.
                while (--i >= 0)
                    // inform all of the interceptors
                    try {
                        interceptors[i].onError(request, reply, e);
                    } catch (Exception ex) {
                        logger.error(resources.msg("callcontroller.error.callhandler", new Integer(i), ex.getMessage()), ex);
                    }
            }
                    
            
            // Rethrows the original exception only while the reply still reports an error. If an
            // onError clears the throwable, the error response becomes the normal result.
            if (reply.errorOccurred()) {
                throw (Exception)reply.getThrowable();
            }
        }
        
        return reply;
    }
    

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the static field initializers
     * above can call it without a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
