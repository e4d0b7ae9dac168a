package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;

import java.util.HashSet;
import java.util.Set;

/**
 * Enumeration facet constraint.
 */
public class EnumerationConstraint implements Constraint, Cloneable {

  // ==================== Instance fields ========================

  private Set enumerationValues;

  // ==================== Constructors ===========================

  public EnumerationConstraint() {
    this.enumerationValues = new HashSet(11);
  }

  // ==================== EnumerationConstraint Objects ======================

  /**
   * Add value to enumeration.
   * @param value the enumeration value
   */
  public void addValue(String value) {
    enumerationValues.add(value);
  }

  // ==================== Core functionality =====================

  /**
   * Apply constraint to unparsed value.
   * @param value the unparsed value
   * @return the value
   * @throws SerializationException value is not one of the enumerated values
   */
  public String applyToUnparsedValue(String value) throws SerializationException {
    // Matching is exact and case-sensitive on the unparsed string, so surrounding whitespace makes
    // a value miss. A null value is rejected unless null was added.
    if (!enumerationValues.contains(value)) {
      throw new SerializationException(
        new StringBuffer("value '")
        .append(value)
        .append("' does not match enumeration values: ")
        .append(enumerationValues)
        .toString());
    }
    return value;
  }
  /**
   * Do nothing - unparsed value is good enough.
   * @param value the parsed value
   * @return the value
   * @throws SerializationException (there never is one)
   */
  public Object applyToParsedValue(Object value) throws SerializationException {
    return value;
  }
  /**
   * Parsed form not needed.
   * @return false
   */
  public boolean requiresParsedValue() {
    // False means the check runs on the raw string, so enumeration values are compared as text,
    // not as parsed values.
    return false;
  }
  /**
   * Do nothing - string is good enough.
   * @return String
   */
  public Class getParsedClass() {
    return (stringClass == null ?
      (stringClass = classForName("java.lang.String")) :
      stringClass);
  }
  static Class stringClass;

  // ==================== Utility methods ========================

  /**
   * Restrict self
   *
   * @param restriction the restricting versions
   * @throws SchemaException the specified restriction is not allowed
   */
  public void restrict(EnumerationConstraint restriction) throws SchemaException {
    if (restriction == null) {
      return;
    }
    if (restriction.enumerationValues == null) {
      return;
    }
    // The restriction's set replaces this one rather than being intersected with it. Both objects
    // then share the same Set, as do clones, so a later addValue on either is seen by both.
    this.enumerationValues = restriction.enumerationValues;
  }
  /**
   * Clone the constraint.
   *
   * @return the cloned object
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException shouldNotHappen){
      return null;
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
