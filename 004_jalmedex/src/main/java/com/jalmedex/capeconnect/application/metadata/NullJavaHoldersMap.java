package com.jalmedex.capeconnect.application.metadata;

import javax.xml.namespace.QName;

/**
 * NullJavaHoldersMap provides a NULL JavaHolderMap implementation. It always returns null.
 */
class NullJavaHoldersMap implements JavaHoldersMap {

  /**
   * @see com.jalmedex.capeconnect.application.metadata.JavaHoldersMap#getHolderTypeFor(java.lang.Class, javax.xml.namespace.QName)
   */
  public Class getHolderTypeFor(Class aJavaType, QName anXmlName) {
    // Always null, for any input including nulls; callers reach it through
    // JavaHoldersMap.NULL_IMPL since this class is package-private.
    return null;
  }

}
