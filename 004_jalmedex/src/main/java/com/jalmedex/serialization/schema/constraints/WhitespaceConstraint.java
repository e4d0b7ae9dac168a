package com.jalmedex.serialization.schema.constraints;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.Constraint;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * WhitespaceConstraint facet constraint.
 */
public class WhitespaceConstraint implements Constraint, Cloneable {

  // ==================== Instance fields ========================

  private WhitespaceHelper helper;

  public static final String COLLAPSE = "collapse";
  public static final String PRESERVE = "preserve";
  public static final String REPLACE = "replace";

  /**
   * The three helpers are shared by every instance. The map is filled once in the static block and
   * only read afterwards.
   */
  private static final Map helpers = new HashMap(5);
  static {
    // this is like a singleton object - do once-only
    helpers.put(
      COLLAPSE,
      new WhitespaceHelper(COLLAPSE) {
        public String apply(String string) {
          return XmlUtils.collapseWhitespace(string);
        }
      });
    helpers.put(
      PRESERVE,
      new WhitespaceHelper(PRESERVE) {
        public String apply(String string) {
          return string;
        }
      });
    helpers.put(
      REPLACE,
      new WhitespaceHelper(REPLACE) {
        public String apply(String string) {
          return XmlUtils.replaceWhitespace(string);
        }
      });
  }

  // ==================== Constructors ===========================

  public WhitespaceConstraint(String behaviour) throws SchemaException {
    // Lookup is by exact facet text, so any value other than collapse, preserve or replace,
    // including null, is rejected.
    this.helper = (WhitespaceHelper)helpers.get(behaviour);
    if (helper == null) {
      throw new SchemaException(
        "invalid value for whiteSpace facet: "+behaviour);
    }
  }

  // ==================== WhitespaceConstraint Objects ======================

  /**
   * Get whitespace behaviour
   * @return behaviour
   */
  public String getWhitespace() {
    return helper.getWhitespace();
  }

  // ==================== Core functionality =====================

  /**
   * Apply the whitespace behaviour.
   *
   * @param value unparsed value
   * @return value with the whitespace behaviour applied, or null
   * @throws SerializationException cannot happen
   */
  public String applyToUnparsedValue(String value)
    throws SerializationException {
    if (value == null) {
      // Null passes through as null rather than reaching the helper.
      return null;
    }
    return helper.apply(value);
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
    // False means the whitespace rule runs on the raw string before any parsing.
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
  public void restrict(WhitespaceConstraint restriction) throws SchemaException {
    if (restriction == null) {
      return;
    }
    // A collapse behaviour may not be loosened. Otherwise the restriction's behaviour replaces
    // this one; helper is never null after construction, so this always replaces.
    if (COLLAPSE.equals(getWhitespace()) && !COLLAPSE.equals(restriction.getWhitespace())) {
      throw new SchemaException(
        "whiteSpace facet collapse cannot be restricted to "+restriction.getWhitespace());
    }
    if (restriction.helper != null) {
      this.helper = restriction.helper;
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

  // ==================== Inner Class =============================

  private static abstract class WhitespaceHelper {
    private String whiteSpace;
    WhitespaceHelper(String value) {
      this.whiteSpace = value;
    }
    String getWhitespace() {
      return whiteSpace;
    }
    /**
     * Each helper returns the transformed string. The preserve helper returns its argument
     * unchanged.
     */
    abstract String apply(String string);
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
