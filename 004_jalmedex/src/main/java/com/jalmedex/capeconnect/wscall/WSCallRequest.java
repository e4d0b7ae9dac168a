/*
 * Extends WSCall with a one-way flag and a factory method for the matching WSCallResponse.
 */
package com.jalmedex.capeconnect.wscall;

public  interface WSCallRequest extends WSCall {

    void setOneWay(boolean oneWay) ;

    boolean isOneWay() ;

    WSCallResponse createResponse() ;

  

}
