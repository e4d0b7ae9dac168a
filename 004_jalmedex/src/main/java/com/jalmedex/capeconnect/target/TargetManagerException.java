/*
 * Exception the target manager throws, e.g. when a name has no provider factory; both constructors
 * pass straight to ModuleException.
 */
package com.jalmedex.capeconnect.target;

import com.jalmedex.capeconnect.module.ModuleException;

public class TargetManagerException
extends ModuleException
{
  public TargetManagerException(String message)
  {
    super(message);
  }

  public TargetManagerException(String message, Throwable th)
  {
    super(message, th);
  }
}
