package com.jalmedex.capeconnect.router.handler;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.router.route.RouteManager;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * Abstract base of routing handler implementations. Provides methods to access
 * the route manager and application context.
 * 
 * A handler is responsible for making routing descisions and efectively
 * making the connection to the route once that route is found.
 */
abstract public class AbstractRoutingHandler implements RoutingHandler{

    /** the route manager used by this handler */
    protected RouteManager routeManager;
    
    /** application context associated with this handler where shared data is kept */
    protected ApplicationContext appContext;
    
    /** helper class that can decode to and encode from a SOAPMessageContext */
    protected SoapDecoderEncoder soapDecoderEncoder;
    
    /** the endpoints associated with this router */
    protected String[] routerURLs;
    
    /**
     * Overridable default constructor,
     */
    public AbstractRoutingHandler(){
    }
    
    /**
     * Constructor for subclasses to call
     * 
     * @param appContext
     * @param routeManager
     * @param soapDecoderEncoder
     */
    public AbstractRoutingHandler(ApplicationContext appContext,
                                 RouteManager routeManager,
                                 SoapDecoderEncoder soapDecoderEncoder){
        // Fields are stored as given with no null checks; a null soapDecoderEncoder surfaces only
        // when encodeError runs, and a null routeManager only when a subclass routes.
        this.appContext = appContext;
        this.routeManager = routeManager;
        this.soapDecoderEncoder = soapDecoderEncoder;
    }
    
   /**
    * Insert the application context property for
    * this router
    *
    * @param appContext
    */
    public void setApplicationContext(ApplicationContext appContext){
        this.appContext = appContext;
    }
    
    public ApplicationContext getApplicationContext() {
    	return appContext;
    }
    
    /**
     * 
     * @return Returns the routeManager.
     */
    public RouteManager getRouteManager() {
        return routeManager;
    }
    /**
     * The RouteManager associated with this router.
     * 
     * @param manager
     */
    public void setRouteManager(RouteManager manager) {
        this.routeManager = manager;
    }
    
    /**
     * @param endpoints
     */
    public void setRouterURLs(String[] endpoints){
        // Keeps the caller's array itself, so later changes to that array are seen by this
        // handler.
        this.routerURLs = endpoints;
    }
    
    /**
     * Returns the soap decoder/encoder instance.
     * 
     * @return
     */
    public SoapDecoderEncoder getSoapDecoderEncoder(){
        return soapDecoderEncoder;
    }

    /**
     * Sets the soap decoder/encoder instance
     * 
     * @param decoderEncoder
     */
    public void setSoapDecoderEncoder(SoapDecoderEncoder decoderEncoder){
        this.soapDecoderEncoder = decoderEncoder;
    }
    /**
     * Overridable init so as to take care of variables such 
     * as defaults. If SOAP headers need to be read, do it first.
     * The init may thow an exception to indicate it could not
     * complete correctly, in which case it is not used.
     */
    abstract public void init()throws Exception ;
    
    /**
     * Return true if this route can further process this message on
     * behalf of the soap client. The routing handle is not obliged 
     * to do anything regarding the processing of the message at this
     * stage. This call should be as inexpensive as possible and 
     * it should quikly check to see if the message can be dealt with.
     * 
     * For example, 
     * 1) a simlpe http router would check for the presence of 
     * a specific url path 
     * 2) one that uses WS-R would check for the relevant 
     * headers, etc.
     * 
     * 
     * @param SOAPMessageContext
     * @return boolean
     */
    public boolean canHandleMessage(SOAPMessageContext soapContext){
        // The default accepts every message. Subclasses that route by path or header override this
        // to narrow it, and should keep the check cheap, as the comment above asks.
        return true;
    }

    /**
     * Overridable call taking a context as its parameter and returning
     * a soap message context which is usually a differnt version with
     * the soap envelope changed and possibly additional properties
     * set on it. See the SoapDecoderEncoder for more details about
     * decoding from the soap wire format and into a SoapMessageContext.
     * The processor may modify the context as required
     *   
     * @param SOAPMessageContext
     * @return the resulting soap message context
     * @throws SOAPException
     */
    abstract public SOAPMessageContext processSoapCall(SOAPMessageContext soapContext) throws SOAPException ;
    
    /**
     * Call the encode method of the SOAP decoder, setting all required 
     * properties associated with soap error messages.
     * 
     * @param Exception
     * @return SOAPMessageContext
     */
    public SOAPMessageContext encodeError(SOAPMessageContext requestMsgContext, Exception exception) throws SOAPException{
        // Delegates entirely to the decoder/encoder, so soapDecoderEncoder must have been set by
        // the constructor or setSoapDecoderEncoder before any error is encoded.
        SOAPMessageContext soapErrorMsg = soapDecoderEncoder.errorToSoap(requestMsgContext, exception);
        return soapErrorMsg;
    }
    
    /**
     * Precondition: extraPathInfo is not null, since a null argument fails on equals here;
     * RoutingHandlerHelper returns null for it instead.
     */
    protected String getRouteNameFromExtraPathInfoString(String extraPathInfo){
    	if (extraPathInfo.equals("") || extraPathInfo.equals("/")){
            return null;
        }
        String routeName;
        // The search starts at index 1 to skip the leading slash, and the first character is
        // always dropped, so input is expected to begin with "/". Example: "/orders/a/b" has its
        // second slash at 7, giving route name "orders".
        int secondFowardSlashPos = extraPathInfo.indexOf("/", 1);
        if (secondFowardSlashPos == -1){
        	//it must be the root of this router
        	//i.e. "/localroutename"
        	routeName = extraPathInfo.substring(1);
        } else {
        	//it must contain trailing path(s) for this router
        	//i.e. "/localroutename/some/other/info"
            routeName = extraPathInfo.substring(1, secondFowardSlashPos);
        }
        // A path such as "//x" yields an empty string rather than null, so callers that test only
        // for null treat it as a name.
        return routeName;
    }
}
