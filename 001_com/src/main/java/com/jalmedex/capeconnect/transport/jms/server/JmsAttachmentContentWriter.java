package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

/**
 * Message writer that writes the single attachment of a message, or the fault
 * string of a fault message, to a JMS text or bytes message.
 */
public class JmsAttachmentContentWriter implements MessageWriter {

  //---------------------------------------------------------------------------
  // Static variables
  //---------------------------------------------------------------------------

  private static final Logger logger = LogControl.getLogger(JmsReaderWriter.class);

  private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

  //---------------------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------------------

  /** The JMS message we are going to write to */
  Message jmsMessage;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a new JmsAttachmentContentWriter instance.
   * <p>
   * <b>Note:</b> This constructor should only be called with byte or text
   * message.
   * </p>
   * 
   * @param jmsMessage the jms message to write to
   * 
   * @throws TransportException if there is an error creating the writer
   */
  public JmsAttachmentContentWriter(Message jmsMessage) throws TransportException {
    // Any Message is accepted; for types other than text or bytes every write below does nothing.
    this.jmsMessage = jmsMessage;
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  /**
   * Writes the fault string of a fault message, or otherwise the content of
   * the message's only attachment, to the JMS message.
   * 
   * @param ccMessage the message
   * 
   * @throws TransportException if the message does not have exactly one
   *           attachment or there is an error writing the content of the
   *           message to the output source
   */
  public void writeFrom(CCMessage ccMessage) throws TransportException {
    // Faults are handled first, so the single-attachment rule is not applied to fault messages.
    if (ccMessage.isFault()) {
      writeFault(ccMessage);
      return;
    }

    // make sure we only have one attachment
    int numberOfParts = ccMessage.getAttachmentCount();

    // Both zero and more than one attachment are rejected; the count is included in the error
    // text.
    if (numberOfParts != 1) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.response.attachment_count",
          ccMessage.getAppName(), new Integer(numberOfParts)));
    }

    // Index 0 is the only attachment once the count check has passed.
    writePart(ccMessage, 0);
  }

  /**
   * Writes the fault string of the message to the JMS message.
   * 
   * @param ccMessage the message
   * 
   * @throws TransportException if there is an error writing the content of the
   *           message to the output source
   */
  private void writeFault(CCMessage ccMessage) throws TransportException {
    // The call context must be a SOAPMessageContext; the fault string is read from its SOAP body.
    SOAPMessageContext context = (SOAPMessageContext)ccMessage.getCallContext();

    try {
      SOAPFault fault = context.getMessage().getSOAPPart().getEnvelope().getBody().getFault();
      String faultString = fault.getFaultString();

      if (jmsMessage instanceof TextMessage) {
        TextMessage textMessage = (TextMessage)jmsMessage;

        textMessage.setText(faultString);
      }
      else if (jmsMessage instanceof BytesMessage) {
        BytesMessage bytesMessage = (BytesMessage)jmsMessage;

        // The fault string is encoded with the platform default charset.
        bytesMessage.writeBytes(faultString.getBytes());
      }
    }
    catch (JMSException jmsExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.response_extract", jmsExc
          .getMessage()), jmsExc);
    }
    catch (SOAPException soapExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.response_extract", soapExc
          .getMessage()), soapExc);
    }
  }

  /**
   * Writes the content of the attachment at the given index to the JMS
   * message.
   * 
   * @param ccMessage the message
   * @param partIndex the part index
   * 
   * @throws TransportException if there is an error writing the content of the
   *           message to the output source
   */
  private void writePart(CCMessage ccMessage, int partIndex) throws TransportException {
    // The stream is set to null after each successful branch, so the finally block only closes it
    // when a step failed.
    ByteArrayOutputStream ostream = null;
    try {

      if (jmsMessage instanceof TextMessage) {
        TextMessage textMessage = (TextMessage)jmsMessage;

        // write the attachment content of the CCMessage into the JMS message
        // text.
        DataHandler handler = ccMessage.getAttachment(partIndex).getDataHandler();
        ostream = new ByteArrayOutputStream();

        handler.writeTo(ostream);
        ostream.flush();
        ostream.close();
        // toString() decodes the buffered bytes with the platform default charset.
        textMessage.setText(ostream.toString());
        ostream = null;
      }
      else if (jmsMessage instanceof BytesMessage) {
        BytesMessage bytesMessage = (BytesMessage)jmsMessage;

        // write the attachment content of the CCMessage into the JMS message
        // bytes.
        DataHandler handler = ccMessage.getAttachment(partIndex).getDataHandler();
        ostream = new ByteArrayOutputStream();

        // write handler out to the output stream.
        handler.writeTo(ostream);
        if (logger.isDebugEnabled()) {
          logger.debug("Byte outputstream length before close is " + ostream.size());
        }
        // Closing a ByteArrayOutputStream has no effect, so the two logged sizes are equal and the
        // buffer is still readable afterwards.
        ostream.flush();
        ostream.close();
        if (logger.isDebugEnabled()) {
          logger.debug("Byte outputstream length after close is " + ostream.size());
        }
        // toByteArray returns the full buffered content, which is written as the whole body in one
        // call.
        byte[] buf = ostream.toByteArray();

        bytesMessage.writeBytes(buf);
        ostream = null;
      }
    }
    catch (JMSException jmsExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.write", jmsExc.getMessage()),
          jmsExc);
    }
    catch (IOException ioExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.write", ioExc.getMessage()),
          ioExc);
    }
    finally {
      if (ostream != null) {
        try {
          ostream.close();
        }
        catch (IOException ioExc) {
          throw new TransportException(resources.msg("jmsreaderwriter.error.write", ioExc
              .getMessage()), ioExc);
        }
      }
    }
  }
  
}
