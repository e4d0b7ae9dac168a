package com.jalmedex.capeconnect.application;

/**
 * Creates new call contexts for {@link CallContextFactory}.
 */
public interface CallContextProvider
{
  /**
   * Creates a new CallContext
   */
  CallContext createCallContext();
}
