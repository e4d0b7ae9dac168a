package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.soap.CCSoapConstants;

/**
 * This class is used to pass extra configuration data down into the SOAP 
 * handling layer for the purpose of creating SOAPMessage objects.
 *
 */
public class CCSoapMessageContext extends CallContextImpl {

    /**
     * Shared empty array so a null roles argument is never stored as null.
     */
    private static final String[] NO_ROLES = new String[0];

    /**
     * Create a new SOAP message context with the default SAAJ personality.
     */
    public CCSoapMessageContext() {
        this(null, null);
    }

    /**
     * Create a new SOAP message context with the default SAAJ personality
     * and the supplied roles.
     */
    public CCSoapMessageContext(String[] soapRoles) {
        this(null, soapRoles);
    }

    /**
     * Create a new SOAP message context with the supplied SAAJ personality
     * and no roles.
     */
    public CCSoapMessageContext(CCSoapConstants constants) {
        this(constants, null);
    }

    /**
     * Create a new SOAP message context with the supplied SAAJ personality
     * and the supplied roles.
     */
    public CCSoapMessageContext(CCSoapConstants constants, String[] soapRoles) {
        // Both properties are always set: null roles become an empty array and null constants the
        // default constants.
        this.setProperty("_s_r_", ((soapRoles == null) ? NO_ROLES : soapRoles));
        this.setProperty("_c_", ((constants == null) ? SAAJUtils.DEFAULT_CONSTANTS : constants));
    }

}
