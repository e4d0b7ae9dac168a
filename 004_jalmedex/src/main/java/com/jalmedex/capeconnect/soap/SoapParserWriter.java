package com.jalmedex.capeconnect.soap;

import com.jalmedex.capeconnect.message.CCMessage;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This interface provides a means to convert a soap-message stream (context) to a message (with a call)
 * and from a message (with a call) to a soap-messsage stream (context).
 *
 */
public interface SoapParserWriter
{

    /**
     * @param aCallMsg the message provided by the appServer (client-side request call-message or server-side response)
     * @return the soap-message context encoding the call passed
     */
    public SOAPMessageContext messageToSoap(CCMessage aCallMsg)
            throws Exception;

    /**
     * Decodes a message (containing the call) from the soap-message in the context.
     *
     * @param aSoapContext the soap-message
     * @param aReplyCall the message provided to the appServer (client-side response message or server-side request message)
     */
    public void soapToMessage(SOAPMessageContext aSoapContext, CCMessage aReplyCall)
            throws Exception;

}
