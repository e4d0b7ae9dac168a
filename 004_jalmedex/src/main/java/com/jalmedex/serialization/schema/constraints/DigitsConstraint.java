package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.utils.TypeUtils;

/**
 * Number of digits constraint.
 * 
 * <p>
 * <b>NOTE:</b> this is not an actual numeric facet constraint.
 * Rather it is a way to check the "shape" of an unparsed string value
 * to see if it could be a valid number.
 */
public class DigitsConstraint implements Constraint, Cloneable {

  // ==================== Instance fields ========================

  private int fractionDigits, totalDigits;

  // ==================== Constructors ===========================

  public DigitsConstraint() {
    // -1 marks a facet as unset. Every check tests for -1 before comparing.
    this.fractionDigits = this.totalDigits = -1;
  }

  // ==================== DigitsConstraint Objects ======================

  public void setFractionDigits(String value) throws SchemaException {
    try {
      // A parse failure reported as IllegalArgumentException becomes a SchemaException that names
      // the facet.
      setFractionDigitsInternal(TypeUtils.getint(value));
    }
    catch (IllegalArgumentException e) {
      throw new SchemaException(
        "invalid value for fractionDigits facet: "+value);
    }
  }
  private void setFractionDigitsInternal(int digits) throws SchemaException {
    // fractionDigits may not exceed totalDigits once totalDigits is set.
    if ((totalDigits != -1) && (digits > totalDigits)) {
      throw new SchemaException(
        new StringBuffer()
        .append("invalid value for fractionDigits (")
        .append(digits)
        .append(") as greater than totalDigits")
        .toString());
    }
    this.fractionDigits = digits;
  }
  public int getFractionDigits() {
    return fractionDigits;
  }

  public void setTotalDigits(String value) throws SchemaException {
    try {
      setTotalDigitsInternal(TypeUtils.getint(value));
    }
    catch (IllegalArgumentException e) {
      throw new SchemaException(
        "invalid value for totalDigits: "+value);
    }
  }
  private void setTotalDigitsInternal(int digits) throws SchemaException {
    // totalDigits must be at least 1 and never below a fractionDigits that is already set.
    if (digits < 1) {
      throw new SchemaException(
        "invalid value for digits facet: "+digits);
    }
    if ((fractionDigits != -1) && (digits < fractionDigits)) {
      throw new SchemaException(
        new StringBuffer()
          .append("value for digits facet (")
          .append(digits)
          .append(") cannot be less than value ")
          .append(" of fractionDigits facet (")
          .append(fractionDigits)
          .append(")")
          .toString());
    }
    this.totalDigits = digits;
  }
  public int getTotalDigits() {
    return totalDigits;
  }

  // ==================== Core functionality =====================

  /**
   * Check the number of total and fraction digits of the unparsed value.
   */
  public String applyToUnparsedValue(String value) throws SerializationException {
    // first check totalDigits
    int decimalPoint = -2; // -1 already taken
    int len = value.length();
    // The value's length counts at most one leading sign and one decimal point. For example, with
    // totalDigits 3, "-12.5" has length 5, drops to 4 for the '-' and to 3 for the '.', and
    // passes. A null value throws NullPointerException here.
    if ((totalDigits != -1) && (totalDigits < len)) {
      if (!Character.isDigit(value.charAt(0))) {
        --len;
      }
      if ((decimalPoint = value.indexOf('.')) > 0) {
        --len;
      }
      if (len > totalDigits) {
        throw new SerializationException(
          new StringBuffer()
            .append("facet violation: number of digits in value ")
            .append(value)
            .append(" greater than totalDigits='")
            .append(totalDigits)
            .append("'")
            .toString()
        );
      }
    }
    // then fractionDigits
    if (fractionDigits != -1) {
      // -2 means the point has not been searched for yet. -1 is already the not-found result of
      // indexOf.
      if (decimalPoint == -2) {
        decimalPoint = value.indexOf('.');
      }
      if (decimalPoint >= 0) {
        // Every character after the point counts, trailing zeros included. For example, "1.250"
        // has 3 fraction digits and fails fractionDigits 2.
        int digits = value.length() - decimalPoint - 1;
        if (digits > fractionDigits) {
          throw new SerializationException(
            new StringBuffer()
              .append("facet violation: number of fraction digits in value ")
              .append(value)
              .append(" greater than fractionDigits='")
              .append(fractionDigits)
              .append("'")
              .toString()
          );
        }
      }
    }
    return value;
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
    // The String class is looked up once and cached. Concurrent first calls at most repeat the
    // lookup and store the same Class.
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
  public void restrict(DigitsConstraint restriction) throws SchemaException {
    if (restriction == null) {
      return;
    }
    // fractionDigits is applied before totalDigits. Then a restriction such as total 1 and
    // fraction 1 passes against an existing fraction of 2. The other order would reject total 1 as
    // below fraction 2.
    if (restriction.fractionDigits >= 0) {
      setFractionDigitsInternal(restriction.fractionDigits);
    }
    if (restriction.totalDigits >= 0) {
      setTotalDigitsInternal(restriction.totalDigits);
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
      // The class is always present, so the checked exception is turned into an error instead of
      // being declared.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
