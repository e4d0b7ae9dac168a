/*
 * Signals invalid configuration, such as a rejected activation policy, with a message and
 * optionally a nested cause.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.exception.NestingException;

public class InvalidConfigException extends NestingException {

  public InvalidConfigException(String msg) {
    super(msg);
  }

  public InvalidConfigException(String msg, Exception ex) {
    super(msg, ex);
  }

  public InvalidConfigException(String msg, Throwable error) {
    super(msg, error);
  }

}
