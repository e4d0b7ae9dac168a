package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Message writer that writes the root part text of a message to a JMS text
 * message.
 */
public class JmsContentWriter implements MessageWriter {

  //---------------------------------------------------------------------------
  // Static variables
  //---------------------------------------------------------------------------

  private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

  //---------------------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------------------

  /** The jms text message the content is written to. */
  private TextMessage jmsTextMessage;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a new JmsContentWriter instance.
   * 
   * @param jmsMessage the JMS message to write to
   * 
   * @throws TransportException if there is an error creating the writer
   */
  public JmsContentWriter(Message jmsMessage) throws TransportException {
    try {
      // Only text messages can be written by this writer; the cast is done once so a wrong type
      // fails at construction.
      this.jmsTextMessage = (TextMessage)jmsMessage;
    }
    catch (ClassCastException clsCastExc) {
      // The ClassCastException is replaced by a TransportException whose text includes the
      // rejected message.
      throw new TransportException(resources.msg("jmsreaderwriter.error.jmsmsgcast", jmsMessage));
    }
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  /**
   * Writes content to the JMS output.
   * 
   * @param ccMessage the message to write
   * 
   * @throws TransportException if there is an error writing the content of the
   *           message to the output source
   */
  public void writeFrom(CCMessage ccMessage) throws TransportException {
    try {
      // The root part text replaces the whole body of the text message.
      jmsTextMessage.setText(ccMessage.getRootPartText());
    }
    catch (IOException ioExc) {
      // Both an IOException from getting the root part text and a JMS failure on setText are
      // reported as write errors.
      throw new TransportException(resources.msg("jmsreaderwriter.error.write", ioExc.getMessage()),
          ioExc);
    }
    catch (JMSException jmsExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.write", jmsExc.getMessage()),
          jmsExc);
    }
  }
  
}
