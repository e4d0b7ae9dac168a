/*
 * Connects the SMTP listener to CCMessage handling. Inbound, readRequest runs a full SMTP session
 * through SMTPProtocol, and each DATA body is buffered as a SimpleSMTPDataHandler in messages.
 * Each call then hands out one buffered mail, copying its headers, subject-derived app name, path
 * parameters and body into the CCMessage. Outbound, sendResponse builds a reply email on a
 * connection configured from system config. It is addressed to the request's Reply-To or From, has
 * subject "RE: ...", and carries In-Reply-To/References set from the request's Message-ID. The
 * messages list is shared by the data handler and readRequest, and a new session starts only once
 * it is empty.
 */
package com.jalmedex.capeconnect.message.transport.smtp;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.utils.assertion.Assert;
import com.orbware.config.BaseConfigHandler;
import com.orbware.config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Handle SMTP transport over sockets.
 */
public class SMTPTransport extends SMTPClientTransport {

  private static final String HEADER_SUBJECT         = "Subject";
  private static final String HEADER_MESSAGE_ID      = "Message-ID";
  private static final String HEADER_IN_REPLY_TO     = "In-Reply-To";
  private static final String HEADER_REFERENCES      = "References";
  private static final String HEADER_FROM            = "From";
  private static final String HEADER_REPLY_TO        = "Reply-To";

  /**
   * The lowercase forms are the keys for lookups in the request context. The mixed-case names are
   * used when writing headers on the outgoing email.
   */
  private static final String HEADER_SUBJECT_LCASE   = HEADER_SUBJECT.toLowerCase();
  private static final String HEADER_FROM_LCASE      = HEADER_FROM.toLowerCase();
  private static final String HEADER_REPLY_TO_LCASE  = HEADER_REPLY_TO.toLowerCase();
  private static final String HEADER_MESSAGE_ID_LCASE = HEADER_MESSAGE_ID.toLowerCase();

  private SMTPProtocol protocol;
  /**
   * Filled by smtpStreamHandler during protocol.talk and drained in arrival order by readRequest.
   */
  private List messages;
  
  public SMTPTransport() {
    protocol = new SMTPProtocol();
    messages = new ArrayList(2);
  }

  /**
   *   inbound message
   */
  public boolean readRequest(Socket aSocket, CCMessage aCCmessage) throws IOException, CCException {
    // A new session is read only when no mails are buffered. If a session delivers three mails,
    // the three calls return true, true and false, and only the first touches the socket.
    if (messages.isEmpty()) {
      if (logger.isDebugEnabled()) {
        logger.debug("readRequest from " + aSocket.getInetAddress()
            + " " + aSocket.getPort());
      }
      aCCmessage.setProtocol("SMTP");
      protocol.talk(aSocket, smtpStreamHandler);
      // The session ended, through QUIT or an error, without any DATA being accepted.
      if (messages.size() == 0)
        throw new CCException(CCErrorCodeManager.ERROR_BAD_REQUEST, "no messages in request");
    }
        
    Object _smtpMessage = messages.remove(0);
    smtpToCC(_smtpMessage, aCCmessage);

    if (logger.isDebugEnabled()) {
      logger.debug("read CCMessageRequest\n" + aCCmessage.getMessageText());
    }

    // True means another call will return a further mail from the same session without reading the
    // socket.
    return !messages.isEmpty();
  }

  /**
   *   outbound/response message
   */
  public void sendResponse(CCMessage aResponseMessage, CCMessage aRequestMessage, Socket aSocket) throws IOException, CCException {
    if (logger.isDebugEnabled()) {
      logger.debug("sending response");
    }

    SMTPCCConnection _conn = null;
    try {
      // A connection is opened for each response and is disposed in finally even if building or
      // sending the reply fails.
      _conn = getConnectionToReply();
      String _replyAddress = getReplyAddress(aRequestMessage);

      // For example, an address "a@b" becomes the URL "mailto:a@b".
      Message _emailmsg =
          _conn.newEmptyMessage(new URL("mailto:" + _replyAddress));
      String _replySubject = getReplySubject(aRequestMessage);

      ccToJavamail(aResponseMessage, _replySubject, _emailmsg);
      setCorrelationHeaders(aRequestMessage, _emailmsg);
      _conn.performSend(_emailmsg);
    } finally {
      if (_conn != null)
        _conn.dispose();
    }
  }

  private String getReplyAddress(CCMessage aRequestMessage) {
    CCMessageContext _ctx = aRequestMessage.getContext();
    String _result;

    // Pick out the headers using their lowercase representations,
    // because email headers are case insensitive, and are sometimes sent
    // down in whatever style of case they like.
    String _replyTo = (String)_ctx.get(HEADER_REPLY_TO_LCASE);
    // A Reply-To made only of whitespace counts as absent, so From is used.
    if (_replyTo != null && _replyTo.trim().length() != 0) {
      _result = _replyTo;
    } else {
      String _from = (String)_ctx.get(HEADER_FROM_LCASE);
      _result = _from;
    }
    // Fails only when Reply-To is blank or missing and there is no From header either.
    Assert.PostCondition(_result != null, "no reply address");
    return _result;
  }

  private String getReplySubject(CCMessage aRequestMessage) {
    CCMessageContext _ctx = aRequestMessage.getContext();

    String _subject = (String)_ctx.get(HEADER_SUBJECT_LCASE);
    Assert.PostCondition(_subject != null, "no subject");

    // The prefix is added every time, so the subject "orders/42" becomes "RE: orders/42".
    return "RE: " + _subject;
  }

  private void setCorrelationHeaders(CCMessage aRequestMessage, Message anEmailReponse) {
  	try {
	  	CCMessageContext _ctx = aRequestMessage.getContext();
			String _messageId = (String)_ctx.get(HEADER_MESSAGE_ID_LCASE);
			// Without a Message-ID the reply carries no correlation headers. A MessagingException
			// is only logged, so the response is still sent.
			if (_messageId != null) {
				anEmailReponse.setHeader(HEADER_IN_REPLY_TO, _messageId);
				anEmailReponse.setHeader(HEADER_REFERENCES, _messageId);
			}
  	} catch(MessagingException anExc) {
  		logger.error("setting response email correlation headers", anExc);
  	}
  }
  
  private SMTPCCConnection getConnectionToReply() {
    Config _cfg = Config.getSystemConfig(2);
    String _host = ((BaseConfigHandler)_cfg).getString(
        "capeconnect/ccx/soapserver/smtp-replies/host",
        "localhost"); // default value
    // Port 25 is used unless the config overrides it.
    int _port = ((BaseConfigHandler)_cfg).getInteger(
        "capeconnect/ccx/soapserver/smtp-replies/port",
        SMTPProtocol.DEFAULT_PORT); // return this at port 25 unless override
    // Username and password default to empty strings when not configured.
    String _username = ((BaseConfigHandler)_cfg).getString(
        "capeconnect/ccx/soapserver/smtp-replies/username", "");
    String _password = ((BaseConfigHandler)_cfg).getString(
        "capeconnect/ccx/soapserver/smtp-replies/password", "");
    String _email = ((BaseConfigHandler)_cfg).getString(
        "capeconnect/ccx/soapserver/smtp-replies/email-from", "soapserver@localhost");
    return new SMTPCCConnection(_host, _port, _username, _password, _email);
  }

  //
	// support inner classes and stuff

  private SMTPProtocol.IDataHandler smtpStreamHandler = new SMTPProtocol.IDataHandler() {
    // Runs during protocol.talk. Each DATA gets a fresh SimpleSMTPDataHandler that reads the body
    // and is appended to messages.
    public void readFrom(InputStream aStream) throws IOException, CCException {
      final SimpleSMTPDataHandler _sdh = new SimpleSMTPDataHandler(logger);
      _sdh.readFrom(aStream);
      messages.add(_sdh);
    }
  };

	private void smtpToCC(Object aSmtpMessage, CCMessage aCCmessage)
    throws CCException {
    SimpleSMTPDataHandler _sdh = (SimpleSMTPDataHandler)aSmtpMessage;
    CCMessageContext _msgContext = _sdh.getHeadersContext();

    //
    // copy the headers to the CCContext

    aCCmessage.setContext(_msgContext);

    // output headers (debug)

    if (logger.isDebugEnabled()) {
      Iterator i = _msgContext.nameIterator();
      while (i.hasNext()) {
        String _name = (String)i.next();
        logger.debug("smtpToCC \n header set to CCMessage: " + _name + "=" + _msgContext.get(_name));
      }
    }

    // appname is first piece of subject, anything else becomes path params

    String _subject = (String)_msgContext.get(HEADER_SUBJECT_LCASE);
    if (_subject == null)
      throw new CCException(CCErrorCodeManager.ERROR_BAD_REQUEST, "no subject in request");
    String appName = null;
    Vector v = new Vector();
    // The subject is split on "/". For example, "orders/create/urgent" gives appName "orders" and
    // pathParms ["create", "urgent"]. StringTokenizer skips empty tokens, so "/orders//create"
    // gives "orders" and ["create"]. A subject that is empty or made only of slashes leaves
    // appName null with an empty array.
    StringTokenizer st = new StringTokenizer(_subject, "/");
    int i = 0;
    while (st.hasMoreTokens()) {
      if (i == 0) {
        appName = st.nextToken();
      } else {
        v.add(st.nextToken());
      }
      i++;
    }
    String pathParms[] = new String[v.size()];
    v.copyInto(pathParms);

    _msgContext.set("cc.app.name", appName);
    _msgContext.set("cc.extra.path.info", pathParms);

    aCCmessage.setTargetAppName(appName);

    // Uri is unpredictable (can an email change its uri?)
    // Let's leave it wide open for the soap router.

    aCCmessage.setTargetURI(new CCUriImpl((String)null));

    // set the body as the message text
    aCCmessage.setMessageText(_sdh.getBodyText());
  }

}
