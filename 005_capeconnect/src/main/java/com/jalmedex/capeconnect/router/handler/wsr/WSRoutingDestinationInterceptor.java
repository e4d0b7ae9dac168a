package com.jalmedex.capeconnect.router.handler.wsr;

import com.jalmedex.capeconnect.router.RouterException;
import com.jalmedex.capeconnect.router.config.DestinationConfig;
import com.jalmedex.capeconnect.router.destination.DestinationInterceptor;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This destination interceptor will update the WS-Routing path
 * with the send endpoint just before dispatch
 */
public class WSRoutingDestinationInterceptor implements DestinationInterceptor{
    
    private static final Logger logger = LogControl.getLogger(WSRoutingDestinationInterceptor.class);
    private static final I18NHelper resources = I18NHelper.getInstance(WSRoutingDestinationInterceptor.class);

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.router.destination.DestinationInterceptor#getName()
     */
    public String getName() {
        // Also used as the prefix of the debug message in processInbound.
        return "WS-Routing Destination Interceptor";
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.router.destination.DestinationInterceptor#processInbound(javax.xml.rpc.handler.soap.SOAPMessageContext, com.jalmedex.capeconnect.router.config.DestinationConfig)
     */
    public SOAPMessageContext processInbound(SOAPMessageContext request,
                DestinationConfig config) throws RouterException {
        try {            
            // Reads the path stored under WSR_PATH_PROP. A value of another type fails the cast
            // and is reported as a RouterException.
            Path_t path =
                (Path_t)(request.getProperty("WSR_PATH_PROP"));
            
            // Without a path the request is returned unchanged. Otherwise "_r_u_" is overwritten
            // with the path's action, and the path gains the endpoint found under
            // "DEST_FORMATTED_EP".
            if (path == null) {
                //no WS-R routing specified
                return request;
            }

            // now set the real action on the context overriding the endpoint
            // originally set by the client
            request.setProperty("_r_u_",
                path.getAction());
            
            // sets the forwarding end here to be what this destination
            // interceptor interceptor sends to
            String forwardingEp = (String)request.getProperty("DEST_FORMATTED_EP");
            
            //add the forwarding endpoint
            path = WSRoutingPathHelper.setForwardingEndpoint(path, forwardingEp);
            
            if (logger.isDebugEnabled()){
                logger.info(getName()+" has updated path header to: "
                        + WSRoutingPathHelper.getPathAsString(path));
            }
            
            // The context returned by setPath, carrying the updated path, is what goes on to the
            // destination.
            return WSRoutingPathHelper.setPath(request, path);
        } catch (Exception e) {
            // Every failure is wrapped in a RouterException whose message names the destination's
            // configured endpoint.
            throw new RouterException(resources.msg("wsr.fault.dest.interceptor", config.getEndpoint()) , e);
        }
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.router.destination.DestinationInterceptor#processOutbound(javax.xml.rpc.handler.soap.SOAPMessageContext, com.jalmedex.capeconnect.router.config.DestinationConfig)
     */
    public SOAPMessageContext processOutbound(SOAPMessageContext response,
            DestinationConfig config) throws RouterException {
        //For WS-R nothing to do here
        return response;
    }
    
}
