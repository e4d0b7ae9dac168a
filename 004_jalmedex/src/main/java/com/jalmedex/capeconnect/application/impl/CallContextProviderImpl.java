/*
 * Builds a new, empty CallContextImpl on every call, so separate contexts never share properties
 * or disposables.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextProvider;

public class CallContextProviderImpl implements CallContextProvider
{
  /**
   * Creates a new CallContext
   */
  public CallContext createCallContext()
  {
    return new CallContextImpl();
  }
}
