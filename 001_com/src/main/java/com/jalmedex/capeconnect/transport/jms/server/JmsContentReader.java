package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.utils.I18NHelper;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Message content reader for jms message.
 */
public class JmsContentReader implements MessageContentReader {

  //---------------------------------------------------------------------------
  // Static variables
  //---------------------------------------------------------------------------

  private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

  //---------------------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------------------

  /** The jms text message the content is read from */
  private TextMessage jmsTextMessage;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a new JmsContentReader instance.
   * 
   * @param jmsMessage the JMS message
   * 
   * @throws TransportException if there is an error creating the reader
   */
  public JmsContentReader(Message jmsMessage) throws TransportException {
    try {
      // The cast is done once here so a non-text message fails at construction; a null message
      // passes the cast and is stored as null.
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
   * Reads content and writes it to the provided message.
   * 
   * @param ccMessage the message to read into
   * 
   * @throws TransportException if there is an error reading the input into the
   *           message
   */
  public void readContentTo(CCMessage ccMessage) throws TransportException {
    try {
      // The whole text body becomes the root part text of ccMessage.
      ccMessage.setRootPartText(jmsTextMessage.getText());
    }
    catch (JMSException jmsExc) {
      // JMS failures while reading the text are reported as read errors.
      throw new TransportException(resources.msg("jmsreaderwriter.error.read", jmsExc.getMessage()),
          jmsExc);
    }
  }
  
}
