package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;

/**
 * Constraints for range of values.
 */
public abstract class BoundsConstraint implements Constraint, Cloneable {

  // ==================== Instance fields ========================

  private Object minInclusive, maxInclusive, minExclusive, maxExclusive;
  private boolean hasAnyConstraints;

  // ==================== Bounds Constraints =====================

  /**
   * Add min inclusive constraint.
   * @param value the value
   * @throws SchemaException
   */
  public void setMinInclusive(String value) throws SchemaException {
    // The string is parsed by the subclass first, so a malformed bound is rejected before any
    // field changes.
    setMinInclusiveInternal(parseValue(value));
  }
  private void setMinInclusiveInternal(Object value) throws SchemaException {
    // A new minInclusive may only raise the existing one; the other three bounds are stored
    // without comparison.
    if ((minInclusive != null) && lessThan(value, minInclusive))
      throw new SchemaException(
        new StringBuffer("cannot restrict minInclusive value (").append(
          minInclusive).append(" to lesser value ").append(value).toString());
    this.minInclusive = value;
    // Once set, this flag is never cleared, so applyToParsedValue checks the bounds from then on.
    this.hasAnyConstraints = true;
  }
  /**
   * Get min inclusive value.
   * @return min inclusive value, or null if not set
   */
  public Object getMinInclusive() {
    return minInclusive;
  }

  /**
   * Add min exclusive constraint.
   * @param value the value
   * @throws SchemaException
   */
  public void setMinExclusive(String value) throws SchemaException {
    setMinExclusiveInternal(parseValue(value));
  }
  private void setMinExclusiveInternal(Object value) throws SchemaException {
    this.minExclusive = value;
    this.hasAnyConstraints = true;
  }
  /**
   * Get min exclusive value.
   * @return min exclusive value, or null if not set
   */
  public Object getMinExclusive() {
    return minExclusive;
  }

  /**
   * Add max inclusive constraint.
   * @param value the value
   * @throws SchemaException
   */
  public void setMaxInclusive(String value) throws SchemaException {
    setMaxInclusiveInternal(parseValue(value));
  }
  private void setMaxInclusiveInternal(Object value) throws SchemaException {
    this.maxInclusive = value;
    this.hasAnyConstraints = true;
  }
  /**
   * Get max inclusive value.
   * @return max inclusive value, or null if not set
   */
  public Object getMaxInclusive() {
    return maxInclusive;
  }

  /**
   * Add max exclusive constraint.
   * @param value the value
   * @throws SchemaException
   */
  public void setMaxExclusive(String value) throws SchemaException {
    setMaxExclusiveInternal(parseValue(value));
  }
  private void setMaxExclusiveInternal(Object value) throws SchemaException {
    this.maxExclusive = value;
    this.hasAnyConstraints = true;
  }
  /**
   * Get max exclusive value.
   * @return max exclusive value, or null if not set
   */
  public Object getMaxExclusive() {
    return maxExclusive;
  }

  // ==================== Core functionality =====================

  /**
   * Apply All constraints to parsed value.
   * @param value parsed value
   * @return value - left unchanged
   * @throws SerializationException
   */
  public Object applyToParsedValue(Object value) throws SerializationException {
    // Without any bound, the value is returned as is and the subclass comparisons are never
    // called.
    if (!hasAnyConstraints) {
      return value;
    }
    // Each bound is tested only when set, and its comparison is always called with the bound on
    // the side that states the rule. For example, with maxExclusive 10, the value 10 fails because
    // lessThanOrEqual(10, 10) holds.
    if ((minInclusive != null) && lessThan(value, minInclusive)) {
      throw new SerializationException(
        new StringBuffer("value '").append(value).append(
          "' violates minInclusive facet").toString());
    }
    if ((minExclusive != null) && lessThanOrEqual(value, minExclusive)) {
      throw new SerializationException(
        new StringBuffer("value '").append(value).append(
          "' violates minExclusive facet").toString());
    }
    if ((maxInclusive != null) && lessThan(maxInclusive, value)) {
      throw new SerializationException(
        new StringBuffer("value '").append(value).append(
          "' violates maxInclusive facet").toString());
    }
    if ((maxExclusive != null) && lessThanOrEqual(maxExclusive, value)) {
      throw new SerializationException(
        new StringBuffer("value '").append(value).append(
          "' violates maxExclusive facet").toString());
    }
    return value;
  }
  /**
   * Apply all constraints to unparsed value.
   * @param value unparsed value
   * @return value - left unchanged
   * @throws SerializationException
   */
  public String applyToUnparsedValue(String value) throws SerializationException {
    // we have nothing to apply here in bounds
    return value;
  }
  /**
   * Parsed form is needed.
   * @return true
   */
  public boolean requiresParsedValue() {
    // True makes sure the value reaches applyToParsedValue as the object parseValue produces,
    // which the comparisons need.
    return true;
  }

  // ==================== Abstract methods =======================

  /**
   * Compare values for "less than".
   * @param laccessor left operand
   * @param raccessor right operand
   * @return true if left is less than right
   */
  abstract public boolean lessThan(Object laccessor, Object raccessor);
  /**
   * Compare values for "less than or equal".
   * @param laccessor left operand
   * @param raccessor right operand
   * @return true if left is less than or equal to right
   */
  abstract public boolean lessThanOrEqual(Object laccessor, Object raccessor);
  /**
   * Parse value for comparison.
   * @param value unparsed value
   * @return parsed value
   * @throws SchemaException
   */
  abstract public Object parseValue(String value) throws SchemaException;

  // ==================== Utility methods ========================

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
  /**
   * Restrict self
   *
   * @param restriction the restricting versions
   * @throws SchemaException the specified restriction is not allowed
   */
  public void restrict(BoundsConstraint restriction) throws SchemaException {
    // An inclusive bound in the restriction wins over an exclusive one on the same side. Setting
    // one kind leaves any existing bound of the other kind in place, so both are then enforced.
    if (restriction == null) {
      return;
    }
    if (restriction.minInclusive != null) {
      setMinInclusiveInternal(restriction.minInclusive);
    }
    else if (restriction.minExclusive != null) {
      setMinExclusiveInternal(restriction.minExclusive);
    }
    if (restriction.maxInclusive != null) {
      setMaxInclusiveInternal(restriction.maxInclusive);
    }
    else if (restriction.maxExclusive != null) {
      setMaxExclusiveInternal(restriction.maxExclusive);
    }
  }
}
