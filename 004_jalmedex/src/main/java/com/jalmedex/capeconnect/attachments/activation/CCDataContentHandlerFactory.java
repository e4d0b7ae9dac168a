package com.jalmedex.capeconnect.attachments.activation;

import java.awt.datatransfer.DataFlavor;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;

public class CCDataContentHandlerFactory implements DataContentHandlerFactory
{
    /**
     * Keys are MIME-type strings as the handlers' flavors report them. Lookup is an exact string
     * match, so a type with parameters such as "text/xml; charset=utf-8" finds no handler.
     */
    private static final Map KNOWN_TYPES = new HashMap(11);

    static {
        // Registration order matters: a later handler replaces an earlier one for any MIME type
        // both claim.
        register(new XMLDataContentHandler());
        register(new OctetStreamDataContentHandler());
        register(new ImageDataContentHandler());
    }

    public static final void register(DataContentHandler handler)
    {
        DataFlavor[] list = handler.getTransferDataFlavors();
        // A handler that reports no flavors is ignored.
        if ( list == null ) {
            return;
        }
        for ( int i=0; i<list.length; i++ ) {
            KNOWN_TYPES.put( list[i].getMimeType(), handler );
        }
    }


    /**
     * Implements DataContentHandlerFactory.  Returns an instance
     * of the DataContentHandler class for the specified contentType.
     * Returns <code>null</code> if there is no known DataContentHandler.
     *
     * @param contentType The MIME type of the requested data.
     * @return The DataContentHandler instance for contentType.
     *
     * @see javax.activation.DataContentHandlerFactory#createDataContentHandler
     */
    public javax.activation.DataContentHandler createDataContentHandler( String contentType )
    {
        // Returns null for any type not registered.
        return (javax.activation.DataContentHandler)KNOWN_TYPES.get( contentType );
    }
}
