package com.jalmedex.capeconnect.soap;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Interface to define a class that can serialize and deserialize 
 * the arguments to a callable inside a soap message.
 */

public interface ArgumentSerializationHelper {

    /**
     * Initialization method called after the Helper is constructed. 
     *
     * @param context the soap message context associated with the soap message
     * @param info information describing the operation being serialized or deserialized 
     * passed to helpers to allow a type and context of the operation know.
     * @param message the soap message that is being serialized or deserialized.
     * @exception javax.xml.soap.SOAPException thrown when an error occurs parsing
     * the soap message.
     */
    public void init(SOAPMessageContext context, SOAPMessage message,
                     SoapOperationInfo info ) throws SOAPException;

    /**
     * Returns a reference to the set of information giving the description of the
     * operation being serialized or deserialized.
     */
    public OperationInfo getOperationInfo();

    /**
     * Returns a reference to the application context attached to this helper.
     */
    public ApplicationContext getApplicationContext();

    /**
     * Returns the soap message context passed to the helper in  <I>init</I> method so
     * it can be used by further calls.
     */    
    public SOAPMessageContext getSOAPMessageContext();

    /**
     * Returns a reference to the Soap Message Object being used to read/create the 
     * encoded soap message.
     */
    public SOAPMessage getSOAPMessage();
    
    /**
     * Method to create a soap version of the arguments to the call. This method can use
     * the attachment handling if such handling is provided.
     */
    public void serializeArgs(XmlWriter argWriter, XmlWriter attachmentWriter,
                              WSCall call, String namespace,
                              InputOutputInfo info, boolean isLiteral)
        throws SerializationException, SOAPException;
 
    /**
     * Method to extract the arguments from the soap message body. This method can use
     * the attachment handling if such handling is provided.
     */
    public void deserializeArgs(XmlReader argReader, XmlReader attachmentReader,
                                WSCall call, SOAPElement ele,
                                InputOutputInfo info, String namespace, boolean isLiteral)
        throws SerializationException, SOAPException;

}
