/*
 * A SOAP exception for a mandatory header that was not understood. It builds its message text from
 * a localised resource.
 */
package com.jalmedex.capeconnect.soap;

import com.jalmedex.utils.I18NHelper;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

public class MandatoryHeaderException extends SOAPException
{

    private String msg;
    private QName headerQName;

    private static final I18NHelper resources =
            I18NHelper.getInstance(MandatoryHeaderException.class);

    /**
     * super() passes no message, so the overridden getMessage is the only source of the text.
     */
    public MandatoryHeaderException(QName aHeaderQName)
    {
        super();
        headerQName = aHeaderQName;
    }

    public MandatoryHeaderException(Name aHeaderName)
    {
        super();
        // Converts the SAAJ Name to a QName using only its URI and local name. Any prefix is
        // dropped.
        headerQName = new QName(aHeaderName.getURI(), aHeaderName.getLocalName());
    }

    public String getMessage()
    {
        // The message is built lazily on the first call and cached in msg. Later calls reuse it,
        // and toString returns the same text.
        if (msg == null)
        {
            msg =
                resources.msg(
                    "header.error.mandatory_header_not_understood",
                    headerQName.toString());
        }
        return msg;
    }

    public String toString()
    {
        return getMessage();
    }
}
