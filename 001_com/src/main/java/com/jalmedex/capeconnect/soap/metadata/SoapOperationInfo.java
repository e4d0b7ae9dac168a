/*
 * Adds the SOAPAction value and a per-operation style (document or rpc) to an operation
 * description.
 */
package com.jalmedex.capeconnect.soap.metadata;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;

public interface SoapOperationInfo extends OperationInfo {

    public String getSoapAction();

    public void setSoapAction(String soapAction);

    public Style getStyle();

    public void setStyle(Style style);
}
