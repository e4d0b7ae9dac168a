/*
 * Checked exception for correlation-service failures; each constructor passes nothing, a message,
 * or a message and a cause straight to NestingException.
 */
package com.jalmedex.capeconnect.services.correlation;

import com.jalmedex.utils.exception.NestingException;

public class CorrelationServiceException extends NestingException {
  public CorrelationServiceException() {
    super(); }

  public CorrelationServiceException(String msg) {
    super(msg); }

  public CorrelationServiceException(String msg, Throwable error) {
    super(msg, error); }

}
