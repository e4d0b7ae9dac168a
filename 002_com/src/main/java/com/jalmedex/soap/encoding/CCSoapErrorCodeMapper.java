package com.jalmedex.soap.encoding;

import com.jalmedex.capeconnect.api.exception.CCErrorCode;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for performing a mapping between a
 * CCErrorCode and an object that can uniquly identifies the error. For example,
 * SOAPFaultCode. <p> 
 *
 * Each code that is mapped is prefixed with a SOAP fault code or the
 * CCX namespace. Details are added to the error code by appending a '.[DETAILS]'
 * string. <p>
 *
 * CCSoapErrorCodeMapper.LOCATION will be used as the namespace for the fault
 * code of location dependent errors; it is either the server or the client
 * fault code, never both at once.<p>
 *
 * This error list overides those in CCErrorCodeManager
 * 
 * @see com.jalmedex.capeconnect.api.exception.CCErrorCodeManager
 */

public class CCSoapErrorCodeMapper implements CCErrorCodeMapper{
    private final static String SERVER="SOAP-ENV:Server";
    private final static String CLIENT="SOAP-ENV:Client";
    public static String LOCATION="SOAP-ENV:Server";
    public final static String CCX="CCX:";//new namespace
    public final static String MUSTUNDERSTAND=
    "SOAP-ENV:MustUnderstand";
    public final static String ACTOR=
    "SOAP-ENV:Actor";

    /**
     * This switch is one-way: nothing in this class sets LOCATION back to the server code.
     */
    public static final void setAsClient(){
	if (CCSoapErrorCodeMapper.LOCATION != CCSoapErrorCodeMapper.CLIENT){
	    // The map must be rebuilt after changing LOCATION. Entries built from it were joined when
	    // createMappings last ran, so they would otherwise keep the server prefix.
	    CCSoapErrorCodeMapper.LOCATION = CCSoapErrorCodeMapper.CLIENT;
	    CCSoapErrorCodeMapper.createMappings();
	}//else already set to client
    }//end of method setAsClient()
    
    
    /**
     * This field must be declared above the static block. Static initializers run in text order,
     * so createMappings would otherwise find it still null.
     */
    private static final Map mapping=new HashMap();
    
    static {createMappings();}

    /**
     * This runs after the static block and gives DEFAULT_CODE the same value that createMappings
     * has already set.
     */
    private static String DEFAULT_CODE=LOCATION;
    
    public CCSoapErrorCodeMapper(){}

    /**
     * The map is static, so an entry added through any instance applies to every mapper. A later
     * createMappings call, run by setAsClient, replaces any of its keys but keeps extra keys. A
     * duplicate error code replaces the earlier value.
     */
    public void addMapping(CCErrorCode errorCode, Object msgCode){
        CCSoapErrorCodeMapper.mapping.put(errorCode.getErrorCode(),msgCode);
    }
    
    /**
     * A null error, an unmapped code and a code mapped to null all fall back to DEFAULT_CODE.
     */
    public Object getMappedCode(CCErrorCode e){
        Object result=null;
        if (e!=null)
            result = CCSoapErrorCodeMapper.mapping.get(e.getErrorCode());
        if (result==null)
            result=DEFAULT_CODE;
        return result;
    }
    
    /**
     * This overwrites existing keys rather than clearing the map. Only the GENERAL, IO and
     * MARSHALL entries and DEFAULT_CODE depend on LOCATION. Every other entry is fixed to the
     * client code, the server code or the CCX namespace.
     */
    protected final static void createMappings(){
        //GENERAL
        mapping.put(CCErrorCodeManager.ERROR_GENERAL.getErrorCode(),  
        LOCATION);        
        //CLIENT SIDE - this is dumb coz some clientside could
        //also be a server error - tricky
        mapping.put(CCErrorCodeManager.ERROR_CLIENT.getErrorCode(),CLIENT);
        //SERVER SIDE
         mapping.put(CCErrorCodeManager.ERROR_SERVER.getErrorCode(),SERVER);
        // With the server location this gives "SOAP-ENV:Server.IOError". After setAsClient it
        // gives "SOAP-ENV:Client.IOError".
        mapping.put(CCErrorCodeManager.ERROR_IO.getErrorCode(),
        LOCATION+".IOError");
        // This stays on the client code whatever LOCATION holds. Codes built from CCX look like
        // "CCX:License.Invalid".
        mapping.put(CCErrorCodeManager.ERROR_INVALID_URI.getErrorCode(),
        CLIENT+".InvalidUri");
        //SECURITY
        mapping.put(CCErrorCodeManager.ERROR_LICENSE_INVALID.getErrorCode(),
        CCX+"License.Invalid");
        mapping.put(CCErrorCodeManager.ERROR_LICENSE_EXPIRED.getErrorCode(),
        CCX+"License.Expired");
        mapping.put(CCErrorCodeManager.ERROR_LICENSE_TIMED_OUT.getErrorCode(),
        CCX+"License.TimedOut");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_ACCESS_DENIED.getErrorCode(),
        CCX+"Security.AccessDenied");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_INVALID_PRINCIPAL.getErrorCode(),
        CCX+"Security.InvalidPrincipal");
        mapping.put(CCErrorCodeManager.ERROR_SECURITY_AUTH.getErrorCode(),
        CCX+"Security.AuthError");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_AUTH_FAILED.getErrorCode(),
        CCX+"Security.AuthFailed");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_INVALID_POLICY_FILE.getErrorCode(),
        CCX+"Security.InvalidPolicyFile");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE.getErrorCode(),
        CCX+"Security.UserDataFile");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_OPERATION.getErrorCode(),
        CCX+"Security.OperationError");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_UNKOWN_MESSAGE_DIGEST.getErrorCode(),
        CCX+"Security.UnknownMessageDigest");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_AUTH_PROVIDER.getErrorCode(),
        CCX+"Security.AuthProviderError");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_INVALID_OPERATION.getErrorCode(),
        CCX+"Security.InvalidOperation");
        mapping.put(
        CCErrorCodeManager.ERROR_SECURITY_SESSION_LIMIT.getErrorCode(),
        CCX+"Security.SessionLimit");
	//HEADERS
        mapping.put(
        CCErrorCodeManager.ERROR_HEADER_MUSTUNDERSTAND.getErrorCode(),
        MUSTUNDERSTAND);
        mapping.put(
        CCErrorCodeManager.ERROR_HEADER_ACTOR_WRONGTARGET.getErrorCode(),
        ACTOR);
        mapping.put(
        CCErrorCodeManager.ERROR_HEADER_FORMAT.getErrorCode(),
        SERVER+".HeaderFormat");
        mapping.put(
        CCErrorCodeManager.ERROR_HEADER_INVALID_URL.getErrorCode(),
        CLIENT+".InvalidUrl");
        mapping.put(
        CCErrorCodeManager.ERROR_INVALID_MESSAGE_FORMAT.getErrorCode(),
        CLIENT+".MessageFormat");
        mapping.put(
        CCErrorCodeManager.ERROR_MARSHALL.getErrorCode(),
        LOCATION+".MarshallingError");
        mapping.put(
        CCErrorCodeManager.ERROR_BAD_RESPONSE.getErrorCode(),
        SERVER+".BadResponse");
        mapping.put(
        CCErrorCodeManager.ERROR_BAD_REQUEST.getErrorCode(),
        CLIENT+".BadRequest");
        mapping.put(
        CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT.getErrorCode(),
        SERVER+".InvalidMessageContent");
        mapping.put(
        CCErrorCodeManager.ERROR_CONFIGURATION.getErrorCode(),
        SERVER+".Configuration");
        mapping.put(
        CCErrorCodeManager.ERROR_CONFIG_NO_APPLICATION_ENTRY.getErrorCode(),
        CLIENT+".NoApplicationEntry");
        mapping.put(
        CCErrorCodeManager.ERROR_CORBA_SYSTEM_EXCEPTION.getErrorCode(),
        SERVER+".CorbaSystemException");
        mapping.put(
        CCErrorCodeManager.ERROR_CORBA_USER_EXCEPTION.getErrorCode(),
        SERVER+".CorbaUserException");
        mapping.put(
        CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT.getErrorCode(),
        SERVER+".LookupServerObject");
        mapping.put(
        CCErrorCodeManager.ERROR_OBJECT_CREATION.getErrorCode(),
        SERVER+".ServerObjectCreation");
        mapping.put(
        CCErrorCodeManager.ERROR_NAMESERVICE_EXCEPTION.getErrorCode(),
        SERVER+".NameServiceException");

        // Refreshed here so that unmapped codes follow a switch made by setAsClient.
        DEFAULT_CODE=LOCATION;
    }//end of method createMappings()


}//end of class CCSoapErrorCodeMapper
