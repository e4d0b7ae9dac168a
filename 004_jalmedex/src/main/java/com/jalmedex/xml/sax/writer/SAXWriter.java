package com.jalmedex.xml.sax.writer;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This interface is implemented by classes that write
 * SAX events to a ContentHandler from other API/Models
 * such as DOM.
 *
 */
public interface SAXWriter
{

    /**
     * Sets the ContentHandler
     * to write events to
     */
    public void setHandler(DefaultHandler handler);

    /**
     * Gets the content ContentHandler.
     */
    public DefaultHandler getHandler();

    /** Does all the work of writing from source nodes out
    as SAX events.
    */
    public void write() throws SAXException;

}
