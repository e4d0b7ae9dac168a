package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.SerializationException;

/**
 * A Constraint object restricts the valid value of an element or attribute
 * beyond the restriction in it's XSD type. 
 * 
 */
public interface Constraint {

  /**
   * Apply this constraint to an unparsed value. 
   *
   * @param unparsedValue unparsed value to validate against constraint
   * @return an unparsed string value for the value.
   */
  public String applyToUnparsedValue(String unparsedValue)
      throws SerializationException;

  /**
   * Apply this constraint to a parsed value. 
   *
   * @param parsedValue parsed value to validate against constraint
   * @return possibly the parsedValue or possibly another object that
   *   should replace the original (i.e like a default value) or null.
   */
  public Object applyToParsedValue(Object parsedValue)
      throws SerializationException;
  
  /**
   * Indicate if this value requires a parsed or unparsed value for checking.
   * @return true if this Constraint implementation requires an parsed value.
   */
  public boolean requiresParsedValue();
  
  /**
   * For constraints that require a parsed value (i.e. requiresParsedValue() 
   * returns true) this method returns the java.lang.Class of the parsed value.
   * 
   * For other constraints, thie method can return null.
   * 
   * @return the java.lang.Class of the parsed value that this Constraint
   *   can handle.
   */
  public Class getParsedClass();
}
