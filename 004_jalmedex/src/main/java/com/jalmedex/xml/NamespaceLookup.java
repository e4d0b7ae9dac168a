package com.jalmedex.xml;

/**
 * Resolves prefixes to namespace URIs and back. The empty-string prefix stands for the default
 * namespace, so results must be compared with null, not tested for emptiness; a null result means
 * nothing was found.
 */
public interface NamespaceLookup
{

  /**
   * Gets the prefix for the namespace URI indicated, or <code>null</code> if a
   * namespace definition for the URI could not be found. The prefix returned
   * could be the default namespace (ie - the empty String), so any use of the
   * return value should <b>always</b> check to see if the prefix is <code>null
   * </code> and should <b>never</b> check to see if the prefix is null or empty.
   * @param namespaceURI namespace URI to return the prefix for.
   * @return namespace prefix or <code>null</code> if no prefix could be found.
   */
  String getPrefixForURI (String namespaceURI);


  /**
   * Gets the non-default prefix for the namespace URI indicated, or <code>null
   * </code> if a prefixful namespace definition for the URI could not be found.
   * This method only ever returns the prefix of the prefixed namespace, so the
   * result should be checked to see if it is null. Do <b>not</b> check to see
   * if the result is null or empty.
   * @param namespaceURI namespace URI to return the prefix for.
   * @return namespace prefix or <code>null</code> if no prefix could be found.
   */
  String getNonDefaultPrefixForURI(String namespaceURI);


  /**
   * Gets the namespace URI for the prefix indicated, or <code>null</code> if a
   * namespace definition for the prefix could not be found. This method can lookup
   * prefixes for the namespace URI, and also the default namespace.
   * @param prefix prefix associated with the namespace URI.
   * @return namespace URI or <code>null</code> if no URI could be found.
   */
  String getURIForPrefix (String prefix);

}
