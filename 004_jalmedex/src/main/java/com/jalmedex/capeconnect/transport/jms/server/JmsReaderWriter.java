package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.transport.BadRequestException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.jms.JmsCCMessageHeaders;
import com.jalmedex.capeconnect.transport.jms.common.CorrelationStrategy;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.IOException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * JmsReaderWriter for converting between CCMessage and JMS message.
 * 
 * This class is called when a request message arrives, to convert 
 * it into a CCMessage, and when a response is returned (the operation
 * has been executed) to convert the CCMessage response back into a JMS
 * message, and send it.
 */
class JmsReaderWriter
implements TransportReaderWriter
{
  //==========================================================================
  // FIELDS
  //==========================================================================

  //--------------------------------------------------------------------------
  // Logger
  //--------------------------------------------------------------------------

  private final static Logger logger = LogControl.getLogger(JmsReaderWriter.class);

  private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

  //--------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------

  protected final Message jmsRequestMessage;
  protected final JmsSessionPool jmsSessionProvider;
  protected final JmsServerConfig jmsServerConfig;
  protected String requestJMSId;
  protected String lazyAppName;
  
  /**
   * Call context property naming the application to set on the response.
   */
  private static final String CALLBACK_PROP = "asynchronous.callback.appname";


  //==========================================================================
  // PUBLIC METHODS
  //==========================================================================

  public JmsReaderWriter(Message aJmsRequestMessage,
                         JmsSessionPool aJmsSessionProvider,
                         JmsServerConfig aJmsServerConfig)
  {
    jmsRequestMessage = aJmsRequestMessage;
    jmsSessionProvider = aJmsSessionProvider;
    jmsServerConfig = aJmsServerConfig;
  }

  //==========================================================================
  // TransportReaderWriter IMPL
  //==========================================================================

  /**
   * aRequestMessage is a newly created CCMessage.  Fill in its details from
   * the JMS Message passed to our constructor.
   *
   * @param aCCMessage The CCMessage to populate with details from the request.
   * @throws TransportException 
   */
  public void requestToMessage(CCMessage aCCMessage)
    throws TransportException
  {
    try
    {
      requestJMSId = jmsRequestMessage.getJMSMessageID();
      aCCMessage.setMessageID(jmsRequestMessage.getJMSMessageID());
      aCCMessage.setHeaders(new JmsCCMessageHeaders(jmsRequestMessage));

      // resolve the target application for this request
      
      String _appName = getAppName();
      aCCMessage.setAppName(_appName);
      
      String _userName = jmsRequestMessage.getStringProperty("JMSXUserID");
      if ((_userName != null) && (_userName.length() > 0))
      {
        aCCMessage.getCallContext().setCallerPrincipal(new CallerIdentity(_userName));
      }
          
      aCCMessage.setRootPartText(((TextMessage)jmsRequestMessage).getText());
    }
    catch (JMSException aJMSException)
    {
      throw new TransportException(
        resources.msg("jmsreaderwriter.error.read", aJMSException.getMessage()), 
        aJMSException);
    }
    catch (ClassCastException aClassCastException)
    {
      throw new TransportException(
        resources.msg("jmsreaderwriter.error.jmsmsgcast", jmsRequestMessage));
    }
  }

  /**
   * Send the response, retrying up to the configured maximum number of
   * send retries.
   */
  public void messageToResponse(CCMessage aResponseCCMessage)
    throws TransportException
  {
    messageToResponseImpl(aResponseCCMessage, jmsServerConfig.getMaxSendRetries());
  }

  /**
   * Log the failure to send, together with the response and request text.
   */
  public void errorToResponse(TransportException aTransportException,
                              CCMessage aResponse, 
                              CCMessage aRequest)
  {
    logger.error(
      resources.msg(
        "jmsreaderwriter.error.cantsend", 
        getTextAtAnyCost(aResponse), 
        getTextAtAnyCost(aRequest), 
        aTransportException.getMessage()), 
      aTransportException);
  }

  
  //--------------------------------------------------------------------------
  // PROTECTED METHODS
  //--------------------------------------------------------------------------
  
  protected void messageToResponseImpl(CCMessage aResponseCCMessage, 
                                       int aMaxRetriesOnError)
    throws TransportException
  {
    boolean _jmsSuccess = false;
    boolean _logInLoop = true;
    int _retryCount = 0;

    do
    {
      try
      {
        if (aResponseCCMessage != null)
        {
          sendJmsResponse(aResponseCCMessage);
        }

        // 2 = message-based acknowledgement
        if (jmsServerConfig.getConsumerConfig().getAcknowledgementMode()==2)
        {
          // Acknowledge the request message when message-based
          // acknowledgement is configured.
          jmsRequestMessage.acknowledge();
        }

        if (_retryCount>0)
        {
          logger.info(
            resources.msg(
              "jmsreaderwriter.info.attempts.success", 
              requestJMSId, 
              ""+_retryCount));
        }
        
        _jmsSuccess = true;
      }
      catch (JMSException e)
      {
        int _moreRetries = aMaxRetriesOnError-_retryCount;

        /* 
         * Log the first failure; later ones only when debug logging is enabled
         */
        if (_logInLoop)
        {
          logger.error(
            resources.msg(
              "jmsreaderwriter.error.send.willretry", 
              requestJMSId, 
              e.getMessage(), 
              _moreRetries+""), 
            e);
          _logInLoop=logger.isDebugEnabled();
        }
        
        if (_moreRetries>0)
        {
          // Wait before the next attempt.
          
          try
          {
            Thread.sleep(jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis());
                         
          }
          catch (InterruptedException aInterruptedException)
          {
            Thread.currentThread().interrupt();
            break;
          }
        }
      }
      catch (NamingException e)
      {
        int _moreRetries = aMaxRetriesOnError-_retryCount;

        /* 
         * Log the first failure; later ones only when debug logging is enabled
         */
        if (_logInLoop)
        {
          logger.error(
            resources.msg(
              "jmsreaderwriter.error.send.willretry", 
              requestJMSId, 
              e.getMessage(), 
              _moreRetries+""), 
            e);
          _logInLoop=logger.isDebugEnabled();
        }
        
        if (_moreRetries>0)
        {
          // Wait before the next attempt.
          
          try
          {
            Thread.sleep(jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis());
                         
          }
          catch (InterruptedException aInterruptedException)
          {
            Thread.currentThread().interrupt();
            break;
          }
        }
      }
  }
    while ((aMaxRetriesOnError > _retryCount++) && (!_jmsSuccess));
  
    // All attempts failed, or waiting between attempts was interrupted.

    if (!_jmsSuccess)
    {
      throw new TransportException(
        resources.msg("jmsreaderwriter.error.send.failed", requestJMSId));
    }
  }

  /**
   * Send the response to the request's reply destination, using a session
   * reserved from the pool of sessions.
   */
  protected void sendJmsResponse(CCMessage aResponseCCMessage)
    throws TransportException, JMSException, NamingException
  {
    SessionWrapper _sessionWrapper = null;
    Destination _dest = null;
    boolean _sessionIsGood = false;

    try
    {
      _dest = getReplyDestination();
      _sessionWrapper = jmsSessionProvider.reserveSession(_dest instanceof Queue);
      
      TextMessage _jmsReplyMessage = _sessionWrapper.getSession().createTextMessage();

      CorrelationStrategy _corrStrat = CorrelationStrategy.getStrategy(_jmsReplyMessage);
      _corrStrat.beforeSendResponse(_jmsReplyMessage, jmsRequestMessage);
      
      // Set the appname: either from the callContext of the response CCMessage, 
      // or if that's null, the app name of the request.
      String _asynchCallbackAppname = 
        aResponseCCMessage.getCallContext().getAppConfigProperty(CALLBACK_PROP);
      
      if (_asynchCallbackAppname==null)
      {
        _asynchCallbackAppname = getAppName();
      }
      
      JmsUtil.setAppName(_asynchCallbackAppname, _jmsReplyMessage, jmsServerConfig);
      
      JmsCCMessageHeaders.toJms(aResponseCCMessage.getHeaders(), _jmsReplyMessage);
      
      _jmsReplyMessage.setText(aResponseCCMessage.getRootPartText());

      _sessionWrapper.sendTo( _jmsReplyMessage, _dest);
      _sessionIsGood = true;
    }
    catch (IOException e)
    {
      // The session itself is fine; only the response content could not be read.
      
      _sessionIsGood = true;

      throw new TransportException(
        resources.msg("jmsreaderwriter.error.reading.replyccmessage", requestJMSId), e);
    }
    finally
    {
      jmsSessionProvider.returnSession(_dest instanceof Queue, _sessionWrapper, _sessionIsGood);
    }
  }

  /**
   * Work out where the reply message should be sent:
   * 1)  The request message JMSReplyTo drives this.  If it's missing, we can't
   *     send the reply message, so we throw an exception.
   *
   * @return Destination The destination of the reply message
   */
  private Destination getReplyDestination()
    throws TransportException, JMSException
  {
    Destination _replyToDestination = jmsRequestMessage.getJMSReplyTo();

    if (logger.isDebugEnabled())
    {
      logger.debug("response destination is " + _replyToDestination);
    }

    if (_replyToDestination==null)
    {
      throw new BadRequestException(
        resources.msg("jmsreaderwriter.error.noreplyto", requestJMSId));
    }
    else
    {
      return _replyToDestination;
    }
  }

  /**
   * Must be crash-proof in this method - it's used within catch handlers so
   * if aMessage.get*() methods throw exceptions, we should find some way
   * to have some contextual, still-useful information.
   */
  protected String getTextAtAnyCost(CCMessage aMessage)
  {
    if (aMessage==null)
    {
      return "'null'";
    }
    else
    {
      try
      {
        return aMessage.getRootPartText();
      }
      catch (IOException e)
      {
        return ExceptionUtils.stackTraceToString(e);
      }
    }
  }

  /**
   * Lazily resolve the application name for the request message.
   * @throws JMSException 
   */
  private String getAppName()
    throws JMSException
  {
    if (lazyAppName==null)
    {
      lazyAppName = JmsUtil.getAppName(jmsRequestMessage, jmsServerConfig);
      
      if (logger.isDebugEnabled())
      {
        logger.debug("appName=" + lazyAppName + " for " + jmsRequestMessage);
      }
    }

    return lazyAppName;
  }
}
