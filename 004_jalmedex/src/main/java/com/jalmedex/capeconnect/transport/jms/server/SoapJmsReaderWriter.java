package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.jms.Message;

/**
 * SOAP over JMS reader-writer
 */
class SoapJmsReaderWriter extends JmsReaderWriter
{
   private static final Logger logger 
      = LogControl.getLogger(SoapJmsReaderWriter.class);
	private static final I18NHelper resources 
      = I18NHelper.getInstance(SoapJmsReaderWriter.class);

   /**
    * Constructor.
    * @param aJmsRequestMessage the JMS request message
    * @param aJmsSession the JMS session pool
    * @param aJmsServerConfig JmsServerConfig
    */
   public SoapJmsReaderWriter(Message aJmsRequestMessage,
                              JmsSessionPool aJmsSession,
                              JmsServerConfig aJmsServerConfig)
   {
      super(aJmsRequestMessage, aJmsSession, aJmsServerConfig);
   }

   /**
	 * Converts a JMS request into a CCMessage.
	 * @param aCCMessage the CCMessage to populate with the JMS request
	 * @throws TransportException if an error occurs
	 */
   public void requestToMessage(CCMessage aCCMessage)
      throws TransportException
   {
      super.requestToMessage(aCCMessage);

      // Runs after the base conversion, so this "_r_u_" value replaces whatever the base class put
      // in the call context.
      aCCMessage.getCallContext().setProperty("_r_u_",
                                              RequestUri.WILDCARD);
   }


   /**
    * Converts a CCMessage into a JMS response and sends it.
    * A fault for a one-way operation is rejected.
    * @param aResponseCCMessage the message containing the response
    * @throws TransportException if an error occurs
    */
   public void messageToResponse(CCMessage aResponseCCMessage)
      throws TransportException
   {
      // Only faults get special handling; a null or non-fault response goes straight to the base
      // class.
      if((aResponseCCMessage != null) &&
         (aResponseCCMessage.isFault()))
      {
         // The message has a fault into it, several cases need to be handled
         OperationInfo _opi = (OperationInfo)aResponseCCMessage
                                .getCallContext().getProperty(
                                "_op_");

         // Without the "_op_" operation info there is no way to tell whether the operation is
         // one-way, so the fault is sent anyway.
         if(_opi == null)
         {
            // The full dump with the request JMSMessageID and message text is logged only at debug
            // level; otherwise a short localized warning is logged.
            if (logger.isDebugEnabled()) {
               logger.debug("Attempt to send a fault response without "
                  + "knowning if the operation is a request-response\nrequest JMSMessageID=" + requestJMSId
                  + "\n" + getTextAtAnyCost(aResponseCCMessage));
            } else {
               logger.warning(resources.msg("soapjmsreaderwriter.warn.sendfault"));
            }

            // Operation unknown: send the fault anyway
            super.messageToResponseImpl(aResponseCCMessage, 0);
         }
         else
         {
            // A fault for a one-way operation is never sent; the caller gets a TransportException
            // naming the operation instead.
            if(_opi.isOneWay())
               throw new TransportException(
                  resources.msg("soapjmsreaderwriter.error.sendfault.1way", 
                     _opi.getName())
               );
            else
               super.messageToResponse(aResponseCCMessage);
         }
      }
      else
      {
         super.messageToResponse(aResponseCCMessage);
      }
   }

}
