package com.jalmedex.capeconnect.router.handler.wsr;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.capeconnect.router.RouterException;
import com.jalmedex.capeconnect.router.handler.RoutingHandlerHelper;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * This class provides the WS-Routing functionality used when
 * forwarding messages through the route table.
 */
public class WSRoutingAlgorithm {
    
    private static final Logger logger = LogControl.getLogger(WSRoutingAlgorithm.class);
    private static final I18NHelper resources = I18NHelper.getInstance(WSRoutingAlgorithm.class);

    /** the route manager used by the handler */
    private RouteManager routeManager;

    /** the router endpoints of the router using this algorithm */
    private String[] routerURLs;

    /**
     * Constructor for subclasses to call
     * 
     * @param routerURLs
     * @param routeManager
     * @throws RouterConfigurationException
     */
    public WSRoutingAlgorithm(String[] routerURLs,
                                      RouteManager routeManager)
    throws RouterConfigurationException {
        // Each construction registers one more destination interceptor with routeManager, which
        // therefore must not be null here.
        this.routerURLs = routerURLs;
        this.routeManager = routeManager;
        
        //now register the destination interceptor for WS-R
        routeManager.addDestinationInterceptor(new WSRoutingDestinationInterceptor());
    }

    /**
     * Leaves routerURLs and routeManager null, and processSoapMessage needs both set.
     */
    public WSRoutingAlgorithm() {    
    }
   
    /**
     * Process the WS-R specific path information in the soap 
     * context. This leads to processing of all the wsr header routing information.
     * 
     * Once this is done the state is stored in the wsr specific properties 
     * of the SoapMessageContext (see docs for WSRoutingPathHelper for more details on those
     * properties)
     * 
     * @param soapContext
     * @return The processed soap message. 
     * 
     * @throws WSRoutingException
     */
    public SOAPMessageContext processSoapMessage(SOAPMessageContext soapContext) 
    throws WSRoutingException{
        Path_t path = (Path_t)soapContext.getProperty("WSR_PATH_PROP");
        String endpoint = null;
        try {
            if (logger.isDebugEnabled()){
                logger.debug("processing WS-Routing header:\n"+path);
            }
            //First, perform some simple validation
            boolean hasFault = soapContext.getMessage().getSOAPPart().getEnvelope().getBody().hasFault();
            // Validation sees the path as received, before this router's intermediary entry is
            // added.
            WSRoutingPathHelper.validatePath(path, hasFault);
                        
            //Second, get the path and update it with the intermediary header 
            path = WSRoutingPathHelper.processIntermediaryHeader(routerURLs, path);
            
            if(logger.isDebugEnabled()){
                logger.debug("processed WS-Routing header is:\n" + path);
            }
                        
            //Third, check to see whether we can process this message
            endpoint = WSRoutingPathHelper.getForwardingEndpoint(path);
            
            String localRouteName = null;
            //find out if an endpoint is supported by this router
            try {
                // Any endpoint that does not start with one of routerURLs is reported as
                // Endpoint_Not_Supported (712).
                localRouteName = getRouteTableRouteName(endpoint, soapContext);
            } catch (RouterException e) {
                throw new WSRoutingException(WSRoutingException.Endpoint_Not_Supported,
                		endpoint+", non route table endpoints will be supported soon");
            }
            if (logger.isDebugEnabled()){
                logger.debug("forwarding via route table routename:"+localRouteName);
            }
            SoapMessageProcessor processor = this.routeManager.getRoute(localRouteName);

            if (processor == null){
                throw new WSRoutingException(WSRoutingException.Endpoint_Not_Found,
                        resources.msg("wsr.fault.bad.localroute", endpoint, localRouteName));

            }
            
            //we can process this.... forward the request
            WSRoutingPathHelper.setPath(soapContext, path);
            
            //Process the message
            SOAPMessageContext soapReplyContext = processor.processSoapCall(soapContext);            

            //Process the reply soap context, do we need to loop around... 
            boolean handlingComplete = processReplySOAPContext(soapReplyContext, path.getId());

            // Handling stops unless the reply carries a WS-R path with the request's ID and no
            // fault. In that case the reply itself is routed again by recursion, once per hop,
            // until it stops qualifying.
            if (handlingComplete){
                return soapReplyContext;
            } else {
                if (logger.isDebugEnabled()){
                    logger.debug("continuing WS-R handling of message ID:"+path.getId());
                }
                return processSoapMessage(soapReplyContext);
            }

        } catch (WSRoutingException wsre){
            // Rethrown as is so that codes set earlier, including ones from deeper recursive
            // calls, are not replaced by the generic codes below.
            throw wsre;
        } catch (RouterConfigurationException e) {
            // Configuration errors map to Endpoint_Not_Found (710), and any other exception maps
            // to WS_Routing_Fault (800).
            throw new WSRoutingException(WSRoutingException.Endpoint_Not_Found,
                    e.getMessage(), e);
        } catch (Exception e){
            throw new WSRoutingException(WSRoutingException.WS_Routing_Fault,
                    e.getMessage(), e);
        }
    }

    /**
     * The first router URL that is a prefix of the endpoint, ending at a path boundary, wins, so list
     * order matters when URLs share prefixes. Example: URL "R" and endpoint "R/orders/x" give extra path "/orders/x" and
     * route "orders", and the extra path is also stored as "_p_i_" on the context.
     */
    private String getRouteTableRouteName(String endpoint, SOAPMessageContext soapContext) throws RouterException {
        String routeName=null;
        for (int i=0; i < routerURLs.length; i++){
            if (endpoint.startsWith(routerURLs[i])
                    && (endpoint.length() == routerURLs[i].length()
                        || routerURLs[i].endsWith("/")
                        || endpoint.startsWith("/", routerURLs[i].length()))){
                //it is
                String extraPathInfo = endpoint.substring(routerURLs[i].length());
                //now get the route name
                routeName = RoutingHandlerHelper.getRouteNameFromExtraPathInfoString(extraPathInfo);
                //now set the extra path info in context
                soapContext.setProperty("_p_i_", extraPathInfo);
                return routeName;
            }
        }
        throw new RouterException(resources.msg("wsr.warn.not.routetable.route"));
    }


    /**
     * Returns true when handling is complete: no WS-R header in the reply, a SOAP fault, a fault
     * in the path, or a path ID differing from the request's.
     */
    private boolean processReplySOAPContext(SOAPMessageContext reply, String requestPathID)
    throws SOAPException, WSRoutingException{        
        //examine to see whether we can now stop processing the message
        Path_t replyPath = null;
        //first quikly check to see if there is a header
        replyPath = WSRoutingPathHelper.getPath(reply);
        if (replyPath == null){
            //no WS-R header in the reply
            return true;
        }
        if (logger.isDebugEnabled()){
            logger.debug("reply WS-Routing header is:\n" + replyPath.toString());
        }
        //check for a fault
        boolean soapFault =
            reply.getMessage().getSOAPPart().getEnvelope().getBody().hasFault();
        boolean replyPathFault = replyPath.getFault() != null;
        
        if(soapFault || replyPathFault || !replyPath.getId().equals(requestPathID)){
            //then just return the context unmodified
            return true;   
        } else {
            //continue routing with the reply path
            reply.setProperty("WSR_PATH_PROP", replyPath);
            // The reply path is stored under WSR_PATH_PROP so the next processSoapMessage pass
            // reads it at its start.
            return false;
        }
    }
    
}
