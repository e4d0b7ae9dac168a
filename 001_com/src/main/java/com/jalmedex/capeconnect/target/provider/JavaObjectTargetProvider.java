package com.jalmedex.capeconnect.target.provider;

import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;

/**
 * Serves one fixed object and ignores the call's interface name. init still checks the licence as
 * the parent does.
 */
public class JavaObjectTargetProvider extends JavaClassTargetProvider {

  private Object instance;

  /**
   * <p>Creates a java object target.</p>
   * @param instance the instance to wrap
   */
  public JavaObjectTargetProvider(Object instance) {
    this.instance = instance;
  }

  /**
   * <p>Returns the instance for this JavaObjectTarget.  Note that as
   * the same instance is returned for every call, the implementation of
   * the instance must be thread safe.</p>
   * @param call ignored for java object targets.
   * @return the instance passed in.
   */
  public Object createTargetInstance(WSCallRequest call, int retryNumber) throws TargetException {
    return instance;
  }

}
