package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * This connection sends nothing: call always returns null and close has no effect.
 */
public class CCSoapConnection extends SOAPConnection {

    /**
     * Not implemented: the message is not sent and <code>null</code> is returned.
     * @param sm - the SOAP message.
     * @param to - the object representing the destination.
     */
    public SOAPMessage call(SOAPMessage sm, Object to) throws SOAPException {
        return null;
    }

    /**
     * Does nothing.
     */
    public void close() throws SOAPException {
    }
}
