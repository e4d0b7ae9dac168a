package com.jalmedex.xml.sax.handler;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Root of the project's SAX handlers: a SAX DefaultHandler, so a handler can be given to a SAX
 * parser or to a SAXWriter as it is. Every callback does nothing unless a subclass overrides it.
 */
public abstract class AbstractSAXHandler extends DefaultHandler
{
}
