package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Implementation of the interface to the process filter.
 */
public class BpelService implements ServiceLifecycle {

	/**
	 * Stored reference to the logger.
	 */
	private static final Logger logger = LogControl.getLogger(BpelService.class);

	/**
	 * Stored reference to the resources.
	 */
	private static final I18NHelper resources = I18NHelper.getInstance(BpelService.class);

	/**
	 * Stored reference to the type mapping registry.
	 */
	private TypeMappingRegistry typeMappings;

	/**
	 * The BPEL process served by this service.
	 */
	private BpelProcess process;
	
	/**
	 * Look up the BPEL process from the init parameters of the application context.
	 * 
	 * @see javax.xml.rpc.server.ServiceLifecycle#init(java.lang.Object)
	 */
	public void init(Object context) throws ServiceException 
	{
        // look up init parameters
        ServerApplicationContext ctx = (ServerApplicationContext) context;
        // The cast above assumes a ServerApplicationContext; any other context object fails with a
        // ClassCastException before this check.
        Map params = ctx.getInitParams();
        if (null == params)
        {
            throw new ServiceException(resources.msg("cannot.find.init.params"));
        }

        // get BPEL process
        this.process = (BpelProcess) params.get("bpel.process");
        // BpelInitializer stores "bpel.process" only after a process was created, so a missing
        // entry means loading failed and the application was left disabled.
        if (null == this.process)
        {
            throw new ServiceException(resources.msg("cannot.find.process"));
        }
	}
	
	/**
	 * Destroy the service.
	 * @see javax.xml.rpc.server.ServiceLifecycle#destroy()
	 */
	public void destroy() 
	{
	    // perform fails with a NullPointerException after this until init runs again.
	    this.process = null;
	}

	/**
	 * Invoke the perform method on the BPEL process.
	 * 
	 * @param request The request to perform.
	 * @return The response of the process.
	 */
	public WSCallResponse perform(WSCallRequest request) throws Exception
	{
	    // init must have completed, because process is null before init and after destroy.
	    return this.process.perform(request);
	}
}
