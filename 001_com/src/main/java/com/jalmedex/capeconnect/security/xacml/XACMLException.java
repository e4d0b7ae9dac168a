package com.jalmedex.capeconnect.security.xacml;

/**
 * Checked error for policy directory problems, which CCPDP wraps in a JAXRPCException.
 */
public class XACMLException extends Exception {
    /**
     * Creates a new instance of <code>XACMLException</code> without message.
     */
    public XACMLException() {
    }
    /**
     * Creates a new instance of <code>XACMLException</code> with a message.
     * @param msg a <code>String</code> object that gives details on exception.
     */
    public XACMLException(String msg) {
        super(msg);
    }
}
