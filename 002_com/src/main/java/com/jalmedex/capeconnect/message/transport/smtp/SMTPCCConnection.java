package com.jalmedex.capeconnect.message.transport.smtp;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.transport.ICCConnection;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * ICCConnection for SMTP protocol, used by {@link SMTPClientTransport}.
 * This holds all the connection related data items
 * such as server-host-name, port, username, password, sender email.
 *
 * At any point you can clone the set of connection data by set the properties.
 * To Change the value of a connection data item, change the property,
 * then new connection or acquired copy of the connection will have the new value.
 * Hence changing the connection property does not change the value on existing connection.
 *
 * Actual creation of new {@link Message} happens in {@link #newEmptyMessage(URL aRecipientMailtoUrl)}
 * while the actual transport {@link Transport#sendMessage(Message, Address[]) send} happens in
 * {@link #performSend(Message)}
 *
 * Target URI and HTTP Headers of {@link WSConnection} translates to Email Header
 *
 *
 *
 */
class SMTPCCConnection implements ICCConnection
{
  /**
   * Component logger.
   */
  private static final Logger logger = LogControl.getLogger (SMTPCCConnection.class.getName());

  /** name or inet address of the smtp server */
  private String smtpHostName;
  /** port of the smtp server */
  private int port;

  /** username for pop-before-smtp authentication, null if server does not need to verify */
  private String username;
  /** password for pop-before-smtp authentication, null if server does not need to authentication */
  private String password;

  /** email of the sender (one who replies for this connnection */
  private Address emailFrom;

  /** javamail session */
  private Session session;
  /** javamail transport, close it at {{@link #dispose()} */
  private Transport transport;
  /**
   * Constructor.
   */
  public SMTPCCConnection (String aSmtpHostName, int aPort,
                           String aUsername, String aPassword, String aMailFrom)
  {
    // Only values are stored here. No session or network connection exists until the first message
    // is created or sent.
    smtpHostName = aSmtpHostName;
    port = aPort;

    username = aUsername;
    password = aPassword;

    try
    {
      emailFrom = new InternetAddress(aMailFrom);
    }
    catch (AddressException e)
    {
      // The AddressException is logged but not chained. Callers get an unchecked
      // IllegalArgumentException instead of a CCException.
      logger.error ("converting "+aMailFrom+" to a javax.mail.InternetAddress", e);
      // the couple of runtime errors/exceptions that can be thrown in Mail javadocs
      //     AddressException - if the parse failed
      //     IllegalArgumentException - if the charset is invalid
      // These are all starting to look like RuntimeException to CC-ish
      throw new IllegalArgumentException("Ill-formed email address : "+aMailFrom) ;
    }
  }
  /** cleanup */
  public void dispose ()
  {
    // Both fields are reset so the next use builds a new session and reconnects. If close()
    // throws, neither field is reset.
    try
    {
      if(transport!=null)
      {
        transport.close();
        transport = null;
      }
      session = null;
    }
    catch (MessagingException anExc)
    {
      logger.error("closing javax.mail.transport", anExc);
    }
  }
  /** creates a new message from the sender to the recipient of the mailto URL */
  Message newEmptyMessage(URL aRecipientMailtoUrl)
    throws CCException
  {
    // The first call creates the session; later messages reuse it.
    Message _result = new MimeMessage(getSession());

    // populate the mime with basic defaults
    try { _result.setFrom(emailFrom);}
    catch (MessagingException e)
    {
      logger.error("setting sender email to javamail message", e);
      throw new CCException (CCErrorCodeManager.ERROR_CONFIGURATION, "error in sender email "+emailFrom.toString(), e);
    }
    try
    {
      // the file part of URL is 'mailto:' done by URL parser
      // note: the Recipient Email Address should not contain any headers so the input string
      // aRecipientMailtoUrl.getFile()  may be missing stuff like    ?subject=xxx&cc=xxxxx
      // so we strip everything from the first ? onwards
      String mailAddress = aRecipientMailtoUrl.getFile() ;
      // Everything from the first '?' on is dropped. "user@host?subject=x" becomes "user@host",
      // while "a?b?c" keeps "a".
      int q = mailAddress.indexOf('?') ;
      if ( q != -1 ) {
        mailAddress = mailAddress.substring(0,q) ;
      }

      // There is exactly one TO recipient. A malformed address throws AddressException, a
      // MessagingException, so it ends as ERROR_BAD_REQUEST.
      Address [] _addresses = { new InternetAddress(mailAddress) };
      _result.setRecipients(Message.RecipientType.TO, _addresses);
    }
    catch (MessagingException e)
    {
      logger.error("setting recipients email to javamail message", e);
      throw new CCException (CCErrorCodeManager.ERROR_BAD_REQUEST,"error in recipient email "+aRecipientMailtoUrl.toString(), e);
    }
    // The date reflects when the message was built, not when performSend runs.
    try {_result.setSentDate(new Date());}
    catch (MessagingException e)
    {
      logger.error("setting date to javamail message", e);
      throw new CCException (CCErrorCodeManager.ERROR_CONFIGURATION, "error in creating email ", e);
    }

    return _result;
  }
  public String toString()
  {
    StringBuffer _result = new StringBuffer(200) ;
    _result.append(getClass().getName()).append(" [");
    _result.append("smtpHostName=").append(smtpHostName).append(",");
    _result.append("port=").append(port).append(",");

    _result.append("username=").append(username).append(",");
    // the password is masked as this text ends up in logs
    _result.append("password=").append(password == null ? null : "****").append(",");

    // emailFrom is never null here, because the constructor throws if parsing fails.
    _result.append("emailFrom=").append(emailFrom.toString()).append(",");

    _result.append("]");

    return _result.toString();
  }
  /** sends the message to all its recipients */
  void performSend (Message aMailMessage)
    throws CCException
  {
    try {
      // Recipients are passed explicitly from the message, so every TO entry is used.
      Transport _transport = getTransport();

      // calling transport.send may not be reliable
      // as it cannot dig out the 'to addresses' from the javamail Message.
      // the behaviour is undefined when the header has multiple 'to'

      _transport.sendMessage(aMailMessage,
                            aMailMessage.getAllRecipients());
    }
    catch (MessagingException anExc)
    {
      // All send failures, including refused recipients, map to ERROR_IO.
      logger.error("sending "+aMailMessage, anExc);

      // XXX need to add a new error code
      throw new CCException (CCErrorCodeManager.ERROR_IO, "failure in sending",
                             anExc);
    }
  }
  /** obtains the javamail session */
  private Session getSession()
  {
    // The session captures host, port and debug setting once. Later changes to the SMTPProtocol
    // log level do not affect an existing session.
    if (session==null)
    {
      Properties props = new Properties();
      props.put("mail.smtp.host", smtpHostName);
      // Properties values must be Strings, because getProperty ignores non-String entries. That is
      // why port is converted.
      props.put("mail.smtp.port", ""+port);

      //setup debug
      // logger enabled if loglevel in TRACE or DEBUG
      boolean _jmailDebug = SMTPProtocol.logger.isDebugEnabled();

      props.put("mail.debug", ""+_jmailDebug);

      // getInstance, unlike getDefaultInstance, gives this connection its own session rather than
      // a process-wide one.
      session = Session.getInstance(props, null);
      session.setDebug(_jmailDebug);
    }

    return session;
  }
  /** obtains the javamail transport, connecting it on first use */
  private Transport getTransport()
    throws CCException
  {
    try
    {
      if (transport==null)
      {
        Transport _newTransport = getSession().getTransport("smtp");
        // The transport is connected once and reused by every later send on this connection until
        // dispose().
        _newTransport.connect(smtpHostName, port, username, password);
        transport = _newTransport;
      }
      return transport;
    }
    catch (NoSuchProviderException anExc)
    {
      // A missing smtp provider is a configuration error. Connection failures are reported as I/O
      // errors.
      logger.error("getting the javamail transport ", anExc);
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "failure in sending",
                            anExc);
    }
    catch (MessagingException anExc)
    {
      logger.error("connecting javamail transport "+this, anExc);
      throw new CCException(CCErrorCodeManager.ERROR_IO, "error in conneting to smtp server ",
                            anExc);
    }
  }
  /** closes the transport when the connection is collected */
  protected void finalize () throws Throwable
  {
      try {
         // The transport is closed even if the owner never calls dispose(). Close errors are
         // logged, not thrown.
         dispose();
      } finally {
         super.finalize();
      }
  }
}
