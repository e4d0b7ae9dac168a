package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.utils.I18NHelper;

/**
 * Captures all the configuration for the asynch call transport.
 */
public class AsynchCallTransportConfig {
  private final static I18NHelper resources =
      I18NHelper.getInstance(AsynchCallTransportConfig.class);

  /**
   * Defaults are used until a setter overrides them.
   */
  private int inboundCapacity = 1000;
  private int processingThreadCount = 1;
  /**
   * 30 * 60 * 1000 = 1,800,000 ms. This fits in int arithmetic without overflow.
   */
  private long receiveTimeoutMillis = 30 * 60 * 1000;   // 30 minutes


  public int getInboundCapacity() {
    return inboundCapacity;
  }

  /**
   * Allows the size of the inbound queue to be configured.
   * Queue capacity should be non-zero.
   *
   * @param aInboundCapacity
   */
  public void setInboundCapacity(int aInboundCapacity) {
    // Zero and negative capacities are rejected, and the previous value is kept.
    if (aInboundCapacity <= 0) {
      throw new IllegalArgumentException(resources.msg("asynchcfg.error.inbound.capacity", "" + aInboundCapacity));
    }
    this.inboundCapacity = aInboundCapacity;
  }

  public int getProcessingThreadsCount() {
    return processingThreadCount;
  }

  /**
   * Configured the amount of processing threads used to read from a channel/queue.
   *
   * @param aProcessingThreadCount
   */
  public void setProcessingThreadCount(int aProcessingThreadCount) {
    // At least one processing thread is required. Zero or negative values throw and leave the
    // count unchanged.
    if (aProcessingThreadCount <= 0) {
      throw new IllegalArgumentException(resources.msg("asynchcfg.error.thread.count", "" + aProcessingThreadCount));
    }
    this.processingThreadCount = aProcessingThreadCount;
  }

  public long getReceiveTimeoutMillis() {
    return receiveTimeoutMillis;
  }

  /**
   * Not range-checked. Zero or negative makes the receiver wait without a timeout.
   */
  public void setReceiveTimeoutMillis(long receiveTimeoutMillis) {
    this.receiveTimeoutMillis = receiveTimeoutMillis;
  }
}
