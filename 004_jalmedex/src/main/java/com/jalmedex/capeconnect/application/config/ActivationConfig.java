/*
 * Stores how an adapter is activated: a policy, a timeout in seconds and a retry count. The policy
 * is kept as its string form and turned back into an ActivationPolicy on each getPolicy call. That
 * call throws InvalidConfigException if the stored text is not accepted as a policy.
 */
package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;

public class ActivationConfig implements Serializable {
  private String policy;
  private int timeoutSeconds;
  private int maxRetries;

  public ActivationPolicy getPolicy() throws InvalidConfigException {
    return ActivationPolicy.getActivationPolicy(policy);
  }

  /**
   * thePolicy must be non-null, since toString is called on it.
   */
  public void setPolicy(ActivationPolicy thePolicy) {
    policy = thePolicy.toString();
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public void setTimeoutSeconds(int theTimeoutSeconds) {
    timeoutSeconds = theTimeoutSeconds;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public void setMaxRetries(int theMaxRetries) {
    maxRetries = theMaxRetries;
  }

  /**
   * Defaults to the per-request policy and one retry; timeoutSeconds keeps the int default of 0.
   */
  public ActivationConfig() {
    policy = ActivationPolicy.INSTANCE_REQUEST.toString();

    maxRetries = 1;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ActivationConfig)) {
      return false;
    }
    ActivationConfig aActivationConfig = (ActivationConfig) o;
    if (timeoutSeconds != aActivationConfig.timeoutSeconds) {
      return false;
    }
    if (maxRetries != aActivationConfig.maxRetries) {
      return false;
    }
    if (policy == null ? aActivationConfig.policy != null : !policy.equals(aActivationConfig.policy)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return (policy != null ? policy.hashCode() : 0) ^ timeoutSeconds ^ maxRetries;
  }

}
