package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.utils.I18NHelper;

/**
 * Class which holds possible Jms server-specific transport configuration.  
 */
class JmsServerConfig
extends JmsConfig
{
  //==========================================================================
  // FIELDS
  //==========================================================================
  
  //--------------------------------------------------------------------------
  // Resources
  //--------------------------------------------------------------------------
  
  private final static I18NHelper resources = I18NHelper.getInstance(JmsServerConfig.class);

  //--------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------
  
  /**
   * The capacity of the jms server's inbound queue, in messages.
   */
  private int inboundCapacity = 1000;
  
  private int processingThreadCount = 1;
  
  private int maxSendRetries = 10;
  
  /**
   * Normally null, meaning that the application name is read from the
   * configured app name property of the message.  When set, this
   * application name is used for every request instead.
   */
  private String singleTargetAppName = null;
  
  //==========================================================================
  // CONSTRUCTOR
  //==========================================================================
  
  public JmsServerConfig()
  {
  }
  
  //==========================================================================
  // PUBLIC METHODS
  //==========================================================================

  public int getInboundCapacity()
  {
    return inboundCapacity;
  }

  public void setInboundCapacity(int aInboundCapacity)
  {
    if (aInboundCapacity<=0)
    {
      throw
        new IllegalArgumentException(
          resources.msg("jmsservercfg.error.inbound.capacity", ""+aInboundCapacity));
    }
    
    this.inboundCapacity = aInboundCapacity;
  }

  public int getProcessingThreadsCount()
  {
    return processingThreadCount;
  }

  public void setProcessingThreadCount(int aProcessingThreadCount)
  {
    if (aProcessingThreadCount<=0)
    {
      throw
        new IllegalArgumentException(
          resources.msg("jmsservercfg.error.thread.count", ""+aProcessingThreadCount));
    }
    
    this.processingThreadCount = aProcessingThreadCount;
  }

  public int getMaxSendRetries()
  {
    return maxSendRetries;
  }

  /**
   * Configure the number of times we repeat a JMS operation (mainly the
   * sending of a response to a queue or topic) if it fails.
   * @param aMaxSendRetries
   */
  public void setMaxSendRetries(int aMaxSendRetries)
  {
    if (aMaxSendRetries < 0)
    {
      throw
      new IllegalArgumentException(
          resources.msg("jmsservercfg.error.max.send.retries", ""+aMaxSendRetries));
    }
    
    this.maxSendRetries = aMaxSendRetries;
  }
  
  public String getTargetAppName()
  {
    return singleTargetAppName;
  }
  
  public void setTargetAppName(String aSingleTargetAppName)
  {
    this.singleTargetAppName = aSingleTargetAppName;
  }
}
