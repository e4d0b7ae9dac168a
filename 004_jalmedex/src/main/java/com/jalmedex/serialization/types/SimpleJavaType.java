package com.jalmedex.serialization.types;

/**
 * A JavaType whose values convert to and from one string. fromString takes the target class
 * because one implementation may handle several classes.
 */
public interface SimpleJavaType extends JavaType {

  /** Translate the object into a string representation
   * @param obj The object to translate
   * @exception TypesException Generic types error
   * @return The string
  */
  public String asString(Object obj) throws TypesException;

  /** Create an object out of a string
   * @param value The string to translate
   * @param cls The class of the object to create
   * @exception TypesException Generic types error
   * @return The object
  */
  public Object fromString(String value, Class cls) throws TypesException;

  /** Determine if this type provides support for this class
   * @param cls The class to test
   * @return true if the class is handled by this type
  */
  public boolean canHandleClass(Class cls);
}
