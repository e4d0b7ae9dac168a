/*
 * Builds a namespace scope from the xmlns attributes of a DOM element and can chain one scope per
 * ancestor element as its parent, so lookups fall through outward. A plain xmlns attribute
 * replaces the scope's default namespace, and each xmlns:p attribute registers a prefix.
 */
package com.jalmedex.xml;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parses namespaces from a single element or from a element and its parents.
 */
public final class DOMNamespaces extends Namespaces
{
  private static final String MODULE = "common.xml.DOMNamespaces";

  private static final Logger logger = LogControl.getLogger(MODULE);
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

  public DOMNamespaces()
  {
  }

  /**
   * Creates namespaces for this element only.
   */
  public DOMNamespaces(Element element)
  {
    this(element, false);
  }

  public DOMNamespaces(Element element, Namespaces parent)
  {
    this(element, false);
    setParentNamespaces(parent);
  }

  public DOMNamespaces(Element element, boolean parents)
  {
    // A null element leaves an empty scope with no parent.
    if (element == null) {
      return;
    }

    if (!parents) {
      add(element);
    } else {
      Namespaces others = null;
      Node parent = element.getParentNode();
      // The recursion stops at the first ancestor that is not an Element, such as the Document
      // node, which ends the chain.
      if (parent != null && parent instanceof Element)
        others = new DOMNamespaces((Element)parent, true);
      setParentNamespaces(others);
      add(element);
    }
  }

  /**
   * Adds the namespaces declared on this element.
   */
  public void add(Element element)
  {
    if(element == null)
      return;

    NamedNodeMap attributes = element.getAttributes();
    int len = (attributes == null) ? 0 : attributes.getLength();
    boolean details = DEBUG.getDebugLevel() > 5;
    for (int i = 0; i < len; i++) {
      Attr attrib = (Attr)attributes.item(i);
      String name = attrib.getName();
      // Registering a prefix that this scope already holds, for example by calling add twice,
      // makes addNamespacePrefix throw IllegalArgumentException.
      if ("xmlns".equals(name)) {
        setDefaultNamespaceURI(attrib.getValue());
        if (details) {
          logger.debug("setting default namespace = " + attrib.getValue());
        }
      } else if (name.startsWith("xmlns:")) {
        // For the attribute xmlns:soap the registered prefix is soap.
        String nsTag = name.substring("xmlns:".length());
        String nsUri = attrib.getValue();
        addNamespacePrefix(nsTag, nsUri);
      }
    }
  }

  public Object clone()
  {
    return super.clone();
  }

}
