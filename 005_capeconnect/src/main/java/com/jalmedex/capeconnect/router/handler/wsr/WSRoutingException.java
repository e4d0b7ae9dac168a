package com.jalmedex.capeconnect.router.handler.wsr;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.NestingException;

/**
 * 
 * An exception representing processing of a WS-R fault 
 * or actual WS-R failure of some kind. There are two types of WS-R faults:
 * <ul>
 * <li>SOAP Headers defined in the 
 * WS-R Specifictionation, i.e. not MustUnderstand</li>
 * <li>Errors during processing of WS-R, ie not a SoapFault. The usual context used for these errors
 * is a LocalRouteName.</li>
 * </ul>
 * 
 * Each type of fault has a code and optional reason.
 * 
 * Valid codes are defined in a long array
 */
public class WSRoutingException extends NestingException {

    /** default resource helper */
    private static final I18NHelper resources = 
        I18NHelper.getInstance(WSRoutingException.class);

    private static final String FAULT_KEY_PREFIX="wsr.fault.";    
    private static final String FAULT_MESSAGE = "WS-Routing Fault";
    
    // Errors during WSR processing
    public static final long Unknown_Fault_Type = 0;
    public static final long Invalid_WS_Routing_Header = 700;
    public static final long WS_Routing_Header_Required = 701;
    public static final long Endpoint_Not_Found = 710;
    public static final long Endpoint_Gone = 711;
    public static final long Endpoint_Not_Supported = 712;
    public static final long Endpoint_Invalid = 713;
    public static final long Alternative_Endpoint_Found = 720;
    public static final long Endpoint_Too_Long = 730;
    public static final long Message_Too_Large = 731;
    public static final long Message_Timeout = 740;
    public static final long Message_Loop_Detected = 750;
    public static final long Reverse_Path_Unavailable = 751;
    public static final long WS_Routing_Fault = 800;
    public static final long Element_Not_Implemented = 810;
    public static final long Service_Unavailable = 811;
    public static final long Endpoint_Not_Reachable = 820;


    /**
     * Unknown_Fault_Type (0) is not listed; any code outside this array takes its reason from the
     * key for UNKNOWN_CODE.
     */
    private static long[] VALID_CODES ={
        Invalid_WS_Routing_Header,
        WS_Routing_Header_Required, 
        Endpoint_Not_Found, 
        Endpoint_Gone, 
        Endpoint_Not_Supported, 
        Endpoint_Invalid, 
        Alternative_Endpoint_Found,
        Endpoint_Too_Long,
        Message_Too_Large, 
        Message_Timeout, 
        Message_Loop_Detected, 
        Reverse_Path_Unavailable,
        WS_Routing_Fault,
        Element_Not_Implemented,
        Service_Unavailable,
        Endpoint_Not_Reachable};

    /** The default unknown fault code */
    public static final long UNKNOWN_CODE = 0;
    
    /** The code of the fault occuring in this exception */
    private long code;
    
    /** 
     * Reason for this exception, if the code is not valid, a 
     * defualt reason will be used 
     */
    private String reason;
    
    public long getCode() {
        return code;
    }
    
    public String getReason() {
        return reason;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        // The message is the resolved reason, not the string passed to the superclass, which is
        // FAULT_MESSAGE or "".
        return reason;
    }
    
    public WSRoutingException(long code) {
        super(FAULT_MESSAGE);
        setCodeAndReason(code, null);
    }
    
    /**
     * 
     * @param code
     * @param cause
     */
    public WSRoutingException(long code, Throwable cause) {
       // The empty superclass message is never shown, since getMessage returns reason.
       super("", cause);
       setCodeAndReason(code, null);
    }
    
    /**
     * @param code
     * @param extraDetail
     */
    public WSRoutingException(long code, String extraDetail) {        
        super("");
        setCodeAndReason(code, extraDetail);        
    }
        
    /**
     * Creates a WS-R fault exception with extra detail and a cause.
     * 
     * @param code
     * @param extraDetail
     * @param cause
     */
    public WSRoutingException(long code, String extraDetail, Throwable cause) {
       super("", cause);
       setCodeAndReason(code, extraDetail);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#toString()
     */
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("code:" + code);
        buff.append(",reason:"+ reason);
        // The cause contributes only its message, not its type or stack trace.
        if (getCause() != null){
            buff.append(",cause:"+ getCause().getMessage());
        }
        return buff.toString();
    }
    
    /**
     * Sets the code on this exception. If the specified code is 
     * invalid the reason is looked up with the default unknown code. 
     * 
     * @param code
     * @param extraDetail
     */
    private void setCodeAndReason(long code, String extraDetail){
        // The key is FAULT_KEY_PREFIX plus the code, so 712 gives "wsr.fault.712", while an
        // unlisted code such as 999 gives "wsr.fault.0".
        reason = 
            resources.msg(FAULT_KEY_PREFIX+(isValidCode(code)? code: UNKNOWN_CODE),"");
        // Extra detail is appended after ": ", so code 710 with detail "orders" gives the 710 text
        // followed by ": orders".
        reason = reason +
        (extraDetail != null ? ": "+extraDetail : "");
        // The original code is kept even when it was unlisted, so getCode can return a value whose
        // reason is the unknown one.
        this.code = code;
    }
    
    /**
     * Linear search over the sixteen listed codes.
     */
    private boolean isValidCode(long code){
        for (int i = 0; i < VALID_CODES.length; i++) {
            if (code == VALID_CODES[i]) {
                return true;
            }
        }
        return false;
    }
}
