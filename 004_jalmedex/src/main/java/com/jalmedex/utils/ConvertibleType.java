package com.jalmedex.utils;

/**
 * This interface is mainly targetted at ensuring
 * that the various number types in Java (Integer,
 * Float, etc) can be treated uniformly in situations
 * where conversion is required. In particular,
 * it makes it possible to set and get the same
 * value in different types using a comon interface.
 *
 */
public interface ConvertibleType {

  /**
   * Set the value of this object in terms of its argument.
   * @param val the value to assign.
   * @return <code>true</code> if the assignment was successful
   */
  public boolean setValueFrom(Object val);

  /**
   * Get the value of this object in terms of the target object
   * class.
   *
   * @param c the class for which the object is required.
   * @return the converted value in an object of the specified class.
   */
  public Object getValueAs(Class c);
}
