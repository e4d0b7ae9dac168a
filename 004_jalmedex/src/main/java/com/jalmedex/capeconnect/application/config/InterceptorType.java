/*
 * Defines four interceptor types as constants and resolves a type name to its constant, falling
 * back to Undefined for any name it does not know.
 */
package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;
import java.util.HashMap;

public class InterceptorType implements Serializable
{
  private static final String MessageInterceptorType = "MessageInterceptor";
  private static final String SoapInterceptorType = "SoapInterceptor";
  private static final String CallInterceptorType = "CallInterceptor";
  private static final String UndefinedType = "Undefined";

  public static final InterceptorType MessageInterceptor = new InterceptorType(
          MessageInterceptorType);
  public static final InterceptorType SoapInterceptor = new InterceptorType(
          SoapInterceptorType);
  public static final InterceptorType CallInterceptor = new InterceptorType(
          CallInterceptorType);
  public static final InterceptorType Undefined = new InterceptorType(UndefinedType);

  /**
   * Filled by the static block below; the constants are declared earlier, so they already exist
   * when the block stores them.
   */
  private static final HashMap types = new HashMap();

  static
  {
    types.put(MessageInterceptorType, MessageInterceptor);
    types.put(SoapInterceptorType, SoapInterceptor);
    types.put(CallInterceptorType, CallInterceptor);
    types.put(UndefinedType, Undefined);
  }

  private String type;

  private InterceptorType(String theType)
  {
    this.type = theType;
  }

  public String toString()
  {
    return type;
  }

  public static InterceptorType getInterceptorType(String theType)
  {
    // Unknown text or null yields null from the map, which is replaced by Undefined; e.g.
    // "CallInterceptor" returns the CallInterceptor constant.
    InterceptorType _type = (InterceptorType) types.get(theType);
    return _type != null ? _type : Undefined;
  }

  public int hashCode()
  {
    return type.hashCode();
  }

  /**
   * Compares the type text, so equality matches the name-based hashCode above.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof InterceptorType)
    {
      return type.equals(((InterceptorType) obj).type);
    }
    else
    {
      return false;
    }
  }
}
