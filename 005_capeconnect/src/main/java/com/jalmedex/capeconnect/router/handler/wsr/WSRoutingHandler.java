/*
 * Routes SOAP messages that carry a WS-Routing path header, and turns routing failures into SOAP
 * faults. canHandleMessage reads the path once and caches it in the context under
 * WSROUTING_PATH_PROP, so processSoapCall can reuse it before handing the message to
 * WSRoutingAlgorithm. Every error ends in encodeWSRError, which builds a fault and, when the
 * request had a path, attaches a return path carrying the fault details.
 */
package com.jalmedex.capeconnect.router.handler.wsr;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.router.handler.AbstractRoutingHandler;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

public class WSRoutingHandler extends AbstractRoutingHandler {

    private static final Logger logger = LogControl.getLogger(WSRoutingHandler.class);
    /**
     * Built by init from the inherited routerURLs and routeManager; it stays null after the
     * no-argument constructor until init is called.
     */
    private WSRoutingAlgorithm wsRoutingAlgorithm;
    
    public WSRoutingHandler() {
        super();
    }
    
    /**
     * Creates a new WSRoutingHandler.
     * @param ctx
     * @param mgr
     * @param decoder
     * @throws Exception
     */
    public WSRoutingHandler(ApplicationContext ctx, RouteManager mgr, SoapDecoderEncoder decoder)
            throws Exception { 
        super(ctx, mgr, decoder);
        // Runs after super, so the algorithm uses whatever routerURLs and routeManager the
        // superclass constructor leaves in place.
        init();
    }
    
    public void init() throws Exception {
        wsRoutingAlgorithm = new WSRoutingAlgorithm(routerURLs, routeManager);
    }

    /**
     * Get the value of routerURLs.
     * @return value of routerURLs.
     */
    public String[] getRouterURLs() {
        return routerURLs;
    }

    public boolean canHandleMessage(SOAPMessageContext context) { 
        try {
            // getPath yields null only when the message or its header is missing. A header without
            // a path element throws instead, which lands in the catch and also answers false.
            Path_t path = WSRoutingPathHelper.getPath(context);    
            if (path == null) { 
                return false;
            }
            context.setProperty(WSRoutingPathHelper.WSROUTING_PATH_PROP, path);
            return true;
        } catch (Exception e) { 
            if (logger.isDebugEnabled()) { 
                logger.debug("handler unnable to route message", e);
            }    
            return false;
        }
    }
    
    public SOAPMessageContext processSoapCall(SOAPMessageContext context) throws SOAPException {
        try {
            Path_t path = (Path_t) context.getProperty(
                    WSRoutingPathHelper.WSROUTING_PATH_PROP);
            // A null property means canHandleMessage did not store a path on this context, so the
            // header is parsed here.
            if (path == null) { 
                path = WSRoutingPathHelper.getPath(context);
                context.setProperty(WSRoutingPathHelper.WSROUTING_PATH_PROP, path);
            }
            if (path == null) { 
                if (logger.isDebugEnabled()) {
                    logger.error("Missing WS-Routing Header creating fault");
                }
                // This branch covers a message with no header at all, and it skips the return-path
                // step. A header that lacks a path element throws the same code 701 from getPath.
                WSRoutingException wsre = new WSRoutingException(701L);
                return encodeError(context, wsre);
            }
            if (logger.isDebugEnabled()) {
                logger.info("WS-Routing Header encounterd\n" + WSRoutingPathHelper.getPathAsString(path)); 
                
            }
            return wsRoutingAlgorithm.processSoapMessage(context);
        } catch (WSRoutingException wsre) {
            logger.error("error routing WS-R message :" + wsre);
            if (logger.isDebugEnabled()) {
                logger.debug("error routing WS-R message", wsre);
            }    
            return encodeWSRError(context, wsre);
        } catch (Exception e) { 
            logger.error("error routing message", e);
            // Non-routing failures are wrapped as code 800, keeping the original message and
            // cause, so they still produce a WS-Routing fault.
            return encodeWSRError(context, new WSRoutingException(800L, e.getMessage(), e));
        }        
    }
    
    private SOAPMessageContext encodeWSRError(SOAPMessageContext context, WSRoutingException error) {
        SOAPMessageContext errorContext = null;
        Path_t path;
        try {
            // Reads the path again from the message. A broken header leaves path null, and the
            // fault is then sent without a return path.
            path = WSRoutingPathHelper.getPath(context);
        } catch (Exception e) {
            // if we fail here, there's a good chance there is no wsr:path
            path = null; 
        }
        try {
            errorContext = encodeError(context, error);
            if (path != null) {
                try {
                    // createReturnPath throws code 751 when the request has no rev vias; the catch
                    // below logs it and keeps the plain fault. routerURLs[0] becomes the from
                    // value.
                    path = WSRoutingPathHelper.createReturnPath(path, path.getAction(), routerURLs[0]);
                    path = WSRoutingPathHelper.addFaultToPath(path, error);
                    WSRoutingPathHelper.setPath(errorContext, path);
                } catch (WSRoutingException e) { 
                    if (logger.isDebugEnabled()) { 
                        logger.info("unable to insert WSR fault header into SOAP Fault message. cause: " + e);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("error encoding WSR exception into SOAP Message Context", e);
            // A failure in encodeError itself yields null, and that null is what processSoapCall
            // returns.
            errorContext = null;
        } 
        return errorContext; 
    }
}
