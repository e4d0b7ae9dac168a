package com.jalmedex.capeconnect.api.uri;

import java.io.Serializable;

/**
 * <p>Interface for CapeConnect URI objects.</p>
 */
public interface WSURI extends Serializable, Cloneable
{
  /**
   * <p>Gets the name of the Web Service operation object
   * method targeted by this URI.</p>
   * @return <code>String</code>
   *  Web Service operation name.
   */
  public String getMethodName();

  /**
   * <p>Gets the namespace name of the Web Service operation object
   * method targeted by this URI.</p>
   * @return <code>String</code>
   *  Web Service operation namespace URI.
   */
  public String getNamespaceUri();

  /**
   * <p>Gets the string representation of this URI.</p>
   * @return <code>String</code>
   *  URI string.
   */
  public String getUriString();

  /**
   * <p>Gets a clone of this object</p>
   * @return <code>Object</code>
   *         The cloned object
   */
  public Object clone();
}
