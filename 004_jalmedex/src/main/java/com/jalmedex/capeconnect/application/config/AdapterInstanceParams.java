/*
 * Extends the shared definition data with an activation configuration, which takes part in
 * equality and hashing.
 */
package com.jalmedex.capeconnect.application.config;

public class AdapterInstanceParams extends AbstractDefinition {
  private ActivationConfig activationConfig = new ActivationConfig();

  public ActivationConfig getActivationConfig() {
    return activationConfig;
  }

  public void setActivationConfig(ActivationConfig theActivation) {
    activationConfig = theActivation;
  }

  public AdapterInstanceParams() {}

  public boolean equals(Object o) {
    // Requires an AdapterInstanceParams, not just any AbstractDefinition, so a plain definition
    // with the same base fields is not equal to this one.
    if (o instanceof AdapterInstanceParams) {
      return super.equals(o) && activationConfig.equals(((AdapterInstanceParams) o).activationConfig);
    }
    return false;
  }

  public int hashCode() {
    return super.hashCode() ^ activationConfig.hashCode();
  }

} // End of AdapterInstanceParams
