package com.jalmedex.capeconnect.message;

import com.jalmedex.utils.exception.NestingException;

/**
 * An exception thrown when an error occurs obtaining the content
 * of a {@link CCMessageAttachment} or {@link CCMessageRootPart}.
 *
 */
public class CCMessageException extends NestingException {

  /**
   * Creates an empty CCMessageException
   *
   */
  public CCMessageException() {
    super();
  }

  /**
   * Creates a new CCMessageException with the given message
   *
   * @param msg the detail message
   *
   */
  public CCMessageException(String msg) {
    super(msg);
  }

  /**
   * Creates a new CCMessageException, nested on an Exception.
   *
   * @param msg the detail message
   * @param error the Exception to be nested within this CCMessageException
   *
   */
  public CCMessageException(String msg, Throwable error) {
    // The cause is kept so that callers such as getRootPartText can unwrap it with getCause.
    super(msg, error);
  }

}
