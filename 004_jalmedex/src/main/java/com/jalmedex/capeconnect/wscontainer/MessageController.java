package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageInterceptor;
import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;

/**
 * This class is responsible for holding the message interceptors for an application and
 * ensuring that they have their methods invoked both for the request and response.
 */ 
public class MessageController implements CCMessageProcessor
{
    /**
     * The class object is looked up once and cached in messageControllerClass; the next line
     * reuses it.
     */
    private static final Logger logger = LogControl.getLogger(MessageController.messageControllerClass == null ? (MessageController.messageControllerClass = classForName("com.jalmedex.capeconnect.wscontainer.MessageController")) : MessageController.messageControllerClass);
    private static final I18NHelper resources = I18NHelper.getInstance(MessageController.messageControllerClass == null ? (MessageController.messageControllerClass = classForName("com.jalmedex.capeconnect.wscontainer.MessageController")) : MessageController.messageControllerClass);
    	
    private ApplicationContext appContext;
    CCMessageProcessor nextStageProcessor;
    
    /**
     * A shared empty array means interceptors is never null.
     */
    private static final CCMessageInterceptor[] NO_INTERCEPTORS = new CCMessageInterceptor[0];
    private CCMessageInterceptor[] interceptors = NO_INTERCEPTORS;
    
    /**
     * Global interceptors come first, then the application's own. The application's interceptors
     * are loaded from its descriptor with the application's class loader. A null global array is
     * treated as empty. Inbound follows this order and outbound reverses it.
     */
    public MessageController(ApplicationContext theContext, CCMessageProcessor theNextStageProcessor, CCMessageInterceptor[] theGlobalInterceptors)
    {
        appContext = theContext;
        nextStageProcessor = theNextStageProcessor;
        ApplicationDescriptor _descriptor = appContext.getApplicationDescr();
        InterceptorConfigs _interceptors = _descriptor.getInterceptors();
        
        InterceptorLoader _applicationInterceptorLoader = new InterceptorLoader(_interceptors, theContext.getClassLoader());
        CCMessageInterceptor[] _applicationInterceptors = _applicationInterceptorLoader.getMessageInterceptors();
                
        ArrayList _list = new ArrayList();
        
        if(theGlobalInterceptors != null && theGlobalInterceptors.length > 0)
        {
	        for (int i = 0; i < theGlobalInterceptors.length; i++)
	        {
	            _list.add(theGlobalInterceptors[i]);
	        }
        }
        
        if(_applicationInterceptors.length > 0)
        {
	        for (int i = 0; i < _applicationInterceptors.length; i++)
	        {
	            _list.add(_applicationInterceptors[i]);
	        }
        }
        
        interceptors = new CCMessageInterceptor[_list.size()];
        _list.toArray(interceptors);
    }
    
    /**
     * If an inbound call returns a non-request message, the next stage is skipped. Outbound then
     * runs only on interceptors whose inbound ran. For example, with four interceptors where index
     * 1 replies, i becomes 2 and outbound runs on 1 then 0. Outbound stops early once any
     * interceptor returns null.
     */
    public CCMessage process(CCMessage requestMsg)
    {
        CCMessage message = requestMsg;
        CCMessage reply = null;
        
        // Iterate through all the interceptors invoking their inbound method
        // until one of them returns a reply message
        int i = 0;
        try
        {	        
            for ( ; i < interceptors.length; i++)
            {
                message = interceptors[i].inbound(message);
                // An interceptor returning null fails here and the call goes down the error path.
                if ( !message.isRequest() )
                {
                    // include the replying interceptor in the outbound pass
                    i++;
                    break;
                }
            }
            
            // Pass the message to the next processor in the chain
            if ( !message.isRequest() )
			{
				// The interceptor chain has thrown us an error/response
				// so allow subsequent processors to see (and treat) it like
				// the peer's response
				reply = message;
			}
			else
			{
				reply = nextStageProcessor.process(message);
			}
            
            // Finally invoke the outbound method of the interceptors in the reverse order
            OperationInfo opInfo = (OperationInfo)requestMsg.getCallContext().getProperty("_op_");            
            // If this is a oneway op, then don't pass a reply through the interceptors
            if(opInfo != null && opInfo.isOneWay())
            {
                // set i to 0 so that the loop does not execute and thus outbound on the interceptors is not called
                i = 0;
            }
            
            // Second iteration through the interceptors allows them to alter the reply.
            while(--i >= 0 && reply != null )
            {
                reply = interceptors[i].outbound(requestMsg, reply);
            }
        }
        catch(Exception error)
        {
            // onError reaches only interceptors below index i. If inbound or outbound threw at
            // index k, interceptors 0 to k-1 are notified and k is not. If the next stage threw,
            // every interceptor whose inbound ran is notified.
            reply = nextStageProcessor.handleError(message, reply, error);
            if(interceptors.length > 0)
            {
	            while(--i >= 0)
	            {
	                try
	                {
	                    // Each notification is isolated, so one failing interceptor neither stops
	                    // the rest nor changes the reply.
	                    interceptors[i].onError(message, reply, error);
	                }
	                catch(Exception ex)
	                {
	                    logger.error(resources.msg("msgcontroller.error.onerror.interceptor", ex.getMessage()), ex);
	                }
	            }
            }
        }
        return reply;
    }

    public CCMessage handleError(CCMessage request, CCMessage response, Exception exception)
    {
        return nextStageProcessor.handleError(request, response, exception);
    }
    static Class messageControllerClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
