package com.jalmedex.capeconnect.api.uri;

/**
 * <p>Interface for CapeConnect operation URI objects.</p>
 *
 * @see WSURI
 */
public interface WSCallUri extends WSURI
{
  /* *********************************************** */
  /* Constants used to format and convert CCURI objects... */

  /**
   * <p>Underlying URL protocol used to implement internal CapeConnect URNs.
   * See java.net.URL for details.</p>
   * @see java.net.URL
   */
  public static final String INTERNAL_URN = "capeconnect";

  /* ********************************************* */
  /* Methods exposing attributes of CapeConnect URIs */
  /**
   * <p>Gets the name of the application to which a CCURI objects refers.</p>
   * @return <code>String</code>
   *  Application name.
   */
  public String getApplicationName();

  /**
   * <p>Gets the name of a CCURI objects name of the interface to which a CCURI objects
   * refers.</p>
   * @return <code>String</code>
   *  Interface name.
   */
  public String getInterfaceName();

  /**
   * <p>Gets the name of a CCURI objects namespace for a response message when making an outbound request.</p>
   * @return <code>String</code>
   *  Response Namespace URI.
   */
  public String getResponseNamespaceUri();

  /**
   * <p>Gets the internal URI string for a WS URN complying with the CapeConnect
   * URI format.</p>
   * @return <code>String</code>
   *  URL formatted resource URI string.
   */
  public String getInternalUriString();

  /**
   * <p>Gets the name of the intended target server for a CCURI objects upon serialization.
   * This method does not form part of the <code>WSURI</code> interface definition.</p>
   * @return <code>String</code>
   *  Target server name.
   */
  public String getTargetName();
}
