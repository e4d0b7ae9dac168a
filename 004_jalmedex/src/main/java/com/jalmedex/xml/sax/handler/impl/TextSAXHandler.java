/*
 * Writes SAX events back out as XML text in a StringBuffer that is reused across parses. Start
 * tags get their attributes with values passed through XmlUtils.cleanString, followed by namespace
 * declarations replayed by the context through replayPrefixMapping. End tags and character data
 * are appended as received. Of the events overridden here, only startDocument reaches a next
 * handler.
 */
package com.jalmedex.xml.sax.handler.impl;

import com.jalmedex.xml.sax.PrefixMappingReplayable;
import com.jalmedex.xml.sax.handler.ChainableSAXHandler;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.Reader;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An implementation of the SAX <tt>DocumentHandler</tt> that constructs a well-formed XML document within the
 * specified <tt>StringBuffer</tt>.
 */
public class TextSAXHandler extends ChainableSAXHandler
  implements PrefixMappingReplayable
{
  private static final int DEFAULT_BUFFER_SIZE = 4096;

  private StringBuffer buffer;

  public TextSAXHandler()
  {
    super();
  }

  public TextSAXHandler(ChainableSAXHandler nextHandler)
  {
    super(nextHandler);
  }

  /**
   * The buffer is created in startDocument, so getString and getReader need a parse to have
   * started first.
   */
  public StringBuffer getStringBuffer()
  {
    return buffer;
  }

  public String getString()
  {
    return buffer.toString();
  }

  public Reader getReader()
  {
    return new StringReader(buffer.toString());
  }

  public void startDocument() throws SAXException
  {
    super.startDocument();
    // An existing buffer is cleared rather than replaced, so a StringBuffer obtained earlier shows
    // the new output.
    if (buffer != null)
      buffer.delete(0, buffer.length());
    else
      buffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    context.storePrefixMappings(true);
  }

  public void endDocument() throws SAXException
  {
  }


  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    buffer.append('<').append(qName);

    int attribCount;
    if (attributes != null && (attribCount = attributes.getLength()) > 0)
    {
      for (int i = 0; i < attribCount; i++)
      {
        buffer.append(' ').append(attributes.getQName(i)).append("=\"").append(
          XmlUtils.cleanString(attributes.getValue(i))).append('"');
      }
    }

    // The replay runs before the closing bracket, so the xmlns attributes land inside the start
    // tag.
    context.replayPrefixMappings(this);
    buffer.append('>');
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    buffer.append("</").append(qName).append('>');
  }

  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // Text is appended as received, without passing through cleanString.
    buffer.append(ch, start, length);
  }

  public void replayPrefixMapping(String prefix, String uri) throws SAXException
  {
    buffer.append(" xmlns");
    // An empty prefix writes a default declaration. Prefix a with uri u writes xmlns:a="u".
    if (prefix.length() > 0)
      buffer.append(':').append(prefix);
    buffer.append("=\"").append(uri).append('"');
  }
}
