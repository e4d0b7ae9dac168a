/*
 * Turns element, attribute, text and object calls into abstract primitives (doStartElement,
 * doEndElement, doWriteText, doAddAttribute, doAddNamespacePrefix) that subclasses implement for
 * their own XML representation. Elements started with omitIfEmpty are queued and only emitted by
 * endDelayed when content such as a child, text, an attribute or a namespace declaration follows;
 * an endElement while names are queued discards the innermost one instead. Text written between
 * startAttribute and endAttribute is buffered into a single attribute value. writeObject finds a
 * serializer through the context built from the TypeMapping, writes xsi:type and then hands this
 * writer to the serializer.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.serialization.CCSerializationContext;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.AbstractSerializerOutput;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * An abstract superclass for XmlWriter implementations; contains the
 * code that is the same irrespective of the internal mechanism for
 * representing XML.
 *
 */
public abstract class AbstractXmlWriter 
  extends AbstractSerializerOutput
  implements XmlWriter
  {
  /**
   * The SerializationConstants class is loaded once into serializationConstantsClass; classForName
   * turns a missing class into NoClassDefFoundError during class initialisation.
   */
  private static final I18NHelper resources = I18NHelper.getInstance(AbstractXmlWriter.serializationConstantsClass==null? (AbstractXmlWriter.serializationConstantsClass=classForName("com.jalmedex.serialization.SerializationConstants")) : AbstractXmlWriter.serializationConstantsClass);
  
  ///////////////////////////////////////////////////////////////////////
  // INSTANCE FIELDS
  ///////////////////////////////////////////////////////////////////////
  
  private CCSerializationContext serializationContext;
  /**
   * Defaults to true, so writeXsiType emits xsi:type until setWriteXsiType(false) is called.
   */
  private boolean writingType = true;
  /**
   * Names of omitIfEmpty elements not yet emitted, outermost first; null until the first such
   * element.
   */
  private List delayedElements;
  /**
   * Non-null only between startAttribute and endAttribute; while set, writeText appends to
   * attributeString instead of writing text.
   */
  private QName attributeName;
  StringBuffer attributeString;

  /**
   * Counter for generated "ns" prefixes, kept across calls so the search resumes where it last
   * stopped.
   */
  int nsIndex = 0;
  
  ///////////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  ///////////////////////////////////////////////////////////////////////
  
  public AbstractXmlWriter (TypeMapping typeMapping)
    {
    setupSerializationContext(typeMapping);
    }
  
  ///////////////////////////////////////////////////////////////////////
  // XmlWriter IMPLEMENTATION
  ///////////////////////////////////////////////////////////////////////

  public void startElement (QName name) throws SerializationException
    {
    // Queued parents must be emitted before this child, or it would be written outside them.
    endDelayed();
    doStartElement(name);
    }
  
  public void startElement (QName name, boolean omitIfEmpty) throws SerializationException
    {
    // A queued element produces no output unless something is written before its endElement.
    if (omitIfEmpty) 
      {
      if (delayedElements == null) 
        {
        delayedElements = new ArrayList();
        }
		    
      delayedElements.add(name);
      }
    else
      {
      endDelayed();
      startElement(name);
      }
    }

  public void writeElement (QName name, Object value) throws SerializationException
    {
    writeElement(name, value, null);
    }

  public void writeElement (QName name, Object value, CCSerializer ser)
    throws SerializationException
    {
    endDelayed();
    if (name != null) 
      {
      // A named null value becomes an empty element carrying xsi:nil="true".
      if(value == null) 
        {
        writeNil(name);
        return ;
        }
            
      startElement(name);
      }
    else if(value == null) 
      {
      // Without a name there is no element to carry xsi:nil, so a null value cannot be expressed.
      throw new SerializationException(resources.msg("serialization.xml.writer.nestednull"));
      }
    
    // With a null name the value's content goes straight into the current element.
    writeObject(value, ser);
    
    if(name != null) endElement();
    }
  
  public void endElement() throws SerializationException
    {
    // a still-delayed element was never started, so just drop it
    if (delayedElements != null && delayedElements.size() > 0) 
      {
      // Queued names are always the innermost open elements, so the last one is the element being
      // ended and it is simply forgotten.
      delayedElements.remove(delayedElements.size()-1);
      } 
    else 
      {
      doEndElement();
      }
    }

  public void startAttribute (QName name) throws SerializationException
    {
    endDelayed();
    attributeName = name;
    }
  
  public boolean writingAttribute() 
    {
    boolean result = attributeName != null;
    return result;
    }
  
  public String endAttribute () throws SerializationException
    {
    String result;
    // If no text was written, "" is returned and no attribute is added.
    if (attributeString == null) 
      {
      result = "";
      }
    else
      {
      result = attributeString.toString();
      // The buffer is dropped so the next attribute starts with none.
      attributeString = null;
      // The attribute is added only now, through addAttribute, which also flushes queued elements.
      addAttribute(attributeName,result);
      }
    
    attributeName = null;
    
    return result;
    }

  public void addAttribute (QName aname, String value) throws SerializationException
    {
    endDelayed();
    doAddAttribute(aname, value);
    }

  public void writeText (String text) throws SerializationException
    {
    endDelayed();
    if (attributeName == null)
      doWriteText(text);
    else
      {
      if (attributeString == null)
        attributeString = new StringBuffer(64);
      attributeString.append(text);
      }
    }
  
  public void writeNil(QName name) throws SerializationException
    {
    startElement(name);
    addAttribute(SchemaConstants.ATTRIB_QNAME_XSINIL,"true");
    endElement();
    }

  public void writeXsiType(QName tname) throws SerializationException
    {
    // Inside an attribute value there is no element to receive xsi:type, so nothing is written.
    if (writingAttribute()) 
      return;
    
    if(getWriteXsiType() && tname != null)
      {
      String type = getQNameAsString(tname, true);
      addAttribute(SchemaConstants.ATTRIB_QNAME_XSITYPE, type);
      }
    }

  public void writeString(String value) throws SerializationException
    {
    writeText(value);
    }
  
  public void writeXsiNil() throws SerializationException
   {
   addAttribute(SchemaConstants.ATTRIB_QNAME_XSINIL,"true");
   }
  
  public String addNamespacePrefix(String ns) throws SerializationException 
    {
    return addNamespacePrefix(ns, true);
    }

  public void addNamespacePrefix(String prefix, String ns)
    throws SerializationException 
    {
    endDelayed();
    prefix = StringUtils.normalizeToEmpty(prefix,false);
    doAddNamespacePrefix(prefix, ns);
    }

  public String getQNameAsString (QName name, boolean bUseDefaultNS)
    throws SerializationException 
    {
    String tagName = name.getLocalPart();
    String ns = name.getNamespaceURI();
    // An empty namespace yields the bare local name; otherwise, e.g. QName("urn:x","a") with
    // prefix "p" gives "p:a", and an empty (default) prefix gives "a".
    if (ns.length() > 0) 
      {
      String prefix = getPrefixForURI(ns, bUseDefaultNS);
      // The flag false skips a second lookup and always declares a new generated prefix.
      if (prefix == null)
        prefix = addNamespacePrefix(ns, false); // no existing prefix was found above
      tagName = (prefix.length() == 0) ? tagName : (prefix+':'+tagName);
      }
    
    return tagName;
    }

  protected abstract String getPrefixForURI(String ns, boolean bUseDefaultNS);

  public CCSerializationContext getSerializationContext()
    {
    return serializationContext;
    }
  
  public CCSerializer getSerializer (Class javaType, QName xmlType)
      throws SerializationException
    {
    CCSerializer ser =
      (CCSerializer)getSerializationContext().getSerializer(javaType, xmlType);

    return ser;
    }

  public void setWriteXsiType(boolean doWrite)
    {
    writingType = doWrite;
    }

  public boolean getWriteXsiType()
    {
    return writingType;
    }
  
  ///////////////////////////////////////////////////////////////////////
  // INSTANCE METHODS
  ///////////////////////////////////////////////////////////////////////
  
  protected String addNamespacePrefix(String ns, boolean bUseExistingPrefix) throws SerializationException 
    {
    String prefix = null;
    
    if(bUseExistingPrefix)
      {
      // Looks up an existing prefix allowing the default namespace.
      prefix = getPrefixForURI(ns);
      if(prefix != null) return prefix;
      }
    
    // Queued elements are emitted first so the declaration is made after them rather than ahead of
    // them.
    endDelayed();
        
    prefix = "ns"+nsIndex;
    // E.g. nsIndex 0 with ns0 and ns1 already bound: tries ns0, then ns1, then ns2, which is free;
    // nsIndex stays 2.
    while(getURIForPrefix(prefix) != null)
      {
      prefix = "ns"+(++nsIndex);
      }
    
    addNamespacePrefix(prefix, ns);
        
    return prefix;
    }
  

  public void writeObject(Object value, CCSerializer ser)throws SerializationException 
    {
    endDelayed();
    
    if(value == null) 
      {
      writeXsiNil();
      return ;
      }
    
    // A missing serializer, or one that cannot handle the runtime class, is replaced by a lookup
    // on the Java class alone.
    if (ser == null 
      || !ser.canHandleClass(value.getClass())) 
      {
      ser = getSerializer(value.getClass(), null);
      }
    
    if (ser == null)
      {
      throw new SerializationException(resources.msg("serialization.xml.writer.ser", value == null ? "null" : value.getClass().getName()));
      }
    
    QName xmltype = ser.getXmlType();
    
    // xsi:type goes on the current element before the serializer writes any content into it.
    writeXsiType(xmltype);
    ser.serialize(value, this);
    }
  
  // ------------------------------------------------------------

  protected void setupSerializationContext(TypeMapping typeMapping)
    {
    // Every lookup in getSerializer goes through this context built from the given TypeMapping.
    serializationContext =
      new CCSerializationContext (typeMapping, "cc-dom-mech");
    }

  protected void endDelayed() throws SerializationException
    {
    if(delayedElements == null) return;
    
    // detach the list so that doStartElement cannot re-enter this loop
    List delayed = delayedElements;
    delayedElements = null;
    int size = delayed.size();
    // Emitted in queue order, so outer elements open before inner ones.
    for(int i = 0; i < size; i++ ) 
      {
      doStartElement((QName) delayed.get(i));
      }
    
    // The same list is kept and cleared, so later omitIfEmpty calls reuse it instead of
    // allocating.
    delayedElements = delayed;
    delayedElements.clear();
    
    return ;
    }


  ///////////////////////////////////////////////////////////////////////
  // PRIMITIVES
  ///////////////////////////////////////////////////////////////////////

  protected abstract void doStartElement(QName name) throws SerializationException;

  /**
   * End the current element and move to the parent element
   */
  protected abstract void doEndElement() throws SerializationException;
  
  protected abstract void doWriteText(String text) throws SerializationException;
  
  protected abstract void doAddAttribute (QName aname, String value) throws SerializationException;
  
  protected abstract void doAddNamespacePrefix (String prefix, String ns) throws SerializationException;

  public String getPrefixForURI(String uri)
    {
    return getPrefixForURI(uri, true);
    }

  public abstract String getURIForPrefix(String prefix);
  
  /* (non-Javadoc)
   * @see com.jalmedex.serialization.xml.XmlWriter#getEncoding()
   */
  public String getEncoding() 
    {
    CCSerializationContext contxt = getSerializationContext();
    String encodings[] = contxt
      .getTypeMapping().getSupportedEncodings();
    // The first supported encoding is reported; "" when the mapping lists none.
    if(encodings == null || encodings.length == 0) return "";
    
    return encodings[0];
    }
  
  static Class serializationConstantsClass;
  
  static Class classForName(String name)
    {
    try
      {
      return Class.forName(name);
      }
    catch (ClassNotFoundException cnfe)
      {
      throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }
  }
