package com.jalmedex.ccvalue;

/** Indicates a CCValue implements the ability to be resolved. */
public interface CCValueResolvable {

  /** Set the id representing the identity of the target value. */
  public void setResovableId(String id);

  /** The resolvable id for the target value */
  public String getResolvableId();

  /** Sets the mapped resolver for the value.  This should rarely be needed.,
      as it is already registered in the appropriate map!
  */
  public void setResolver(CCValueResolver resolver);


  /** gets the (possibly inherited) resolver for the value.
      may be null, in which case the current thread is used to materialze a
      resolver.
  */
  public CCValueResolver getResolver();

}
