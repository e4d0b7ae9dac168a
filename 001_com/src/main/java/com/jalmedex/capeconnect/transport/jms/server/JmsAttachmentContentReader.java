/*
 * Copies the body of an incoming JMS text or bytes message into file-backed managed data, which
 * the parent reader then uses as its input. The managed data is named after the JMS message ID and
 * registered with the current call context for disposal before any content is copied. Every JMS or
 * I/O failure, including one while closing the output stream, is rethrown as a TransportException.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.attachments.io.FileBackedManagedData;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.file.server.NonSOAPContentReader;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * Message content reader for JMS message.
 */
public class JmsAttachmentContentReader extends NonSOAPContentReader {

  //---------------------------------------------------------------------------
  // Static variables
  //---------------------------------------------------------------------------

  private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

  /**
   * Used for every message type, text messages included, since the content is handed on as raw
   * bytes.
   */
  private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  /**
   * Creates a new JmsAttachmentContentReader instance.
   * 
   * @param jmsMessage the JMS message whose content is read
   * @param soapEnvelope the SOAP envelope
   * 
   * @throws TransportException if there is an error creating the reader
   */
  public JmsAttachmentContentReader(Message jmsMessage, String soapEnvelope) throws TransportException
  {
    super(soapEnvelope);
    
    FileBackedManagedData managedData;

    try {
      managedData = new FileBackedManagedData(DEFAULT_CONTENT_TYPE, jmsMessage.getJMSMessageID());
    }
    catch (JMSException jmsExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.read", jmsExc.getMessage()),
          jmsExc);
    }
    
    // Registered before the copy below, so the managed data is disposed with the call context even
    // if the copy fails.
    CallContextFactory.getCurrentContext().addDisposable(managedData);
  
    OutputStream ostream = null;
    byte[] buf = null;
      
    try {
      ostream = managedData.getOutputStream();
    } catch (IOException ioExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.managed_output", ioExc
          .getMessage()), ioExc);
    }
    
    try {
      if (jmsMessage instanceof TextMessage) {
        TextMessage textMessage = (TextMessage) jmsMessage;
        String content = textMessage.getText();
        // Uses the platform default charset to turn the text into bytes.
        buf = content.getBytes();
        ostream.write(buf);
      }
      else if (jmsMessage instanceof BytesMessage) {
        buf = new byte[4096];
        BytesMessage bytesMessage = (BytesMessage) jmsMessage;
        
        int len;
        // readBytes returns the count read, or -1 once the body is exhausted; for example, a
        // 10000-byte body is copied as 4096, 4096 and 1808 bytes.
        while ((len = bytesMessage.readBytes(buf)) >= 0) {
          ostream.write(buf, 0, len);
        }
      }
      
      // A message that is neither text nor bytes gets nothing written, but its data source is
      // still set as input.
      setInput(managedData.getDataSource());
    }
    catch (JMSException jmsExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.read", jmsExc.getMessage()),
          jmsExc);
    }
    catch (IOException ioExc) {
      throw new TransportException(resources.msg("jmsreaderwriter.error.read", ioExc.getMessage()),
          ioExc);
    }
    finally {
      if (ostream != null) {
        try {
          ostream.close();
        }
        catch (IOException ioExc) {
          // An exception thrown here replaces any exception already leaving the try block.
          throw new TransportException(resources.msg("jmsreaderwriter.error.read", ioExc
            .getMessage()), ioExc);
        }
      }
    }
  }
  
}
