package com.jalmedex.utils.exception;

/**
 * This exception is thrown when an object or value cannot be represented in the
 * desired form.
 * Instances of this object or a subclass can be thrown in the event that a
 * value in a vector cannot be converted to a desired type.
 *
 */

public class TypeConversionException extends NestingException {
  // Creates a new <code>TypeConversionException</code> instance.
  public TypeConversionException() {
    super();
  }

  /**
   * @param reason The error description.
   */
  public TypeConversionException(String reason) {
    // With a message only, getCause returns null.
    super(reason);
  }

  /**
   * @param reason The error description.
   * @param cause The nested exception.
   */
  public TypeConversionException(String reason, Throwable cause) {
    // NestingException keeps the cause, returns it from getCause and prints it itself on older
    // JDKs.
    super(reason, cause);
  }
}
