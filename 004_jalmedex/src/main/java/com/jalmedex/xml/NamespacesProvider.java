package com.jalmedex.xml;

/**
 * intended to be implemented by classes that can provide information about their
 * namespaces. <br>
 *
 */
public interface NamespacesProvider
{
  /**
   * Access the namespace stack in effect for this object.<br>
   * use this with UNSPECIFIED lifecycle.
   */
  Namespaces getNamespaces();

}
