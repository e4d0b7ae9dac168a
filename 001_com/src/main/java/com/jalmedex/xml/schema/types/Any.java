/*
 * A wildcard value for element content that can derive its name and type from a DOM Element value
 * when they were not given explicitly. The name comes from the element's namespace URI and local
 * name. The type comes from its xsi:type attribute, resolved against the element's namespaces.
 * Equality requires the other object to be an Any before deferring to Wildcard.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.QNameUtils;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class Any extends Wildcard
{
//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

    public Any()
    {
    }

    public Any(QName name, Object value)
    {
        this(name, value, null);
    }
    
    public Any(QName name, Object value, QName type)
    {
        super(name, value, type);
    }
    
    /**
     * Name and type are left null here, so getName and getType derive them from the element on
     * each call.
     */
    public Any(Element value)
    {
        super(null, value, null);
    }

//-----------------------------------------------------------------------------
// Any API
//-----------------------------------------------------------------------------

    public QName
    getName()
    {
        // An explicitly set name always wins; derivation happens only when it is null and the
        // value is an Element.
        QName result = super.getName();
        if ( result == null )
        {
            Object value = super.getValue();
            if ( value instanceof Element )
            {
                Element element = (Element) value;
                // For example, an element order in namespace urn:x yields the QName {urn:x}order.
                result =
                    new QName(element.getNamespaceURI(), element.getLocalName());
            }
        }
        return result;
    }
    
    public QName
    getType()
    {
        QName result = super.getType();
        if ( result == null )
        {
            Object value = super.getValue();
    		if ( value instanceof Element )
    		{
    		    Element element = (Element) value;
    		    String xsiType = element.getAttributeNS(
    		        "http://www.w3.org/2001/XMLSchema-instance", "type");
    		    if ( xsiType != null )
    		    {
    		        NamespaceLookup namespaces;
    		        // An element that already implements NamespaceLookup is used directly; any
    		        // other element is wrapped in DOMNamespaces.
    		        if ( element instanceof NamespaceLookup )
    		            namespaces = (NamespaceLookup) element;
    		        else
                        namespaces = new DOMNamespaces(element, true);
                    // The lexical xsi:type value, such as xs:string, is turned into a QName
                    // through the chosen namespace lookup.
                    result = QNameUtils.createQName(xsiType, namespaces);
    		    }
    		}
        }
        return result;
    }

//-----------------------------------------------------------------------------
// Object API
//-----------------------------------------------------------------------------

    public boolean
    equals(Object object)
    {
        if ( object == null )
        {
            return false;
        }
        else if ( object instanceof Any == false )
        {
            return false;
        }
        else
        {
            // Because of the instanceof check above, an AnyAttribute with the same contents never
            // equals an Any from this side.
            return super.equals(object);    
        }
    }
}
