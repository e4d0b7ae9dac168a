package com.jalmedex.xml.sax.writer;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This interface abstracts the implementation of writing SAX events.
 * Particularly important when the SAX events are stored into some
 * in-memory representation.
 */
public interface SAXWriter
{
    /**
     * Replays the stored content as SAX events into the handler.
     */
    void write ( DefaultHandler handler )
        throws SAXException;
}
