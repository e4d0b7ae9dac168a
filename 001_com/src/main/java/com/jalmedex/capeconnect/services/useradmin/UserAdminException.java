/*
 * Exception for user administration failures; the two-argument constructor passes an underlying
 * cause up to NestingException.
 */
package com.jalmedex.capeconnect.services.useradmin;

import com.jalmedex.utils.exception.NestingException;

public class UserAdminException extends NestingException {
  public UserAdminException() {
    super();
  }

  public UserAdminException(String msg) {
    super(msg);
  }

  public UserAdminException(String msg, Throwable error) {
    super(msg, error);
  }
}
