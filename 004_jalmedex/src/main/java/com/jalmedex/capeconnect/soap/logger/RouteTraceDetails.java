package com.jalmedex.capeconnect.soap.logger;

/**
 * Holds the contents of a RouteLog entry
 * <p>
 * The routing detail is a summary of all the attributes in a route log entry for a requests
 * progress through the route.
 * <p>
 * <ul>
 * <li>"From" - the source address of this route portion
 * <li>"To" - The target destination (if available)
 * <li>"Direction" - inbound/outbound
 * <li>"Soap" - Soap message
 * <li>"Attachments" - paths of the message attachments
 * </ul>
 * 
 */
public class RouteTraceDetails {


  /** "From" - the source address of this route portion */
  private String from = "";


  /** "To" - The target destination (if available) */
  private String to = "";


  /** Route direction - inbound/outbound */
  private String direction = "";


  /** "Soap" - Soap message */
  private String soapMessage = "";


  /** path for message attachments */
  private String[] attachments = null;


  /**
   * Default Constructor
   */
  public RouteTraceDetails() {
    // This is an empty constructor
  }


  /**
   * Constructs a RouteTraceDetails with all input fields.
   * 
   * @param aFrom - "From" - the source address of this route portion
   * @param aTo - The target destination (if available)
   * @param aDirection - Route direction - inbound/outbound
   * @param aSoapMessage - "Soap" - Soap message
   * @param attachmentArray - path for each message attachment
   */
  public RouteTraceDetails(
    String aFrom,
    String aTo,
    String aDirection,
    String aSoapMessage,
    String[] attachmentArray) {
    from = aFrom;
    to = aTo;
    direction = aDirection;
    soapMessage = aSoapMessage;
    // The array is kept as given, not copied, unlike setAttachments.
    attachments = attachmentArray;
  }


  /**
   * Sets the 'From' portion of this route.
   * 
   * @param aFrom - String representation of the from endpoint in this route.
   */
  public void setFrom(String aFrom) {
    from = aFrom;
  }


  /**
   * Sets the 'To' portion of this route.
   * 
   * @param aTo - String representation of the to endpoint in this route.
   */
  public void setTo(String aTo) {
    to = aTo;
  }


  /**
   * Sets the route direction.
   * 
   * @param aDirection - String representation of the direction of this route.
   */
  public void setDirection(String aDirection) {
    direction = aDirection;
  }


  /**
   * Sets the soap message for this route.
   * 
   * @param aSoapMessage - String representation of the soap message routed.
   */
  public void setSoapMessage(String aSoapMessage) {
    soapMessage = aSoapMessage;
  }


  /**
   * Associates a collection of message attachments with this route.
   * 
   * @param attachmentArray - String array representation of the message attachment paths
   */
  public void setAttachments(String[] attachmentArray) {
    // A null argument is ignored and the earlier value is kept. The attachments can't be cleared
    // back to null this way.
    if (attachmentArray == null) {
      return;
    }

    // This is a shallow copy, so replacing elements in the caller's array afterwards does not
    // change this route.
    attachments = new String[attachmentArray.length];
    for (int i = 0; i < attachmentArray.length; i++) {
      attachments[i] = attachmentArray[i];
    }
  }


  /**
   * Returns the from endpoint detail defined for this route.
   * 
   * @return String representation of the from endpoint
   */
  public String getFrom() {
    return from;
  }


  /**
   * Returns the to endpoint detail defined for this route.
   * 
   * @return String representation of the to endpoint
   */
  public String getTo() {
    return to;
  }


  /**
   * Returns the direction for this route.
   * 
   * @return String representation of the direction for this route
   */
  public String getDirection() {
    return direction;
  }


  /**
   * Returns the attachment array defined for this route.
   * 
   * @return Reference to a array of route message attachments
   */
  public String[] getAttachments() {
    // Returns the stored array itself, and it may be null. The logger's route writers check for
    // null before iterating.
    return attachments;
  }


  /**
   * Returns the soap message logged for this route.
   * 
   * @return String representation of the SOAP Request routed
   */
  public String getSoapMessage() {
    return soapMessage;
  }

}
