package com.jalmedex.serialization.xml.dom;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.impl.AbstractXmlReader;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCParentNode;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 An {@link com.jalmedex.serialization.xml.XmlReader} based on a DOM element tree.
 */
public class XmlReaderImpl extends AbstractXmlReader
{
    /**
     Special QName to indicate that there are no elements.
     */
    protected static final QName NO_NAME = new QName("", "noname");
    
    
    
    /**
     The current element as a DOM element.
     */
    private CCElement     current;
    
    /**
     The element name if the name is not computed elsewhere. If this element name is NO_NAME then there are no elements. If this element name is null then the name should be computed and stored here.
     */
    QName                 elementName;
    
    
    
    /**
     Construct a reader using a DOM element.
     @param element The DOM element whose nodes are being read.
     @param typeMapping The type mapping to associate additional serializers with this processor.
     */
    public XmlReaderImpl ( CCElement element, TypeMapping typeMapping)
        throws SerializationException
    {
        // The superclass constructor runs setupDeserializationContext before this class sets any
        // field of its own, so current is still null during that call.
        super(typeMapping);
        // Every navigation method starts from current, so the reader needs a starting element from
        // the outset.
        Assert.PreCondition( element != null, "element cannot be null for XmlReaderImpl");
        current = element;
    }
    
    /**
     Enter the element of the specified qualified name.
     @param qname The qualified name of the element that is to be entered.
     @return The element that has been entered or null if no element can be matched.
     */
    protected QName doEnterElement (QName qname) throws SerializationException
    {
        // getCurrent() is null in the no-element state, so a failed enter or an exhausted sibling
        // walk makes any further enter fail as well.
        CCElement newCurrent = (CCElement)enterElement(getCurrent(),qname);
        
        if (newCurrent == null)
        {
            // current stays on the parent. A following leaveElement then only clears NO_NAME and
            // lands back on that parent, not on the grandparent.
            elementName = NO_NAME;
            return null;
        }
        
        // Now enter the element we found.
        current     = newCurrent;
        // The name is worked out lazily by getElementName from the new current element.
        elementName = null;
        return getElementName();
    }

    /**
     Move to the next sibling of the current element.
     @return The next element or null if this is the last element at this level.
     */
    protected QName doNextSibling () throws SerializationException
    {
        // Cannot step across because we are no longer looking at any nodes.
        if (elementName == NO_NAME)
            return null;
        CCElement newElement = this.getCurrent().getNextSiblingElement();
        // When the siblings run out, current moves to the parent and the reader is marked NO_NAME.
        // The usual pattern is enterElement, then nextSibling until null, then leaveElement. It
        // ends back on the element that was entered from, because doLeaveElement does not move
        // again while in the NO_NAME state.
        if (newElement == null)
        {
            // Step back up another level
            leaveElement();
            // Mark that there are no more elements at this level.
            elementName = NO_NAME;
            return null;
        }
        // Now update current and element data.
        current     = newElement;
        elementName = null;
        return getElementName();
    }

    /**
     Get the attributes for the current element.
     @param attributes The map to fill with XML QName objects for the attribute names (including namespace URI) and String values for the attribute values.
     */
    protected void doGetAttributes (Map attributes) throws SerializationException
    {
        // In the no-element state there are no attributes, so the map is left empty.
        Element element = getCurrent( );
        if (element == null) return;
        
        NamedNodeMap      map        = element.getAttributes();
        Attr              attr;
        String            prefix;
        String            namespaceURI;
        String            localName;
        QName             qname;
        
        // Iteration order does not matter because the results go into a map keyed by name.
        for (int i = map.getLength(); --i>=0; )
        {
            attr = (Attr)map.item(i);
            // Skip namespace declarations
            prefix = attr.getPrefix();
            // Namespace declarations are not data attributes. Prefixed ones (xmlns:p) are skipped
            // here, and a default declaration (no namespace URI or the xmlns one) is skipped below.
            if ("xmlns".equals(prefix)) continue;
            namespaceURI = attr.getNamespaceURI();
            localName    = attr.getLocalName();
            if ((namespaceURI == null || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) && "xmlns".equals(localName)) continue;
            qname = new QName(namespaceURI,localName);
            attributes.put(qname,attr.getValue());
        }
    }

    /**
     Get the qualified name of the current element.
     @return The qualifed name of the current element or null if not processing an element.
     */
    public QName getElementName () throws SerializationException
    {
        Element   element;
        
        // Give the element name from the current dom node.
        if (elementName == null)
        {
            element     = getCurrent( );
            // The name is cached until the next move resets elementName to null.
            elementName = new QName(element.getNamespaceURI(),element.getLocalName());
        }
        
        // The NO_NAME marker never leaves this class. Callers see null.
        return elementName == NO_NAME ? null : elementName;
    }

    /**
     Leave the current position and move to the parent.
     */
    protected void doLeaveElement () throws SerializationException
    {
        // In the NO_NAME state current is already the parent, so it must not move again.
        if (elementName != NO_NAME)
        {
            // Only do this if there is a parent element
            CCParentNode parent = this.getCurrent( ).getParent( );
            // The outermost element's parent is not an element, so leaving from there keeps
            // current where it is.
            if ( parent instanceof CCElement )
            {
                current = (CCElement) parent;
            }
        }
        elementName = null;
    }

    /**
     Read a String form the current position. The current position must be within an element. The String will be extracted as a single String regardless of the number of text children that are available.
     @return The string that has been extracted.
     */
    protected String doReadString () throws SerializationException
    {
        return readString(getCurrent( ));
    }

    /**
     Read a String form the specified element.
     @return The string that has been extracted.
     */
    protected String readString (CCElement peer) throws SerializationException
    {
        // peer is null in the no-element state.
        if (peer == null) return null;
        
        // A nil element reads as null.
        if (isNil()) return null;
        
        // Return the text content of the element, or an empty String if this element has no content.
        String result;
        // An element without text reads as "", so null means only a nil element or no element.
        return ( result = peer.getText() ) == null ? "" : result;
    }

    /**
     Resolve a prefix and local name into a QName using the namespaces in scope at the current element.
     @return The associated qualified name.
     @throws SerializationException If the namespace prefix cannot be resolved
     */
    protected QName doResolveQName (String prefix, String localName) throws SerializationException
    {
        try {
            // Prefixes are resolved against the declarations in scope at the current element. An
            // unknown prefix is reported as a SerializationException that carries the prefix and
            // local name.
            return QNameUtils.createQName ( prefix, localName, getCurrent( ) );
        }
        catch ( IllegalArgumentException noprefix )
        {
            throw new SerializationException(new ResourceKey( "serialization.xml.dom.resolveqname" ), new Object[] { prefix, localName } );
        }
    }

    
    /**
     Returns a canonical way of describing this reader's current location within an XML stream. If this reader is not in the context of an XML document, then it is acceptable to return null.
     @return A String describing the current location, or null if this reader cannot determine a suitable location
     */
    public String getLocation()
    {
        // This uses the field, not getCurrent(), so a location is still reported in the NO_NAME
        // state. That location is the parent.
        return XPathUtils.pathToElement(current);
    }
    
    /**
     Enter the element contained within the parent with the specified qualified name.
     @param qname The qualified name of the element to enter, or <code>null</code> if the first child is required.
     @return The first child element if <code>qname</code> is <code>null</code>, the named element if it exists, or <code>null</code> if the named element cannot be found.
     */
    protected Element enterElement (Element parent, QName qname) throws SerializationException
    {
        if (parent == null) return null;

        // Pull out QName information once rather than for every child
        String namespaceURI = null;
        String localName    = null;
        if ( qname != null )
        {
            // An empty namespace URI is treated as no namespace
            namespaceURI = StringUtils.normalizeToNull( qname.getNamespaceURI(), false );
            localName    = qname.getLocalPart( );
        }

        Element   child;
        for (child = DOMUtils.getFirstChildElement(parent); child != null; child = DOMUtils.getNextSiblingElement(child))
            if (child.getNodeType() == Node.ELEMENT_NODE)
        {
            // A null qname means the first child element, whatever its name.
            if (qname == null) return child;
            String childNamespaceURI = child.getNamespaceURI();
            
            // Try a reference comparison of the namespace URIs before comparing their contents
            if (localName.equals(child.getLocalName()) && (namespaceURI == childNamespaceURI || (namespaceURI != null && namespaceURI.equals(childNamespaceURI))))
                return child;
        }

        // No match: child is null at the end of the loop
        return child;
    }
   
    public CCElement getCurrent()
    {
        // Every read goes through here, so the NO_NAME state behaves as "no element" everywhere.
        return elementName == NO_NAME ? null : current;
    }
}
