/*
 * Marker interface with no methods.
 */
package com.jalmedex.capeconnect.soap.saaj;

public interface SoapEnvelopeElement {

}
