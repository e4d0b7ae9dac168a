package com.jalmedex.serialization.xml.dom;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.impl.AbstractXmlWriter;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 Write XML into a DOM document, starting at an existing element.
 */
public class XmlWriterImpl extends AbstractXmlWriter
{
    /**
     The owner document. This makes the ID information available.
     */
    CCDocument   document;
    
    /**
     The current element that new content is added to.
     */
    CCElement    current;
    
    /**
     The root element. Used to add URI to prefix mappings.
     */
    CCElement    rootElement;
    
    
    
    /**
     Construct a new XmlWriter based on an existing element.
     */
    public XmlWriterImpl ( CCElement current, TypeMapping typeMapping )
    {
        super( typeMapping );
        Node      node;
        
        this.current    = current;
        document        = this.current.getOwner();
        // Walk up to the outermost element
        for ( node = current ; node.getParentNode() instanceof Element ; node = node.getParentNode() );
        // rootElement is the outermost element ancestor of the starting element, or the starting
        // element itself when it has no element parent.
        rootElement     = (CCElement)node;
    }
    
    
    public String getURIForPrefix( String prefix )
    {
        return this.current.getURIForPrefix( prefix );
    }
    
    
    protected String getPrefixForURI( String uri, boolean allowUseDefaultNS )
    {
        // When allowUseDefaultNS is false, a non-default prefix is required. Unprefixed attributes
        // are in no namespace, so attribute names need this path.
        return allowUseDefaultNS ? this.current.getPrefixForURI( uri ) : this.current.getNonDefaultPrefixForURI (uri);
    }
    
    
    
    /**
     Get the current DOM element.
     */
    public Element getCurrentElement ()
    {
        return current;
    }



    /**
     Get the current namespace declarations.
     @return the current NamespaceLookup.
     */
    public NamespaceLookup getNamespaces ()
    {
        // The current element itself serves as the namespace lookup, so the answer changes as
        // current moves.
        return current;
    }
    

    /**
     Start the generation of an element with the specified qualifed name.
     @param qname The qualifed name of the element to be written.
     */
    protected void doStartElement (QName qname) throws SerializationException
    {

      // An empty namespace URI counts as no namespace. Such elements get a null prefix, and no
      // namespace prefix is added for them.
      String namespaceURI = StringUtils.normalizeToNull( qname.getNamespaceURI( ), false );
      // Elements without a namespace get no prefix

      current = current.addElement( namespaceURI, qname.getLocalPart( ), namespaceURI == null ? null : addNamespacePrefix( namespaceURI, true ) );

    }
    
    /**
     End the generation of an element and move back to its parent.
     */
    protected void doEndElement ()
    {
        // Balanced startElement/endElement calls bring current back to the element the writer was
        // built on.
        current = (CCElement)current.getParentNode();
    }

    
    /**
     Write the specified text. The text is not escaped in any way. If this data originated from an XML document then the original escape sequences should have already been extracted.
     @pre All characters, other that the XML characters
     <pre>
     &amp;
     &lt;
     ]]> (in the content model,ie all text outside of CDATA blocks)
     </pre>
     can be used in this data. The <code>data</code> specified here should *not* be included inside a CDATA block.
     */
    protected void doWriteText (String data) throws SerializationException
    {
        current.appendText(data);
    }

    
    /**
     Write the specified text. This text should be escaped in the normal way for XML.
     @param data The XML text to escape and write out.
     */
    protected void doWriteEscapedText (String data) throws SerializationException
    {
        current.appendEscapedText(data);
    }

    /**
     Add an attribute with the specified qualified name and value to the current element.
     @param qname The qualifed name of the attribute to be written.
     @param value The attribute value.
     */
    protected void doAddAttribute ( QName qname, String value ) throws SerializationException
    {
        // The name is always prefixed (false) because an unprefixed attribute would lose its
        // namespace.
        current.setAttributeNS ( qname.getNamespaceURI ( ), getQNameAsString( qname, false ), value );

        // Register non-empty id attributes with the owner document
        if ( "id".equals( qname.getLocalPart( ) ) && value.length( ) > 0 )
            current.getOwner( ).addId(value, current);
    }


    /**
     Add a namespace prefix.
     @param prefix The prefix of the namespace to be added. If the prefix is already used in the current context then an exception will be thrown when the prefix is used. If the prefix is not used in the current context, then once a namespace prefix has been added, it may not be modified for the scope of the context.
     @param uri The URI of the the namespace to add.
     @exception IllegalStateException once the prefix has been used if the namespace is not the one intended.
     */
    protected void doAddNamespacePrefix ( String prefix, String uri )
    {
        // Declaring prefixes on the root element keeps them in scope for everything written under
        // it, including siblings written after the current element has ended.
        rootElement.addNamespacePrefix ( prefix, uri );
    }

}
