package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;

/**
 * Length facet constraint.
 */
public class LengthConstraint implements Constraint, Cloneable {

  // ==================== Instance fields ========================

  private int length, minLength, maxLength;

  // ==================== Constructors ===========================

  public LengthConstraint() {
    // -1 marks each facet as unset. The setters store any int without a check.
    this.length = -1;
    this.minLength = -1;
    this.maxLength = -1;
  }

  // ==================== LengthConstraint Objects ======================

  /**
   * Length facet constraint.
   * @return length
   */
  public int getLength() {
    return length;
  }
  /**
   * Length facet constraint.
   * @param length length
   */
  public void setLength(int length) {
    this.length = length;
  }
  /**
   * MinLength facet constraint.
   * @return minLength
   */
  public int getMinLength() {
    return minLength;
  }
  /**
   * MinLength facet constraint.
   * @param minLength
   */
  public void setMinLength(int minLength) {
    this.minLength = minLength;
  }
  /**
   * MaxLength facet constraint.
   * @return maxLength
   */
  public int getMaxLength() {
    return maxLength;
  }
  /**
   * MaxLength facet constraint.
   * @param maxLength
   */
  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  // ==================== Core functionality =====================

  /**
   * Check the length of the unparsed value.
   */
  public String applyToUnparsedValue(String value) throws SerializationException {
    if (value == null) {
      throw new SerializationException("value cannot be null");
    }
    checkLength(value.length());
    return value;
  }
  protected void checkLength(int valueLength) throws SerializationException {
    // length is checked first, then minLength and maxLength. So a value failing several facets
    // reports the length mismatch.
    if ((length != -1) && (valueLength != length)) {
      throw new SerializationException(
        new StringBuffer("length of value (")
        .append(valueLength)
        .append(") does not match length facet value (")
        .append(length)
        .append(")")
        .toString());
    }
    if ((minLength != -1) && (valueLength < minLength)) {
      throw new SerializationException(
        new StringBuffer("length of value (")
        .append(valueLength)
        .append(") is less than minLength facet value (")
        .append(minLength)
        .append(")")
        .toString());
    }
    if ((maxLength != -1) && (valueLength > maxLength)) {
      throw new SerializationException(
        new StringBuffer("length of value (")
        .append(valueLength)
        .append(") is greater than maxLength facet value (")
        .append(maxLength)
        .append(")")
        .toString());
    }
  }
  /**
   * Do nothing - string is good enough.
   */
  public Object applyToParsedValue(Object value) throws SerializationException {
    return value;
  }
  /**
   * Parsed form not needed.
   * @return false
   */
  public boolean requiresParsedValue() {
    return false;
  }
  /**
   * Do nothing - string is good enough.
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
  public void restrict(LengthConstraint restriction) throws SchemaException {
    if (restriction == null) {
      return;
    }
    // length and the min/max pair exclude each other. For example, restricting with length 5
    // clears both limits, and restricting with maxLength 8 clears length. A min or max the
    // restriction leaves unset is kept.
    if (restriction.length >= 0) {
      // we have either length= or min= and max=
      this.length = restriction.length;
      this.minLength = -1;
      this.maxLength = -1;
    }
    else {
      if (restriction.maxLength >= 0) {
        this.length = -1;
        this.maxLength = restriction.maxLength;
      }
      if (restriction.minLength >= 0) {
        this.length = -1;
        this.minLength = restriction.minLength;
      }
    }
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
