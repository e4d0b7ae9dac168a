package com.jalmedex.ccvalue;

/** A SimpleValue is the representation for a simple value.
 */
public interface SimpleValue extends CCValue {
  /** Set the value - value must be compatible with ValueType.  */
  void setRepresentation(Object value);
}
