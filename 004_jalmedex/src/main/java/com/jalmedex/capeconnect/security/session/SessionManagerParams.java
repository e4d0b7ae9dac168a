/*
 * Holds the settings for a session manager: timeout, session limit, cleanup frequency and delay,
 * store class name, client-address checking and store-specific properties. Unset values are
 * resolved in the getters, not at construction: a non-positive timeout becomes five minutes, a
 * null store class becomes the in-memory store, and a null address flag reads as true. Cleanup
 * frequency is returned as stored, so the caller decides what zero and negative values mean.
 * equals and hashCode use the raw fields, so two objects that read back the same defaults can
 * still be unequal.
 */
package com.jalmedex.capeconnect.security.session;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.util.Collections;
import java.util.Map;

/**
 * Parameters class for SessionManager module.
 */
public class SessionManagerParams
{
  /**
   * Returned by getSessionTimeout whenever the stored timeout is zero or negative.
   */
  public static final long DEFAULT_SESSION_TIMEOUT_MS = 300000; // 5 mins
  /** Default Session Store class. */
  private static final String DEFAULT_SESSION_STORE_CLASS =
      "com.jalmedex.capeconnect.security.session.impl.InMemorySessionStore";
  public static final boolean DEFAULT_CHECK_CLIENT_ADDRESS = true;

  /** Period when sessions expire (ms) */
  private long sessionTimeout;
  private int maxSessions;
  private long cleanupDelay;
  /** A negative value means don't cleanup sessions; zero means use the default. */
  private long cleanupFrequency;
  /** Class responsible for persisting sessions.  If left null the
   * InMemorySessionStore is used.
   */
  private String sessionStoreClass;
  /**
   * Boxed so that an object built with the no-argument constructor has a null flag, which
   * getCheckClientAddress reads as true.
   */
  private Boolean checkClientAddress;
  /** Persistent store specific properties. */
  private StringNameValueMapAdapter initParams = new StringNameValueMapAdapter();


  public SessionManagerParams()
  {
  }


  public SessionManagerParams(long sessionTimeout,
                              int maxSessions,
                              long cleanupFrequency,
                              long cleanupDelay,
                              String sessionStoreClass,
                              boolean checkClientAddress,
                              Map properties)
  {
    this.sessionTimeout = sessionTimeout;
    this.maxSessions = maxSessions;
    this.cleanupFrequency = cleanupFrequency;
    this.cleanupDelay = cleanupDelay;
    this.sessionStoreClass = sessionStoreClass;
    this.checkClientAddress = checkClientAddress ? Boolean.TRUE : Boolean.FALSE;
    // With null properties, the empty adapter from the field initialiser is kept, so initParams
    // stays non-null after either constructor.
    if (properties != null) {
      this.initParams = new StringNameValueMapAdapter();
      this.initParams.setMap(properties);
    }
  }


  public long getSessionTimeout()
  {
    // For example, a stored timeout of 0 or -5 both yield 300000, while 60000 is returned
    // unchanged.
    return (sessionTimeout <= 0) ? DEFAULT_SESSION_TIMEOUT_MS : sessionTimeout;
  }


  public int getMaxSessions()
  {
    return maxSessions;
  }


  public long getCleanupFrequency()
  {
    return cleanupFrequency;
  }


  public long getCleanupDelay()
  {
    return cleanupDelay;
  }


  public boolean getCheckClientAddress()
  {
    return (this.checkClientAddress == null) ? true : checkClientAddress.booleanValue();
  }


  public String getSessionStoreClass()
  {
    return (sessionStoreClass == null) ? DEFAULT_SESSION_STORE_CLASS : sessionStoreClass;
  }


  public Map getProperties()
  {
    // Yields an empty map when the adapter or its map is null; otherwise it yields a read-only
    // view, so callers cannot change the store properties through the returned map.
    Map properties = (initParams == null) ? Collections.EMPTY_MAP : initParams.getMap();
    return (properties == null) ? Collections.EMPTY_MAP
                                : Collections.unmodifiableMap(initParams.getMap());
  }


  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SessionManagerParams)) {
      return false;
    }

    final SessionManagerParams sessionManagerParams = (SessionManagerParams) o;

    if (cleanupDelay != sessionManagerParams.cleanupDelay) {
      return false;
    }
    if (cleanupFrequency != sessionManagerParams.cleanupFrequency) {
      return false;
    }
    if (maxSessions != sessionManagerParams.maxSessions) {
      return false;
    }
    if (sessionTimeout != sessionManagerParams.sessionTimeout) {
      return false;
    }
    // Null-safe comparison: two null flags are equal, but null and Boolean.TRUE differ even though
    // both read as true.
    if (checkClientAddress != null ? !checkClientAddress.equals(sessionManagerParams.checkClientAddress) : sessionManagerParams.checkClientAddress != null) {
      return false;
    }
    if (initParams != null ? !initParams.equals(sessionManagerParams.initParams) : sessionManagerParams.initParams != null) {
      return false;
    }
    if (sessionStoreClass != null ? !sessionStoreClass.equals(sessionManagerParams.sessionStoreClass) : sessionManagerParams.sessionStoreClass != null) {
      return false;
    }

    return true;
  }


  public int hashCode()
  {
    int result;
    // Each long is folded to an int by XOR of its high and low 32 bits, and the fields are
    // combined with multiplier 29. It covers the same seven fields that equals compares, so equal
    // objects hash alike.
    result = (int) (sessionTimeout ^ (sessionTimeout >>> 32));
    result = 29 * result + maxSessions;
    result = 29 * result + (int) (cleanupDelay ^ (cleanupDelay >>> 32));
    result = 29 * result + (int) (cleanupFrequency ^ (cleanupFrequency >>> 32));
    result = 29 * result + (sessionStoreClass != null ? sessionStoreClass.hashCode() : 0);
    result = 29 * result + (checkClientAddress != null ? checkClientAddress.hashCode() : 0);
    result = 29 * result + (initParams != null ? initParams.hashCode() : 0);
    return result;
  }
}
