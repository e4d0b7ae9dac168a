package com.jalmedex.utils.uid;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * <p>Base class for all UUID generators. <tt>getDefaultInstance()</tt> returns a UUID generator of the appropriate version e.g. <tt>UUIDGeneratorV4.</tt>
 * </p>
 */
public abstract class UUIDGenerator
{
  protected static String MODULE = "common.keygen.UUID";
  protected static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected static Logger logger = LogControl.getLogger(MODULE);
  private static UUIDGenerator defaultInstance;

  /**
   * Gets the default UUID generator, guaranteed not to be null.
   * @return UUID generator
   */
  public static UUIDGenerator getDefaultInstance()
  {
    // Created on the first call and reused by every later call, so this never returns null.
    if (defaultInstance == null) defaultInstance = new UUIDGeneratorV4();
    return defaultInstance;
  }

  /**
   * Package-private, so only classes in this package can extend it.
   */
  UUIDGenerator()
  {
  }

  /**
   * Generate a new UUID.
   */
  public abstract UUID newUUID();

}
