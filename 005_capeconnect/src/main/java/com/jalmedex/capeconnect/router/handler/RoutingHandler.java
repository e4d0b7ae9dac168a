package com.jalmedex.capeconnect.router.handler;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 *	Models the contract for a handler that makes routing decisions for soap messages
 */
public interface RoutingHandler extends SoapMessageProcessor{
    
    /**
     * 
     * @return Returns the routeManager.
     */
    public RouteManager getRouteManager();
    
	/**
	 * Insert the application context property for
	 * this router
	 *
	 * @param appContext
	 */
	public void setApplicationContext(ApplicationContext appContext);
    
	/**
	 * 
	 * @return the application context
	 */
	public ApplicationContext getApplicationContext();
	
	/**
	 * RouteManager must be injected into this router 
	 *  
	 * @param manager
	 */
    public void setRouteManager(RouteManager manager);
        
    /**
     * Set the router urls for this router.
     *  
     * @param endpoints
     */
    public void setRouterURLs(String[] endpoints);
        
    /**
     * @return SoapDecodeEncoder
     */
    public SoapDecoderEncoder getSoapDecoderEncoder();
    
    /**
     * @param decoderEncoder
     */
    public void setSoapDecoderEncoder(SoapDecoderEncoder decoderEncoder);
	
    /**
     * Overridable init so as to ensure implementors can configure early and correctly
     */
    public void init()throws Exception ;
    
    /**
     * Determines whether this handler can route the message
     *
     * @param SOAPMessageContext
     * @return boolean
     */
    public boolean canHandleMessage(SOAPMessageContext soapContext);
}
