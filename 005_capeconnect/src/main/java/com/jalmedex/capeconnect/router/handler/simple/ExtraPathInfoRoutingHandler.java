package com.jalmedex.capeconnect.router.handler.simple;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.router.RouterException;
import com.jalmedex.capeconnect.router.handler.AbstractRoutingHandler;
import com.jalmedex.capeconnect.router.handler.RoutingHandlerHelper;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapMessageProcessor;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * This class is responsible for using URL pathinfo
 * to determine routing of a particular message.
 */
public class ExtraPathInfoRoutingHandler extends AbstractRoutingHandler{

    private static final Logger logger = LogControl.getLogger(ExtraPathInfoRoutingHandler.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ExtraPathInfoRoutingHandler.class);
    
    /** private internal property to place the route name in */
    static final private String EXTRA_PATH_ROUTE_NAME_PROP = "EP_ROUTE_PROP";    
    /**
     * Required default constructor 
     */
    public ExtraPathInfoRoutingHandler() {        
    }

    /**
     * Required constructor 
     * @param appContext
     * @param routeManager
     * @param soapDecoderEncoder
     */
    public ExtraPathInfoRoutingHandler(ApplicationContext appContext,
                                  RouteManager routeManager,
                                  SoapDecoderEncoder soapDecoderEncoder) throws Exception{
        // init runs after super has stored the collaborators, so an overriding init can already
        // use appContext, routeManager and soapDecoderEncoder.
        super(appContext, routeManager, soapDecoderEncoder);
        init();
    }
    
    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.router.handler.RoutingHandler#init()
     */
    public void init() throws Exception{
        //nothing to do
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.router.handler.RoutingHandler#canHandleMessage(javax.xml.rpc.handler.soap.SOAPMessageContext)
     */
    public boolean canHandleMessage(SOAPMessageContext soapContext) {
        try{
            // Any exception during lookup means "cannot handle" rather than an error, and it is
            // only logged at debug level.
            String routeName = getRouteNameFromExtraPathInfo(soapContext);
            if (routeName == null){
                return false;
            }
            //store the route name in the soap context property
            soapContext.setProperty(EXTRA_PATH_ROUTE_NAME_PROP, routeName);
            //this handler can deal with the message
            return true;            
        } catch (Exception e){
            if (logger.isDebugEnabled()){
                logger.debug("handler unnable to route message",e );
            }
            return false;
        }
    }

    /**
     * Process the soap call based on the pathInfo of the 
     * soap message contect.
     * 
     * 
     * @param SOAPMessageContext
     * @return SOAPMessageContext
     * @throws SOAPException
     */
    public SOAPMessageContext processSoapCall(SOAPMessageContext soapContext)throws SOAPException {
        try {
            String routeName; 
            // Falls back to parsing "_p_i_" when canHandleMessage did not store a name on this
            // context first.
            if (soapContext.getProperty(EXTRA_PATH_ROUTE_NAME_PROP) != null) {
                routeName = (String)soapContext.getProperty(EXTRA_PATH_ROUTE_NAME_PROP);
            } else {
                //route name not stored by canHandleMessage, read it from the path info
                routeName = getRouteNameFromExtraPathInfo(soapContext);                
            }
            
            if (routeName == null){
                throw new RouterException(resources.msg("no.route.in.extra.path.info"));
            }        
            
            if(logger.isDebugEnabled()){
                logger.info("looking up route name:"+routeName);
            }
            // routeManager must be set here. A name with no registered route is reported as a
            // RouterException rather than returned as null.
            SoapMessageProcessor processor = this.routeManager.getRoute(routeName);

            if (processor == null){
                throw new RouterException(resources.msg("no.named.route.found", routeName));
            }
            //now execute the processor
            return processor.processSoapCall(soapContext);
            
        } catch (SOAPException se) {
            // SOAPExceptions, including those from the route's processor, propagate unchanged;
            // anything else, such as the RouterExceptions above, is wrapped in SOAPExceptionImpl
            // with the same message.
            throw se;
        }
        catch (Exception e){
            logger.error("error processing soap call:"+e.getMessage());
            throw new SOAPExceptionImpl(e.getMessage(), e);
        }                            
    }
    
    /**
     * This method extracts routeName in the url pathinfo String
     * 
     */
    private String getRouteNameFromExtraPathInfo(SOAPMessageContext soapContext){
        //get the extra path information
        String extraPathInfo = (String)soapContext.getProperty("_p_i_");
        return RoutingHandlerHelper.getRouteNameFromExtraPathInfoString(extraPathInfo);
    }
    
}
