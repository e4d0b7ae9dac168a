package com.jalmedex.capeconnect.ccvalue.helpers;

import com.jalmedex.activation.CCDataSource;

import java.io.UnsupportedEncodingException;

/**
 * Assistant that encapsulates the MIME attachment in a DataSource object.
 */
public class DOMElementMimeAssistantImpl
                    implements DOMElementMimeAssistant {


    //------------------------------------------------------------------
    //  DOMElementMimeAssistant methods
    //------------------------------------------------------------------

    /**
     *  Creates and returns a mime-attachment to represent the specified
     *  XML document text.
     */
    public Object getMimeAttachment(
        String  encoding,
        String  xmlText
    ) throws UnsupportedEncodingException {
        // A null encoding defaults to utf-8, and the same value is used both for the bytes and the
        // charset label, so the two always match.
        if (encoding == null) {
            encoding = "utf-8";
        }
        return new CCDataSource(xmlText.getBytes(encoding),
            "text/xml; charset=" + encoding);
    }

}
