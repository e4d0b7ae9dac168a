package com.jalmedex.capeconnect.message.transport.smtp;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.api.message.transport.ICCConnection;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Class to implement the SMTP client.
 *
 */
public class SMTPClientTransport implements CCTransport
{

  /** default port for SMTP */
  public static final int DEFAULT_PORT = 25;

  /** Constants for SMTP Protocol. */
  public static final String    PROTOCOL_NAME = "SMTP";

  /**
   * Component logger for use with ThreadLoggers.
   */
  protected static final Logger logger = LogControl.getLogger ("capeconnect/msg-transport/SMTPTransport");


  /**
   * Obtains a connection to a SMTP server from which we may send SMTP requests.
   * This just creates the local representation of the connection, no actual connection
   * to the SMTP server is made until
   * {@link #asynchSend(ICCConnection, URL, CCMessage) asynchSend} is called.
   * This is usually called once, and the connection is reused by passing
   * the same connection object to the {@link #asynchSend(ICCConnection, URL, CCMessage) asynchSend} method.
   * The returned connection uses the default SMTP port. It is
   * possible to clone the connection data by set the properties.
   * To change the value of a connection data item, change the property,
   * then new connection or acquired copy of the connection will have the new value.
   * Hence changing the connection property does not change the value on existing connection.
   *
   * @param aSmtpHostName the mail server that relays outbound emails
   * @param aUsername username for pop-before-smtp, expects the smtp server to verify
   * @param aPassword password for pop-before-smtp, expects the smtp server to verify
   * @param aMailFrom the sender of the email - who receives replies for this
   * @return ICCConnection connection to use for sending SMTP requests.
   */
  public static ICCConnection newConnection (String aSmtpHostName,
                                             String aUsername, String aPassword,
                                             String aMailFrom )
   throws CCException
  {
    // Uses port 25.
    return newConnection (aSmtpHostName, DEFAULT_PORT, aUsername, aPassword, aMailFrom);
  }
  /**
   * Obtains a connection to a SMTP server from which we may send SMTP requests.
   * @param aSmtpHostName the mail server that relays outbound emails
   * @param aPort the port of the mail server
   * @param aUsername username for pop-before-smtp, expects the smtp server to verify
   * @param aPassword password for pop-before-smtp, expects the smtp server to verify
   * @param aMailFrom the sender of the email - who receives replies for this
   */
  public static ICCConnection newConnection (String aSmtpHostName, int aPort,
                                             String aUsername, String aPassword,
                                             String aMailFrom )
   throws CCException
  {
    // No network activity happens here. A malformed aMailFrom surfaces as
    // IllegalArgumentException, not CCException.
    return new SMTPCCConnection(aSmtpHostName, aPort, aUsername, aPassword, aMailFrom);
  }

  /**
   * This is unsuported: should not be called by {@link com.jalmedex.capeconnect.message.transport.MultiTransport MultiTransport}.
   */
  public CCMessage send (URL targetUrl, CCMessage message)
    throws IOException, CCException
  {
    // Only one-way sending is supported. A reply is never produced.
    throw new UnsupportedOperationException(getClass().getName()+" supports only asynchSend()") ;
  }
  /**
   * Sends a message to a SMTP Service Provider.
   * The {@link CCMessage} is sent using the text body of a CCMessage.
   * The {@link CCMessage} context (contextual information), if present, will be sent
   * as 'X-' prefixed headers of the mail {@link Message javax.mail.Message}.
   *<p>
   * The methods which modifies the property of the connection,
   * such as {@link ICCConnection}
   * such as 'smtpHostName' only take effect before instantiating the session (as SMTP does).
   *
   * @param aConnection connection to use to send the SMTP request.
   * @param aMailtoURL target for the message, must be of the form
   *  'mailto:username@mailhost', where username is the user and mailhost the mail server.
   *  Any query part of the mailto URL is dropped from the recipient address.
   *
   *  The {@link WSURI} of the message is used as the email subject and must be present.
   *
   * @param aCCMessage the message to send
   * @throws CCException for CC specific errors
   */
  public void asynchSend (
    ICCConnection aConnection,
    URL aMailtoURL,
    CCMessage aCCMessage)
    throws CCException
  {
    // Only connections made by newConnection work here; any other ICCConnection throws
    // ClassCastException.
    SMTPCCConnection _ccconn = (SMTPCCConnection) aConnection ;
    if (logger.isDebugEnabled())
    {
      logger.debug ("asynchSend(" + _ccconn + ")");
      logger.debug ("SENDING MESSAGE: \n" + aCCMessage.toString());
    }

    // The message is built before the target URI check, so a bad recipient is reported before a
    // missing URI.
    Message _jmailMsg = _ccconn.newEmptyMessage(aMailtoURL);
    // javamail requires some kind of 'Subject' if none is specified in the Message
    // hence the requirement for a valid URI, the same kind that is required for putting in
    // the SOAPAction header in SOAPHttpTransport.
    WSURI _uri = aCCMessage.getTargetURI() ;
    // The target URI becomes the email subject, so a message without one is rejected before
    // anything is sent.
    if (_uri==null)
    {
      // javamail does not set any subject if this is missing
      // but many mail servers need the subject
      throw new CCException(CCErrorCodeManager.ERROR_BAD_REQUEST,"Missing TargetURI") ;
    }
    ccToJavamail(aCCMessage, _uri.getUriString(), _jmailMsg) ;
    // The header dump below runs after sending, so it shows the headers as sent, including From,
    // To and Date.
    _ccconn.performSend(_jmailMsg) ;

    if (logger.isDebugEnabled())
    {
      StringBuffer _headersBuffer = new StringBuffer(200) ;
      // A failure to list headers is ignored because the message has already been sent.
      try {
        Enumeration _en = _jmailMsg.getAllHeaders();
        while (_en.hasMoreElements()) {
          Header _hdr = (Header)_en.nextElement();
          _headersBuffer.append(_hdr.getName()).append(": ").append(_hdr.getValue()).append("\n") ;
        }
        }
      catch (javax.mail.MessagingException e)
      {
        // ignored
      }

      logger.debug ("EMAIL SENT : \n" + _headersBuffer) ;
    }
  }

  /**
   * This is unsuported: should not be called by {@link com.jalmedex.capeconnect.message.transport.MultiTransport MultiTransport}.
   */
  public boolean readRequest(Socket aSocket, CCMessage aCCMessage)
    throws IOException, CCException
  {
    throw new UnsupportedOperationException("Only implemented in subclass SMTPTransport");
  }

  /**
   * This is unsuported: should not be called by {@link com.jalmedex.capeconnect.message.transport.MultiTransport MultiTransport}.
   */
  public void sendResponse(CCMessage aResponseMessage,
                           CCMessage aRequestMessage,
                           Socket aSocket) throws IOException, CCException
  {
    throw new UnsupportedOperationException("Only implemented in subclass SMTPTransport");
  }

  /**
   * Converts a {@link CCMessage} to a javamail Message.
   * @param aCCMessage input message
   * @param aSubject subject of the email
   * @param aJmailMsg output jmail Message
   */
  protected void ccToJavamail(CCMessage aCCMessage,
                              String aSubject,
                              Message aJmailMsg)
    throws CCException
  {
    try
    {
      aJmailMsg.setSubject(aSubject) ;
    }
    catch (MessagingException anExc)
    {
      logger.error("setting email subject with "+aCCMessage, anExc);
      throw new CCException(CCErrorCodeManager.ERROR_IO, "failure in sending",
                            anExc);
    }

    Map.Entry _me = null ;

    try
    {
      // The whole message text becomes a single text/plain body.
      aJmailMsg.setContent(aCCMessage.getMessageText(), "text/plain") ;
    }
    catch (MessagingException anExc)
    {
      logger.error("setting email content with "+aCCMessage, anExc);
      throw new CCException(CCErrorCodeManager.ERROR_IO, "failure in sending",
                            anExc);
    }

    try
    {
      CCMessageContext _msgContext = aCCMessage.getContext();
      // A null context simply adds no extra headers.
      if (_msgContext != null)
      {
          Iterator i = _msgContext.nameIterator();

          while (i.hasNext())
          {
              String aName = (String) i.next();
              Object aValue = _msgContext.get(aName);

              // Non-String context values are skipped silently and never reach the email.
              if(!(aValue instanceof String))
              {
                  continue;
              }

              // Each name gets an X- prefix. For example, context entry foo=bar becomes header
              // "X-foo: bar". addHeader appends, so existing headers are not replaced.
              aJmailMsg.addHeader("X-" + aName, (String)aValue);

              if(logger.isDebugEnabled())
              {
                  logger.debug("ccToJavamail \n header added to Message: X-" + aName + "=" + aValue);
              }
          }
      }
    }
    catch (MessagingException anExc)
    {
      logger.error("adding email header "+ ( _me!=null ? ""+_me.getKey() +" "+ (String)_me.getValue() :""), anExc);
      throw new CCException(CCErrorCodeManager.ERROR_IO, "failure in sending",
                            anExc);
    }
  }
}
