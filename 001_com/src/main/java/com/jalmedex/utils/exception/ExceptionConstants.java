/*
 * Holds the flag and strings the exception classes use when printing nested traces and building
 * messages.
 */
package com.jalmedex.utils.exception;

/**
 * Constants related to exception handling.
 *
 */

public class ExceptionConstants {
  /** Construct a new <code>ExceptionConstants</code> object. */
  private ExceptionConstants() { /* Prevent instantiation. */ }

  /**
   * Computed once at class load; when false, CCException, NestingException,
   * NestingRuntimeException and SOAPExceptionImpl skip printing their nested cause.
   */
  public static final boolean FIX_STACK_TRACE = ExceptionUtils.isJdkLessThan14();
  public static final String SEPARATOR = ":";
  /**
   * LocationException wraps a location as "[loc] " before the message.
   */
  public static final String LOCATION_PREFIX = "[";
  public static final String LOCATION_SUFFIX = "] ";
  public static final String CAUSED_BY = "Caused by: ";
  public static final String NESTED_EXCEPTION = "Nested Exception: ";
  public static final String NESTED_THROWABLE = "Nested Throwable: ";
  /**
   * getUserMessage looks up key "x" as "x.user" first, falling back to "x".
   */
  public static final String USER = ".user";
}
