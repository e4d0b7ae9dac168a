package com.jalmedex.capeconnect.api.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>CCErrorCodeManager</code> is responsible for maintaining
 * the known list of global error codes for the CapeConnect system.
 * JalmeDex specific errorcodes are enumerated here, usr errorcodes should
 * be higher than
 *
 *
 * @see #USER_ERROR_BASE
 */
public class CCErrorCodeManager {
    /** Defines the base error code for user defined error codes, all user defined errors
     * should be > USER_ERROR_BASE
     */
    public static final int USER_ERROR_BASE = 10000;

    // must be initialised before the error codes below, which register themselves here
    private static final Map validCodes;

    static {
        // Static initialisers run in text order, so if this ran after any code constant, that
        // constant's registration would find a null map and class initialisation would fail.
        validCodes = new HashMap();
    }

    /** This is generally a kitchen sink error code, that does not belong elsewhere */
    public static final CCErrorCode ERROR_GENERAL = new CCErrorCode(1, "ERROR_GENERAL");
    /** a general error in the server side component */
    public static final CCErrorCode ERROR_SERVER = new CCErrorCode(2, "ERROR_SERVER");
    /** a general error in the client */
    public static final CCErrorCode ERROR_CLIENT = new CCErrorCode(3, "ERROR_CLIENT");
    
    /** an exception thrown from a remote target */
    public static final CCErrorCode ERROR_IO = new CCErrorCode(4, "ERROR_IO");

    /** The URI was invalid to perform the required action, e.g.
     * is used by an EJB stub to perform a lookup */
    public static final CCErrorCode ERROR_INVALID_URI = new CCErrorCode(5, "ERROR_INVALID_URI");


    /** An invalid CapeConnect license file was found */
    public static final CCErrorCode ERROR_LICENSE_INVALID = new CCErrorCode(10,"ERROR_LICENSE_INVALID");
    /** The license file is for an expired CapeConnect server */
    public static final CCErrorCode ERROR_LICENSE_EXPIRED = new CCErrorCode(11,"ERROR_LICENSE_EXPIRED");
    /** The license was a time limited CapeConnect server, and that time has expired */
    public static final CCErrorCode ERROR_LICENSE_TIMED_OUT = new CCErrorCode(12,"ERROR_LICENSE_TIMED_OUT");

    /** a security exception with regards to invoking some interface */
    public static final CCErrorCode ERROR_SECURITY_ACCESS_DENIED = new CCErrorCode(20, "ERROR_SECURITY_ACCESS_DENIED");
    /** An invalid java.security.Principal was passed to the usr module */
    public static final CCErrorCode ERROR_SECURITY_INVALID_PRINCIPAL = new CCErrorCode(21, "ERROR_SECURITY_INVALID_PRINCIPAL");
    /**
     * Numbers 20 to 31 form the security group; each number can be registered only once across the
     * whole system.
     */
    public static final CCErrorCode ERROR_SECURITY_AUTH = new CCErrorCode(22,"ERROR_SECURITY_AUTH");
    public static final CCErrorCode ERROR_SECURITY_AUTH_FAILED = new CCErrorCode(23,"ERROR_SECURITY_AUTH_FAILED");
    public static final CCErrorCode ERROR_SECURITY_INVALID_POLICY_FILE = new CCErrorCode(24,"ERROR_SECURITY_INVALID_POLICY_FILE");
    public static final CCErrorCode ERROR_SECURITY_USER_DATA_FILE = new CCErrorCode(25,"ERROR_SECURITY_USER_DATA_FILE");
    public static final CCErrorCode ERROR_SECURITY_OPERATION = new CCErrorCode(26,"ERROR_SECURITY_OPERATION");
    /** Unkown or unsupported message-digest */
    public static final CCErrorCode ERROR_SECURITY_UNKOWN_MESSAGE_DIGEST = new CCErrorCode(27,"SECURITY_UNKNOWN_MESSAGE_DIGEST");
    /** No session auth provider was set, this could have been due to lack of configuration */
    public static final CCErrorCode ERROR_SECURITY_AUTH_PROVIDER = new CCErrorCode(28,"ERROR_SECURITY_AUTH_PROVIDER");
    /** A security call was made, but it is not valid in the current context e.g. a getCallerPrincipal call */
    public static final CCErrorCode ERROR_SECURITY_INVALID_OPERATION = new CCErrorCode(29,"ERROR_SECURITY_INVALID_OPERATION");
    /** The session limit for a session user has been exceeded */         
    public static final CCErrorCode ERROR_SECURITY_SESSION_LIMIT = new CCErrorCode(30,"ERROR_SECURITY_SESSION_LIMIT");
    public static final CCErrorCode ERROR_SECURITY_ACL_NOT_PERMITTED = new CCErrorCode(31,"ERROR_SECURITY_ACL_NOT_PERMITTED");

        
    /** raised whenever a CapeConnect server has an unprocessed SOAP header that has mustUnderstand set to true
     */
    public static final CCErrorCode ERROR_HEADER_MUSTUNDERSTAND = new CCErrorCode(50, "ERROR_HEADER_MUSTUNDERSTAND");
    /**
     * Header errors take 50 to 53.
     */
    public static final CCErrorCode ERROR_HEADER_ACTOR_WRONGTARGET = new CCErrorCode(51, "ERROR_HEADER_ACTOR_WRONGTARGET");
    public static final CCErrorCode ERROR_HEADER_FORMAT = new CCErrorCode(52, "ERROR_HEADER_FORMAT");
    public static final CCErrorCode ERROR_HEADER_INVALID_URL = new CCErrorCode(53, "ERROR_HEADER_INVALID_URL");

    /** The message was received by the IMS, which detected this as an invalid message for the way it was being processed */
    public static final CCErrorCode ERROR_INVALID_MESSAGE_FORMAT = new CCErrorCode(70, "ERROR_INVALID_MESSAGE_FORMAT");
    /**
     * Message format errors take 70 to 74.
     */
    public static final CCErrorCode ERROR_MARSHALL = new CCErrorCode(71,"ERROR_MARSHALL");
    public static final CCErrorCode ERROR_BAD_RESPONSE = new CCErrorCode(72, "ERROR_BAD_RESPONSE");
    public static final CCErrorCode ERROR_BAD_REQUEST = new CCErrorCode(73, "ERROR_BAD_REQUEST");
    /** The message had data in its contents that failed some form of format validation **/
    public static final CCErrorCode ERROR_INVALID_MESSAGE_CONTENT = new CCErrorCode(74, "ERROR_INVALID_MESSAGE_CONTENT");
    
    /**
     * Configuration errors take 100 and 101.
     */
    public static final CCErrorCode ERROR_CONFIGURATION = new CCErrorCode(100, "ERROR_CONFIGURATION");
    public static final CCErrorCode ERROR_CONFIG_NO_APPLICATION_ENTRY = new CCErrorCode(101, "ERROR_CONFIG_NO_APPLICATION_ENTRY");

    /** CORBA error codes **/
    public static final int CORBA_ERROR_BASE = 150;
    /**
     * CORBA codes start at CORBA_ERROR_BASE; 150 to 154 are taken, so the next CORBA code would be
     * 155.
     */
    public static final CCErrorCode ERROR_CORBA_SYSTEM_EXCEPTION = new CCErrorCode(150, "ERROR_CORBA_SYSTEM_EXCEPTION");
    public static final CCErrorCode ERROR_CORBA_USER_EXCEPTION = new CCErrorCode(151, "ERROR_CORBA_USER_EXCEPTION");
    public static final CCErrorCode ERROR_LOOKUP_SERVER_OBJECT = new CCErrorCode(152, "ERROR_LOOKUP_SERVER_OBJECT");
    public static final CCErrorCode ERROR_OBJECT_CREATION = new CCErrorCode(153, "ERROR_OBJECT_CREATION");
    public static final CCErrorCode ERROR_NAMESERVICE_EXCEPTION = new CCErrorCode(154, "ERROR_NAMESERVICE_EXCEPTION");

    /**
     * Adds an error code to the list of known global error codes for the CapeConnect system
     * @param err the error to add.
     */
    public static final synchronized void addErrorCode(final CCErrorCode err) {
        // Codes are unique by number alone; a second code with the same number but different text
        // is still rejected.
        Integer icode = err.getErrorCode();
        // The check and the put both run under the class lock, so two concurrent registrations
        // cannot both pass for one number.
        if(validCodes.get(icode) != null) {
            throw new IllegalArgumentException("tried to add exception already known: "+err);
        }
        validCodes.put(icode, err);
    }

    /**
     * gets a <code>CCErrorCode</code> object, using the int code 
     *  specified.
     * <p>
     * Clients should use this when they need to get a reference to the actual error class.
     * <p>
     * An example:
     * <pre>
     * try {
     *   //do stuff
     * } catch (Throwable t) {
     *   if (t instanceof CCException)
     *   {
     *      CCException e = (CCException)t;
     *      int errorCode = e.getErrorCode().intValue();
     *      switch (errorCode) {
     *      case CCErrorCode.ERROR_XXXXXX:
     *          //do something here
     *          break;
     *      default:
     *          //assume unhandled or unknown
     *      }
     *   } 
     * }
     *
     * </pre>
     * @param errorCode the error code to use
     * @return the CCErrorCode that was associated with the int error code, or null if there is none
     */
    public static final synchronized CCErrorCode getErrorCode(final int errorCode) {
        // Calling this initialises the class, so all built-in codes are present; returns null for
        // any other number not yet registered, such as a user code above 10000 whose defining
        // class has not been loaded.
        return (CCErrorCode)validCodes.get(new Integer(errorCode));
    }
}
