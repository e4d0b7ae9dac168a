package com.jalmedex.capeconnect.bpel.application;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.Invoker;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.impl.InvokerImpl;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelService;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

/**
 * The BpelInvoker routes WSCallRequests to the BPEL Service within the Capeconnect server.
 */
public class BpelInvoker implements Invoker {
	/**
	 * Stored reference to the logger.
	 */
	private static final Logger logger = LogControl.getLogger(BpelInvoker.class);

    /**
     * Cached acess to resource bundle.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(BpelInvoker.class);
    
    /**
     * Every target request names BpelService, so the delegate invoker calls its perform method.
     */
    private static final String BPEL_INTERFACE = BpelService.class.getName();

    /**
     * Describes BpelService.perform(WSCallRequest), with one argument at input index 0.
     */
    private static final MethodInfo METHOD_INFO;
    
    /**
     * The invoker to delegate work too.
     */
    private Invoker invoker = new InvokerImpl();

    /**
     * The application context.
     */
    private ServerApplicationContext appContext;

    static {
        // Built once when the class loads and shared by every invoker instance.
        MetaDataFactory factory = MetaDataFactory.newInstance();
        
        // Only the Java type and the input index are filled in; the other argument details stay
        // null.
        ArgumentInfo parameter = factory.createArgumentInfo(null, null, null, null);
        parameter.setJavaType(WSCallRequest.class);
        parameter.setInputIndex(0);

        METHOD_INFO = factory.createMethodInfo("perform", new MethodArg [] {parameter});
    };
    
    /**
     * Default constructor.
     */
    public BpelInvoker()
    {
        // do nothing
    }
    
	/**
	 * Initialize the BPEL invoker before it starts performing invocations. It is passed the context
	 * of the application that it will perform work for.
     */
    public void init(ServerApplicationContext appCtx) throws ApplicationInitException {
    	// The delegate is initialised first, so if it throws, appContext remains unset.
    	invoker.init(appCtx);
    	appContext = appCtx;
    }
    
	/**
	 * Invoke the given BPEL process
	 * @param call
	 * @return WSCallResponse
	 * @throws TargetException
	 */
	public WSCallResponse invoke(WSCallRequest call) throws TargetException {

        // create the target request
        WSCallRequest targetRequest = createRequest(call);

        // call the BPEL process to invoke
        WSCallResponse response = invoker.invoke(targetRequest);

        try
        {
            Throwable t = response.getThrowable();

            // On success the wrapper response holds the process's own WSCallResponse as parameter
            // 0, and that is returned in place of the wrapper.
            if (null == t)
            {
                // retrieve the response from the invoked process
                response = (WSCallResponse) response.getParameter(0);
            }
            else
            {
                // unwrap any BPEL process exception
                if (t instanceof BpelException && null != t.getCause())
                {
                    // The BpelException wrapper is removed so callers see the underlying cause; an
                    // exception without a cause reaches the caller itself.
                    t = ((BpelException) t).getCause();
                }

                // create the processed response with caught exception
                response = call.createResponse();
                // The fault response is built from the caller's request, not from the wrapper.
                response.setThrowable(t);
            }

            return response;
        }
        catch (WSCallException e)
        {
            // Reached when parameter 0 cannot be read from the wrapper response.
            throw new TargetException(resources.msg("cannot.get.response.parameter"), e);
        }
	}
	
    /**
     * The BPEL service instances are held by the delegate invoker.
     */
    public int getTargetInstanceCount() {
        return this.invoker.getTargetInstanceCount();
    }

    /**
     * Dispose of the invoker from the application server.
     */
    public void dispose() {
        // Only the delegate is disposed; appContext is left as it was.
        this.invoker.dispose();
    }
    
    /**
     * Create the target request from the absRequest.
     * 
     * @param absRequest abstract Wsca request to use as the parameter to the perform method.
     * @return The newly created request with copied parameter and context.
     * @throws TargetException
     */
    private WSCallRequest createRequest(WSCallRequest absRequest) throws TargetException {
        
        //extract application name
        String appName = appContext.getApplicationName();

        //create request
        WSCallRequest request = new WSCallRequestImpl(appName, false, absRequest.getCallContext(), BPEL_INTERFACE, METHOD_INFO);
        
        // The caller's request becomes the single perform argument and keeps the same call
        // context.
        try {
            //set parameter
            request.addParameter(absRequest);
        }
        catch (WSCallException e) {
            throw new TargetException(resources.msg("cannot.add.request.parameter"), e);
        }
        
        return request;
    }
}
