/*
 * Implements each Logger method by passing the same arguments to one wrapped logger fixed at
 * construction and returning its result. It keeps no state of its own: the name, the enabled
 * checks and the level setters all read or change the delegate, so this wrapper and any other
 * holder of that delegate see the same settings. Subclasses can override single methods and leave
 * the rest forwarded.
 */
package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;

/**
 * Logger that passes every call on to another logger.
 */
public class DelegatingLogger implements Logger {

  /**
   * Final, so the target cannot be swapped after construction.
   */
  private final Logger delegate;
  
  public DelegatingLogger(Logger aDelegate) {
    // Not checked for null; a null delegate fails with NullPointerException on the first forwarded
    // call.
    delegate = aDelegate;
  }

  public void debug(CCResourceBundle bundle, ResourceKey key, Object[] args) {
    // Level filtering and formatting from the bundle happen inside the delegate, not here.
    delegate.debug(bundle, key, args);
  }

  public void debug(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
    delegate.debug(bundle, key, args, t);
  }

  public void debug(String message) {
    delegate.debug(message);
  }

  public void debug(String message, Throwable t) {
    delegate.debug(message, t);
  }

  public void error(CCResourceBundle bundle, ResourceKey key, Object[] args) {
    delegate.error(bundle, key, args);
  }

  public void error(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
    delegate.error(bundle, key, args, t);
  }

  public void error(String message) {
    delegate.error(message);
  }

  public void error(String message, Throwable t) {
    delegate.error(message, t);
  }

  public void fatal(CCResourceBundle bundle, ResourceKey key, Object[] args) {
    delegate.fatal(bundle, key, args);
  }

  public void fatal(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
    delegate.fatal(bundle, key, args, t);
  }

  public void fatal(String message) {
    delegate.fatal(message);
  }

  public void fatal(String message, Throwable t) {
    delegate.fatal(message, t);
  }

  public String getName() {
    // The reported name is the delegate's, so the wrapper cannot be told apart from it by name.
    return delegate.getName();
  }

  public void info(CCResourceBundle bundle, ResourceKey key, Object[] args) {
    delegate.info(bundle, key, args);
  }

  public void info(String message) {
    delegate.info(message);
  }

  public boolean isDebugEnabled() {
    return delegate.isDebugEnabled();
  }

  public boolean isInfoEnabled() {
    return delegate.isInfoEnabled();
  }

  public boolean isWarnEnabled() {
    return delegate.isWarnEnabled();
  }

  public void setDebugEnabled(boolean aBoolean) {
    // Changes the delegate itself, so the change reaches every user of that logger, not only this
    // wrapper.
    delegate.setDebugEnabled(aBoolean);
  }

  public void setInfoEnabled(boolean aBoolean) {
    delegate.setInfoEnabled(aBoolean);
  }

  public void setWarnEnabled(boolean aBoolean) {
    delegate.setWarnEnabled(aBoolean);
  }

  public void warning(CCResourceBundle bundle, ResourceKey key, Object[] args) {
    delegate.warning(bundle, key, args);
  }

  public void warning(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
    delegate.warning(bundle, key, args, t);
  }

  public void warning(String message) {
    delegate.warning(message);
  }

  public void warning(String message, Throwable t) {
    delegate.warning(message, t);
  }

}
