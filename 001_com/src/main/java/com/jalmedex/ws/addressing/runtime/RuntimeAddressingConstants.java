package com.jalmedex.ws.addressing.runtime;

/**
 * Constants used in Cape Connect Addressing runtime classes.
 */
public interface RuntimeAddressingConstants {
        
    // PROP_WSA_REQUEST_HEADERS is the name of an ApplicationContext
    // property to use to save or retrieve 
    // the current set of WS-Addressing request headers for an 
    // application. For use in non-callback transacions only.
    String  PROP_WSA_REQUEST_HEADERS   = "wsa.request.properties";

    // PROP_WSA_RESPONSE_HEADERS is the name of an ApplicationContext
    // property to use to save or retrieve the current set of 
    // WS-Addressing response headers for an application. This property
    // will be retrieved for populating the callback handler generated
    // WS-Addressing headers. For use in non-callback transacions only.
    String  PROP_WSA_RESPONSE_HEADERS  = "wsa.response.headers";
    
    // PROP_SERVICE_ACTIONMAP is the name of a ServiceInfo
    // property to use to save or retrieve a Map of WSDL declared
    // Actions and their corresponding inbound operations
    String  PROP_SERVICE_ACTIONMAP     = "wsa.action.map";
    
    // PROP_ACTION is the name of a MessageContext property to save
    // the Action from an inbound message for future dispatching
    String  PROP_ACTION                = "wsa.action.uri";
    
    // PROP_PROVIDER is the name of the WS-Addressing provider implementation
    // set in a message context when an inbound addressing header has been
    // parse, so subsequent outbound headers can be set with the correct
    // provider and namespace.
    String  PROP_PROVIDER              = "wsa.provider.instance";
    
    // PROP_EPR is the name of the call context property that may hold
    // an Endpoint Reference that will be set as the default 
    // ReplyTo in a <code>ServiceCallContext</code>.
    String  PROP_EPR                   = "wsa.epr";

    // PROP_DEFINED_EPR is the name of the application context property 
    // that may contain a list of EndpointReference properties as declared in
    // Cape Connect configuration. These configured properties are
    // retrieved by a EPR implementation of ApplicationConfiguration to provide the
    // EPR property defined in Cape Connect configuration.
    String  PROP_DEFINED_EPR           = "wsa.defined.epr";

    // PROP_MUSTUNDERSTAND is the name of the call context property to
    // indicate whether outbound messages should include
    // mustUnderstand="1" on all headers.
    String  PROP_MUSTUNDERSTAND        = "wsa.soap.mustunderstand";
}
