/*
 * Static helpers that move extension content between DOM elements and the addressing value
 * objects. Attributes and child elements are read into AttributeExtensible and ElementExtensible
 * objects and written back out, extensible objects are copied into one another, and AttributedURI
 * values are converted to and from element text. No state is kept; each method works only on its
 * arguments. After extension elements are read, callers run patchNamespaces so that each stored
 * element carries declarations for the namespaces it refers to.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributeExtensible;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.ElementExtensible;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AddressingUtils
{


    public static void copyAttributeExtensible(AttributeExtensible source,
                                               AttributeExtensible dest)
    {
        Iterator iter = source.getAttributeNames();
        while(iter.hasNext())
        {
            QName name = (QName)iter.next();
            dest.setAttribute(name, source.getAttribute(name));
        }
    }

    public static void copyElementExtensible(ElementExtensible source,
                                             ElementExtensible dest)
    {
        Iterator iter = source.getElements();
        while(iter.hasNext())
            dest.addElement((Element)iter.next());
    }

    /**
     * Returns the first stored element that QNameUtils.isMatch accepts for name, or null when
     * either argument is null or nothing matches.
     */
    public static Element findElement(ElementExtensible elements, QName name)
    {
        if ((elements == null) || (name == null)) return null;
        Iterator iter = elements.getElements();
        while(iter.hasNext())
        {
            Element element = (Element)iter.next();
            if (QNameUtils.isMatch(name, element)) return element;
        }
        return null;
    }

    /**
     * Appends deep copies of the extension elements, imported into the
     * owner document of the given element.
     */
    public static void writeElementExtensible(Element el, ElementExtensible obj)
    {
        // The owner document is looked up only when there is something to append, so an object
        // with no elements never touches el.
        if (obj==null) return;
        Iterator iter = obj.getElements();
        Document doc = null;
        if (iter.hasNext()) doc = el.getOwnerDocument();
        while (iter.hasNext())
        {
            el.appendChild(doc.importNode((Node) iter.next(), true));
        }
    }

    /**
     * obj is used without a null check; writeAttribute skips null attribute values instead of
     * writing them as empty attributes.
     */
    public static void writeAttributeExtensible(Element el,
                                                AttributeExtensible obj)
    {
        Iterator iter = obj.getAttributeNames();
        while(iter.hasNext())
        {
            QName name = (QName)iter.next();
            writeAttribute(el, name, obj.getAttribute(name));
        }
    }

    public static void writeAttribute(Element el, QName name, String value)
    {
        if(value==null) return;
        DOMUtils.setAttribute(el, name, value);
    }

    public static void readAttributeExtensible(Element el,
                                               AttributeExtensible obj,
                                               Set ignore)
    {
        if (el==null || obj==null) return;
        NamedNodeMap attribs = el.getAttributes();
        int len = attribs.getLength();
        if (len==0) return;
        for(int k=0; k<len; k++)
        {
            Attr attrib = (Attr)attribs.item(k);
            String localName = attrib.getLocalName();
            // Namespace declarations (an xmlns prefix or a default xmlns attribute) and XML Schema
            // instance attributes are never stored. For example, xmlns:a and xsi:type are dropped,
            // while a:b is kept unless its QName is in ignore.
            if ( "xmlns".equals(attrib.getPrefix()) ||
                    "xmlns".equals(localName) ||
                    "http://www.w3.org/2001/XMLSchema-instance".equals(
                            attrib.getNamespaceURI())) continue;
            QName name = QNameUtils.createQName(attrib);
            if(ignore==null || !ignore.contains(name))
                obj.setAttribute(name, attrib.getValue());
        }
    }

    /**
     * el is the first child element to take, not the parent: it and each of its following siblings
     * are added in order. Without inEPR, the first sibling in wsaNS throws, and the elements
     * before it stay added to obj.
     */
    public static void readElementExtensible(String wsaNS,
                                             Element el,
                                             ElementExtensible obj,
                                             boolean inEPR)
            throws AddressingException
    {
        if (el==null || obj==null) return;
        Element child = el;
        while (child!=null)
        {
            if (!inEPR && wsaNS.equals(child.getNamespaceURI())) throw new
                    AddressingException("Invalid content '"+
                    QNameUtils.createQName(child)+
                    "' at this time"+"in element "+
                    QNameUtils.createQName(el.getParentNode())+"'.");
            obj.addElement(child);
            child = DOMUtils.getNextSiblingElement(child);
        }
    }

    /**
     * Missing or empty text leaves the URI null rather than failing, while text that java.net.URI
     * rejects becomes an AddressingException that quotes it. The element's attributes are then
     * read into the same object.
     */
    public static AttributedURI readAttributedURI(Element el,
                                                  AddressingProvider provider)
            throws AddressingException
    {
        if (el==null) return null;
        AttributedURI result = provider.newAttributedURI(null);
        String textValue = DOMUtils.getTextFromElement(el, null);
        if (textValue!=null && textValue.length()>0)
        {
            try {result.setURI(new URI(textValue));}
            catch (URISyntaxException e)
            {
                throw new AddressingException(
                        "invalid URI: '"+textValue+"'");
            }
        }
        readAttributeExtensible(el, result, null);
        return result;
    }

    /**
     * A null value writes nothing and returns null. A null name puts the text and attributes on
     * parentOrSelf itself, and a null URI leaves the element with no text.
     */
    public static Element writeAttributedURI(Element parentOrSelf,
                                             QName name,
                                             AttributedURI value)
    {
        if(value==null) return null;
        Element el = name==null? parentOrSelf :
                DOMUtils.addElement(parentOrSelf, name);

        if (value.getURI()!=null)
            DOMUtils.appendTextElement(el,null, value.getURI().toString());
        writeAttributeExtensible(el, value);
        // it is ok to write invalid AttributedURIs.
        return el;
    }

    /**
     * For each stored element, declares on that element the namespaces it depends on: its own
     * namespace, the namespaces of its attributes, and the prefixes used inside attribute values
     * that look like qualified names.
     */
    public static void patchNamespaces(ElementExtensible ee)
    {
        if (ee == null) return;
        if ( ee.getElementCount()>0 )
        {
            Iterator iter = ee.getElements();
            while(iter.hasNext())
            {
                Element el = (Element)iter.next();
                String urn = el.getNamespaceURI();
                Namespaces namespaces = new DOMNamespaces(el, false);

                // An element with no namespace gets its default namespace set to the empty string,
                // so it does not pick up a default namespace from wherever it is placed later.
                if (urn == null) namespaces.setDefaultNamespaceURI("");
                else
                {
                    if ( el.getPrefix()==null )
                        namespaces.setDefaultNamespaceURI(urn);
                    else
                        namespaces.setNamespacePrefix(el.getPrefix(), urn);
                }

                NamedNodeMap t = el.getAttributes();
                for(int j=0; j<t.getLength(); j++)
                {
                    Attr attr = (Attr)t.item(j);
                    if ( !"xmlns".equals(attr.getLocalName()) &&
                            !"xmlns".equals(attr.getPrefix()))
                    {
                        urn = attr.getNamespaceURI();
                        if(urn!=null)namespaces.setNamespacePrefix(attr.getPrefix(),
                                urn);
                    }
                    String v = attr.getValue();
                    if ( v!=null )
                    {
                        int idx = v.indexOf(':');
                        if ( idx>0 && idx!=v.length()-1 &&
                                v.indexOf('/')<0 && v.indexOf(':',idx+1)<=0)
                        {
                            String p = v.substring(0,idx);
                            String u = DOMNamespaces.getURIForPrefix(el, p,
                                    true, null);
                            if ( u!=null ) namespaces.setNamespacePrefix(p, u);
                        }
                    }
                }
            }
        }
    }

}
