package com.jalmedex.capeconnect.soap.logger;

/**
 * Holds detail about an ErrorLog entry.
 * <p>
 * An entry consists of:
 * <ul>
 * <li>timestamp
 * <li>faultDetails
 * <li>soapRequest
 * <li>requestAttachments
 * <li>soapResponse
 * <li>responseAttachments
 * </ul>
 * 
 */
public class ErrorLogDetails {


  /** String representation of the error timestamp */
  private String timeStamp = "";


  /** Details of the Error fault as a String */
  private String faultDetails = "";


  /** String representation of the SOAP Request that caused the error */
  private String soapRequest = "";


  /** Reference to array of attachments delivered with the SOAP Request */
  private String[] requestAttachments = null;


  /** Reference to array of attachments delivered with the SOAP Response */
  private String[] responseAttachments = null;


  /** String representation of the associated SOAP Response */
  private String soapResponse = "";


  /**
   * Default Constructor
   */
  public ErrorLogDetails() {
    // Empty implementation
  }


  /**
   * Constructs an ErrorLogDetails populated with the input parameters.
   * 
   * @param aTimeStamp - String representation of the error timestamp
   * @param aFaultDetails - Details of the Error fault as a String
   * @param aSoapRequest - String representation of the SOAP Request that caused the error
   * @param theRequestAttachmentArray - Array of attachments delivered with the SOAP Request
   * @param theResponseAttachmentArray - Array of attachment(s) delivered with the SOAP Response
   * @param aSoapResponse - String representation of the associated SOAP Response
   */
  public ErrorLogDetails(
    String aTimeStamp,
    String aFaultDetails,
    String aSoapRequest,
    String[] theRequestAttachmentArray,
    String[] theResponseAttachmentArray,
    String aSoapResponse) {
    timeStamp = aTimeStamp;
    faultDetails = aFaultDetails;
    soapRequest = aSoapRequest;
    // The arrays are kept as given, not copied, so later changes to the caller's array show up in
    // this entry. The setters copy instead.
    requestAttachments = theRequestAttachmentArray;
    responseAttachments = theResponseAttachmentArray;
    soapResponse = aSoapResponse;
  }


  /**
   * Sets the timestamp for the error.
   * 
   * @param aTimeStamp - String representation of the error timestamp
   */
  public void setTimeStamp(String aTimeStamp) {
    timeStamp = aTimeStamp;
  }


  /**
   * Sets the fault details for the error.
   * 
   * @param aFaultDetails - fault details as String
   */
  public void setFaultDetails(String aFaultDetails) {
    faultDetails = aFaultDetails;
  }


  /**
   * Sets the SOAP Request that caused the error.
   * 
   * @param aSoapMessage - String representation of the SOAP request that caused the error
   */
  public void setSoapRequest(String aSoapMessage) {
    soapRequest = aSoapMessage;
  }


  /**
   * Associates an array of attachments to be logged along with the SOAP Request.
   * 
   * @param attachmentArray - String array representation of Attachments
   */
  public void setRequestAttachments(String[] attachmentArray) {
    // A null argument is ignored and the earlier value is kept. The attachments can't be cleared
    // back to null through this setter.
    if (attachmentArray == null) {
      return;
    }

    // This is a shallow copy, so replacing elements in the caller's array afterwards does not
    // change the logged entry.
    requestAttachments = new String[attachmentArray.length];
    for (int i = 0; i < attachmentArray.length; i++) {
      requestAttachments[i] = attachmentArray[i];
    }
  }


  /**
   * Sets the SOAP Response for this error.
   * 
   * @param aSoapMessage - String representation of associated SOAP Response
   */
  public void setSoapResponse(String aSoapMessage) {
    soapResponse = aSoapMessage;
  }


  /**
   * Associates an array of attachments to be logged along with the SOAP Response.
   * 
   * @param attachmentArray - String array representation of Attachments
   */
  public void setResponseAttachments(String[] attachmentArray) {
    // A null argument is ignored and the earlier value is kept. The attachments can't be cleared
    // back to null through this setter.
    if (attachmentArray == null) {
      return;
    }

    // This is a shallow copy, so replacing elements in the caller's array afterwards does not
    // change the logged entry.
    responseAttachments = new String[attachmentArray.length];
    for (int i = 0; i < attachmentArray.length; i++) {
      responseAttachments[i] = attachmentArray[i];
    }
  }


  /**
   * Returns the timestamp set for this error.
   * 
   * @return String representation of error timestamp
   */
  public String getTimeStamp() {
    return timeStamp;
  }


  /**
   * Returns the details of the fault that caused this error.
   * 
   * @return The fault details as a String
   */
  public String getFaultDetails() {
    return faultDetails;
  }


  /**
   * Returns the SOAP Request that caused this error.
   * 
   * @return String representation of the SOAP Request
   */
  public String getSoapRequest() {
    return soapRequest;
  }


  /**
   * Returns the SOAP Request attachments that were stored for this error.
   * 
   * @return Reference to a array of logged SOAP Request attachments
   */
  public String[] getRequestAttachments() {
    // Returns the stored array itself, so edits by the caller change this entry. It is null if no
    // attachments were ever set.
    return requestAttachments;
  }


  /**
   * Returns the SOAP Response that was returned at the time this error was logged.
   * 
   * @return String representation of the SOAP Response
   */
  public String getSoapResponse() {
    return soapResponse;
  }


  /**
   * Returns the SOAP Response attachments that were stored for this error.
   * 
   * @return Reference to a array of logged SOAP Response attachments
   */
  public String[] getResponseAttachments() {
    // Returns the stored array itself, so edits by the caller change this entry. It is null if no
    // attachments were ever set.
    return responseAttachments;
  }
}
