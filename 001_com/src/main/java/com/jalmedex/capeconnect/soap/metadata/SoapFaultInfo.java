/*
 * Adds SOAP body settings to a fault description: encoding, use (encoded or literal), namespace
 * and style (document or rpc).
 */
package com.jalmedex.capeconnect.soap.metadata;

import com.jalmedex.capeconnect.application.metadata.FaultInfo;

public interface SoapFaultInfo extends FaultInfo {

    String getEncoding();

    void setEncoding(String encoding);

    Use getUse();

    void setUse(Use use);

    String getNamespace();

    void setNamespace(String namespace);

    Style getStyle();

    void setStyle(Style style);
}
