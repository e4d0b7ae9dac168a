package com.jalmedex.ccvalue;

import java.io.Serializable;

/** CCValueResolver - resolvers value references, and maintains an id and instance association for a value
    (eg: binding an id reference, and/or java instance).
    Not an ordinary CCValue, but can contain ccvalues
 */
public interface CCValueResolver extends CCValueProvidable, Serializable {

  /** Bind a string id to a ccvalue.  Original value must be non-null, but
      resolved value can be null.  Resolved value is not NECESSARILY removed.
      If value not set, automatically bound to itself.
  */
  void registerId(String resolvableId, CCValue ccvalue)
    throws CCValueException;

  CCValue resolveId(String resolvableId, boolean promotable);

  /** Register the existing java instance to the model's representation,
      using the WeakReference ccvalue to receive the callback latch
      mechanism.  In fact, anything call the CCValue reference to find
      the original instance should succeed!
  */
  void registerInstance(Object aJavaInstance);
  CCValue registerInstance(Object aJavaInstance, CCValue aCCValue);

  /** Finds the value assocated with a java instance.  Returns null if none found. */
  CCValue resolveInstance(Object instance);


  /** Finds the value to resolve a CCValue or representation.  If a CCValue, then returns the CCValue.
      If a representation value, then checks resolvder for supporting instance, and returns
      the associated CCValue, if any.
      @param originator - the source of the resolution.
      @return the CCValue, or null if the resolvabled value has not been registered, or is otherwise
              unresolvbable.
  */
  CCValue resolveCCValue(CCValue originator);


}
