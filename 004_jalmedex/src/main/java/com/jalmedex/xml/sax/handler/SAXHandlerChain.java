/*
 * Heads a handler chain: its successor is the first real handler, and it keeps the ParserContext
 * that the chain shares. The list operations relink handlers and then reapply the head's context
 * so every link holds it. During parsing it creates or resets the context at startDocument. It
 * also records prefix mappings and element nesting in that context before passing each event on.
 */
package com.jalmedex.xml.sax.handler;

import com.jalmedex.xml.sax.ParserContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXHandlerChain extends ChainableSAXHandler
{
  public SAXHandlerChain()
  {
    super();
  }

  public SAXHandlerChain(ChainableSAXHandler firstHandler, ParserContext context)
  {
    super(firstHandler);
    // This runs after super, so the given context replaces the one copied from firstHandler and
    // reaches every link.
    setContext(context);
  }

  public void setFirstHandler(ChainableSAXHandler firstHandler)
  {
    setNextHandler(firstHandler);
  }

  public void removeHandler(ChainableSAXHandler handler)
  {
    if (handler == nextHandler)
    {
      setNextHandler(handler.nextHandler);
      // The removed handler is detached before its context is cleared; in the other order,
      // setContext(null) would recurse into handlers still in the chain.
      handler.setNextHandler(null);
      handler.setContext(null);
    }
    else
    {
      // The loop keeps a trailing pointer so the predecessor can be relinked; a handler not in the
      // chain leaves it unchanged.
      ChainableSAXHandler prev = nextHandler;
      ChainableSAXHandler current = nextHandler.getNextHandler();
      while (current != null)
      {
        if (current == handler)
        {
          prev.setNextHandler(current.nextHandler);
          current.setNextHandler(null);
          current.setContext(null);
          break;
        }
        prev = current;
        current = current.nextHandler;
      }
    }
  }


  public void insertFirstHandler(ChainableSAXHandler handler)
  {
    if (nextHandler != null)
    {
      ChainableSAXHandler lastHandler = handler;
      // The inserted handler may bring its own tail, so the old first handler is linked after that
      // tail's last link.
      while (lastHandler.nextHandler != null)
        lastHandler = lastHandler.nextHandler;
      lastHandler.setNextHandler(nextHandler);
    }
    // The context is saved because setNextHandler replaces it with the new handler's, which may be
    // null; setContext then restores it down the whole chain.
    ParserContext chainContext = context;
    setNextHandler(handler);
    setContext(chainContext);
  }

  public void appendHandler(ChainableSAXHandler handler)
  {
    if (nextHandler == null)
    {
      ParserContext chainContext = context;
      setNextHandler(handler);
      setContext(chainContext);
    }
    else
    {
      ChainableSAXHandler lastHandler = nextHandler;
      while (lastHandler.nextHandler != null)
        lastHandler = lastHandler.nextHandler;
      lastHandler.setNextHandler(handler);
      // Linking copied the appended handler's context into the old last link, so the chain's
      // context is reapplied to both.
      lastHandler.setContext(context);
    }
    // Any handlers already following the appended one are cut off, so exactly one handler is
    // added.
    handler.setNextHandler(null);
  }

  public void startDocument() throws SAXException
  {
    // An existing context is reset rather than replaced, so links holding it keep the same
    // instance.
    if (context == null)
      setContext(new ParserContext());
    else
      context.reset();
    super.startDocument();
  }

  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    context.addNamespacePrefix(prefix, uri);
    super.startPrefixMapping(prefix, uri);
  }

  public void startElement(String uri, String localName, String qname, Attributes attributes) throws SAXException
  {
    // The push happens before forwarding, so downstream handlers see the context after the push.
    context.push();
    super.startElement(uri, localName, qname, attributes);
  }

  public void endElement(String uri, String localName, String qname) throws SAXException
  {
    // The pop happens before forwarding, so downstream endElement calls see the context already
    // popped.
    context.pop();
    super.endElement(uri, localName, qname);
  }
}
