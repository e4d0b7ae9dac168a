package com.jalmedex.ccvalue;

/** Indicates a CCValue can supply providers.  This is intended for
    use with some CompoundValue implementations, which also need to
    support array and/or simple value representations.
*/
public interface CCValueProvidable {

  /** set the provider */
  public void setProvider(CCValueProvider newProvider);

  /** return the provider, or null if none is set. */
  public CCValueProvider getProvider();

}
