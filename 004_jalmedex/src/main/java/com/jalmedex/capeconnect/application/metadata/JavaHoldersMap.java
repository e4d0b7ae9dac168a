package com.jalmedex.capeconnect.application.metadata;

import javax.xml.namespace.QName;

/**
 * Maps Java argument types and their XML types to the corresponding Java holder classes.
 */
public interface JavaHoldersMap {
  /**
   * Shared instance for callers that need no holder types; it returns null for every lookup.
   */
  public static final JavaHoldersMap NULL_IMPL = new NullJavaHoldersMap();
  
  public abstract Class getHolderTypeFor(Class aJavaType, QName anXmlName);
}
