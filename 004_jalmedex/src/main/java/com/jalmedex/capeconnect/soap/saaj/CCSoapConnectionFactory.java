/*
 * Supplies SAAJ connections, returning a new CCSoapConnection on each createConnection call; the
 * factory keeps no state.
 */
package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;

public class CCSoapConnectionFactory extends SOAPConnectionFactory {

    public CCSoapConnectionFactory() {
    }

    public SOAPConnection createConnection() throws SOAPException, UnsupportedOperationException {
        return new CCSoapConnection();
    }
}
