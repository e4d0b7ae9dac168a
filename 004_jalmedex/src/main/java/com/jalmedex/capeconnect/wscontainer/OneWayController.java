package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvoker;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvokerFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * Call processor that hands one-way operations to an asynchronous call invoker, which runs them
 * through a separate {@link CallProcessorController} wrapping the next processor. All other calls
 * are passed straight on to the next processor.
 */
public class OneWayController implements WSCallProcessor 
{
    /** name of the boolean property used in the application descriptor init params to specify whether one-way work 
     * needs to be processed asynchronously */
    public static final String PROCESS_ONE_WAYS_ASYNCH_PROPERTY = "processOneWaysAsynchronously";
    
    private static final Logger logger = LogControl.getLogger(OneWayController.class);    
    private static final I18NHelper resources = I18NHelper.getInstance(OneWayController.class);
    /**
     * The factory must implement AsynchCallInvokerFactory. A ClassCastException from the cast
     * below is not caught and propagates unwrapped.
     */
    private static final String ASYNCH_CALL_INVOKER_FACTORY_CLASS_NAME = "com.jalmedex.capeconnect.wscall.asynch.impl.AsynchCallInvokerFactoryImpl";    
    
    private WSCallProcessor nextProcessor;
    private WSCallProcessor asynchOneWayProcessor;    
    private AsynchCallInvoker asynchInvoker;

    /**
     * Creates an instance of {@link OneWayController}
     * 
     * @param appContext the current app context
     * @param aNextProcessor next processor on the server callchain which will be delegated to without a wrapping 
     *                       calling context in case the operation is invoked synchronously 
     * @throws WSContainerException if unable to create the asynch invokers
     */
    public OneWayController(ServerApplicationContext appContext, WSCallProcessor aNextProcessor) throws WSContainerException
    {
        // first update the next processor object
        nextProcessor = aNextProcessor;
                        
        // next set up asynchronous call invoker
		try {
			// Each of the three reflective failures is rethrown as WSContainerException naming the
			// application and keeping the cause.
			Class factoryClass = Class.forName(ASYNCH_CALL_INVOKER_FACTORY_CLASS_NAME);
			AsynchCallInvokerFactory factory = (AsynchCallInvokerFactory)factoryClass.newInstance();
			asynchInvoker = factory.getAsynchCallInvoker();				
		} 
		catch (ClassNotFoundException clsNotFoundExc) 
		{	    
		    throw new WSContainerException(resources.msg("onewaycontroller.error.invoker_factory", 
		        appContext.getApplicationName(), clsNotFoundExc.getLocalizedMessage()), clsNotFoundExc);
		}
		catch (InstantiationException instExc) 
		{   
            throw new WSContainerException(resources.msg("onewaycontroller.error.invoker_factory", 
		        appContext.getApplicationName(), instExc.getLocalizedMessage()), instExc);	      
		}
		catch (IllegalAccessException illAccessExc) 
		{
            throw new WSContainerException(resources.msg("onewaycontroller.error.invoker_factory", 
		        appContext.getApplicationName(), illAccessExc.getLocalizedMessage()), illAccessExc);	       
		}
		
		// now update the next processor to be used in-case of asynch one-ways
		WSCallProcessor[] processorArray = new WSCallProcessor[1];
		// One-way calls reach the same next processor, but through a single-element
		// CallProcessorController chain rather than directly.
		processorArray[0] = nextProcessor;
		asynchOneWayProcessor = new CallProcessorController(appContext, processorArray);
    }
    
    /** Delegates to the nextProcessor via a asynch invoker in case the operation needs to be invoked asynchronously;
     * otherwise delegate to the nextProcessor directly */
    public WSCall processCall(WSCall call) throws Exception
    {
        WSCall retCall = null;
        CallContext callContext = call.getCallContext();
        OperationInfo opInfo = (OperationInfo)callContext.getProperty("_op_");

        // Only calls whose "_op_" metadata marks them one-way go asynchronous. Calls without
        // metadata take the blocking path.
        if(opInfo != null && opInfo.isOneWay())
        {
            if(logger.isDebugEnabled())
            {
                logger.debug(resources.msg("onewaycontroller.debug.processing", callContext.getAppName(), opInfo.getMethodInfo().getMethodSignature()));
            }
            // The processor for the asynchronous run is stored under "_c_p" in a duplicated
            // context, and that context replaces the call's own.
            CallContext duplicateContext = CallContextFactory.duplicateCallContext(callContext);
            duplicateContext.setProperty("_c_p", asynchOneWayProcessor);
            call.setCallContext(duplicateContext);
            // The call must be a WSCallRequest or this cast throws. The caller gets null because
            // no reply is produced for a one-way call.
            asynchInvoker.invoke((WSCallRequest)call);
            return null;
        }
        if(logger.isDebugEnabled())
        {
            // Prints "null" for the signature when the operation metadata is absent.
            logger.debug("blocking call for " + callContext.getAppName() + ", " + (opInfo != null ? opInfo.getMethodInfo().getMethodSignature() : null));
        }        
        retCall = nextProcessor.processCall(call);
        
        return retCall;
    }

    /** 
     * Returns true if the processOneWaysAsynch logic is kicked in for the given application context; otherwise returns false.
     * 
     * @param appContext the current app context object
     * @return true if one-way ops are processed asynchronously; false otherwise
     */
    public static boolean isOneWayControllerRequired(ServerApplicationContext appContext)
    {
        Map initParams = appContext.getApplicationDescr().getInitParams();
        // The value must be a String or this cast throws.
        String processOneWaysAsynchProperty = (String)initParams.get(PROCESS_ONE_WAYS_ASYNCH_PROPERTY);
        boolean isRequired = false;
        if(processOneWaysAsynchProperty != null)
        {
            // Only "true", in any letter case, enables the controller; an absent or any other
            // value leaves it off.
            isRequired = Boolean.valueOf(processOneWaysAsynchProperty).booleanValue();
        }
        if(logger.isDebugEnabled())
        {
            logger.debug("OneWayController is required in call chain for app " + appContext.getApplicationName() + "=" + isRequired);
        }
        return isRequired;
    }
}
