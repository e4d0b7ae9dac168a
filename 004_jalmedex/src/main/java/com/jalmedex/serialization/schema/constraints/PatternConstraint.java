package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.regex.XsdRegex;
import com.jalmedex.serialization.schema.regex.XsdRegexException;
import com.jalmedex.serialization.schema.regex.XsdRegexFactory;
import com.jalmedex.utils.ArrayUtils;

/**
 * PatternConstraint facet constraint.
 */
public class PatternConstraint implements Constraint, Cloneable {

  // ==================== Instance fields ========================

  private XsdRegex[][] regexs; // CNF structure

  // ==================== Class fields ===========================

  private static final XsdRegexFactory factory = XsdRegexFactory.newInstance();

  // ==================== Constructors ===========================

  public PatternConstraint() {
    // Rows are ANDed and the patterns within a row are ORed. Row 0 holds this type's own patterns.
    this.regexs = new XsdRegex[1][]; // 1 AND
    this.regexs[0] = new XsdRegex[0]; // 0 ORs
  }

  // ==================== PatternConstraint Objects ======================

  /**
   * Add value to patterns.
   *
   * @param pattern pattern
   */
  public void addPattern(String pattern) throws SchemaException {
    try {
      XsdRegex regex = factory.createRegex(pattern);
      // Patterns added here go into row 0, so a value only needs to match one of them.
      regexs[0] = (XsdRegex[])ArrayUtils.append(regexs[0], regex);
    }
    catch (XsdRegexException e) {
      throw new SchemaException(
        new StringBuffer("invalid pattern '")
          .append(pattern).append("'")
          .toString(), e);
    }
  }

  // ==================== Core functionality =====================

  /**
   * Apply constraint to unparsed value.
   * @param value unparsed value
   * @return value
   * @throws SerializationException value does not match any pattern
   */
  public String applyToUnparsedValue(String value)
    throws SerializationException {
    for (int ands=0; ands<regexs.length; ands++) {
      XsdRegex[] regexAnd = regexs[ands];
      boolean matchedAnOr = false;
      for (int ors=0; ors<regexAnd.length; ors++) {
        if (regexAnd[ors].matches(value)) {
          matchedAnOr = true;
          break;
        }
      }
      // A row with no patterns matches nothing. A constraint whose row 0 is still empty therefore
      // rejects every value.
      if (!matchedAnOr) {
        throw new SerializationException("value failed to match pattern constraints");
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
    return (stringClass == null ?
      (stringClass = classForName("java.lang.String")) :
      stringClass);
  }
  static Class stringClass;

  public XsdRegex[] getPatterns() {
    // Only row 0 is returned; rows added by restrict are left out.
    return regexs[0];
  }

  public XsdRegex[][] getAllPatterns() {
    // The internal array itself is returned, so changes to it change this constraint.
    return regexs;
  }

  // ==================== Utility methods ========================

  /**
   * Restrict self
   *
   * @param restriction the restricting versions
   * @throws SchemaException the specified restriction is not allowed
   */
  public void restrict(PatternConstraint restriction) throws SchemaException {
    if (restriction == null) {
      return;
    }
    XsdRegex[][] others = restriction.getAllPatterns();
    for (int i=0; i<others.length; i++) {
      // Each row of the restriction becomes a separate AND row, so a value must match this
      // constraint and the restriction alike.
      this.regexs = (XsdRegex[][])ArrayUtils.append(this.regexs, others[i]);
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
