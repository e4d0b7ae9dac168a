/*
 * Defines four fixed activation policies (request, session, user and application) as instances of
 * an EnumType subclass. The shared policies map is passed to the inherited fromString and
 * fromValue helpers for lookup. getActivationPolicy adds a configuration-level lookup that reports
 * an unknown string as a configuration error.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

public class ActivationPolicy extends EnumType {
  private static final long serialVersionUID = 6795611424819619801L;

  private static final I18NHelper resources = I18NHelper.getInstance(ActivationPolicy.class);
  private static final String PER_REQUEST_KEY = "request";
  private static final String PER_SESSION_KEY = "session";
  private static final String PER_USER_KEY = "user";
  private static final String PER_APPLICATION_KEY = "application";

  /**
   * Shared lookup table for the EnumType helpers. Static fields initialize in textual order, so
   * this map exists before the four instances below are constructed.
   */
  private static final HashMap policies = new HashMap();

  public static final ActivationPolicy INSTANCE_REQUEST = new ActivationPolicy(PER_REQUEST_KEY);

  public static final ActivationPolicy INSTANCE_SESSION = new ActivationPolicy(PER_SESSION_KEY);

  public static final ActivationPolicy INSTANCE_USER = new ActivationPolicy(PER_USER_KEY);

  public static final ActivationPolicy INSTANCE_APPLICATION = new ActivationPolicy(PER_APPLICATION_KEY);

  protected ActivationPolicy(String theType) {
    super(theType);
  }


  protected Map getValueMap() {
    return policies;
  }


  public static final ActivationPolicy fromString(String string) throws IllegalArgumentException {
    return (ActivationPolicy) fromString(ActivationPolicy.class, policies, string);
  }

  public static final ActivationPolicy fromValue(Object value) throws IllegalArgumentException {
    return (ActivationPolicy) fromValue(ActivationPolicy.class, policies, value);
  }

  public String getValue() {
    return toString();
  }


  /**
   * Rethrows the IllegalArgumentException from fromString as InvalidConfigException, with the
   * localized activationpolicy.invalid.error message naming the rejected string.
   */
  public static ActivationPolicy getActivationPolicy(String aTypeString) throws InvalidConfigException {
    try {
      return fromString(aTypeString);
    } catch (IllegalArgumentException e) {
      throw new InvalidConfigException(resources.msg("activationpolicy.invalid.error", aTypeString));
    }
  }

}
