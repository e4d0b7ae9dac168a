package com.jalmedex.capeconnect.ccvalue.helpers;

import java.io.UnsupportedEncodingException;

/**
 *  In order for the {@link DOMElementHelper} class to work with the
 *  mime assistant class without requiring a reference to it, the
 *  mime assistant must implement this interface.
 */
public interface DOMElementMimeAssistant {


    //------------------------------------------------------------------
    //  Public methods
    //------------------------------------------------------------------

    /**
     *  Creates and returns a mime-attachment to represent the specified
     *  XML document text.
     */
    Object getMimeAttachment(
        String  encoding,
        String  xmlText
    ) throws UnsupportedEncodingException;

}
