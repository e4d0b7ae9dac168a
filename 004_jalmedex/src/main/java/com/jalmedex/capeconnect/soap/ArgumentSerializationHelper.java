package com.jalmedex.capeconnect.soap;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Moves the arguments of one operation between a WSCall and a SOAP message. Instances come from
 * ArgumentSerializationHelperFactory under a type key such as "default", "mime" or "dime".
 */
public interface ArgumentSerializationHelper
{

    /**
     * Call this before serializeArgs or deserializeArgs. The default implementation only stores
     * the three values, and its serialize and deserialize paths read them back.
     */
    public void init(ApplicationContext appCtx, SOAPMessage soapMessage, OperationInfo opInfo)
            throws SOAPException;

    public OperationInfo getOperationInfo();

    public ApplicationContext getApplicationContext();

    public SOAPMessage getSOAPMessage();

    /**
     * (server side)
     * Serializes a WSCall into the response soap-message contained in the SOAPMessageContext.
     * 
     * @param xmlWriter the xml-writer
     * @param aCall the WSCall that contains the response data.
     * @param encodingStyle
     * @param inputOutputInfo
     */
    public void serializeArgs(
        XmlWriter xmlWriter,
        WSCall aCall,
        String encodingStyle,
        InputOutputInfo inputOutputInfo)
        throws SerializationException, SOAPException;


    /**
     * (server side) 
     * Deserializes the arguments from a soap-message data structure and places them into
     * the supplied WSCall object. 
     *
     * @param xmlReader
     * @param aCall the WSCall into which the operation arguments are to be placed
     * @param methodElement the SOAPElement (for decoders that write one argument per element) to
     *        decode the arguments from
     * @param inputOutputInfo
     * @param encodingStyle an encoding style NS uri (e.g. "http://schemas.xmlsoap.org/soap/encoding/")
     * @throws SOAPException
     */
    public void deserializeArgs(
            XmlReader xmlReader,
            WSCall aCall,
            SOAPElement methodElement,
            InputOutputInfo inputOutputInfo,
            String encodingStyle)
            throws SerializationException, SOAPException;

}
