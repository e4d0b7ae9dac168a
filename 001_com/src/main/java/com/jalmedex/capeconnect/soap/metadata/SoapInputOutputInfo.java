/*
 * Adds SOAP body settings to an input or output message: encoding, use, namespace and the
 * qualified name of the body element that carries the message.
 */
package com.jalmedex.capeconnect.soap.metadata;

import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;

import javax.xml.namespace.QName;

public interface SoapInputOutputInfo extends InputOutputInfo {

    String getEncoding();

    void setEncoding(String anEncoding);

    String getNamespace();

    void setNamespace(String aNamespace);

    Use getUse();

    void setUse(Use aUse);

    QName getBodyElementName();

    void setBodyElementName(QName anBodyElementName);
}
