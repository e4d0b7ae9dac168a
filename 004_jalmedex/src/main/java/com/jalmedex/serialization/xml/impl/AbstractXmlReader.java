/*
 * Shared reading logic for XmlReader. Subclasses supply the cursor moves, attribute collection,
 * element text and prefix resolution. Each public move calls its primitive and then changeElement,
 * which drops the cached attributes, xsi:type and xsi:nil. The next getAttributes, getXsiType or
 * isNil therefore re-reads the new element. readObject chooses a deserializer from the requested
 * class and the xsi:type and hands it this reader. readString yields a value chosen with
 * enterAttribute if there is one, otherwise the element text, and the primitive readers parse that
 * string.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

public abstract class AbstractXmlReader 
  implements XmlReader 
  {
  /**
   * The class is loaded through classForName and cached in a static field. Because that field has
   * no initializer, the value stored here during static initialization is not overwritten
   * afterwards.
   */
  private static final I18NHelper resources = I18NHelper.getInstance(AbstractXmlReader.serializationConstantsClass==null? (AbstractXmlReader.serializationConstantsClass=classForName("com.jalmedex.serialization.SerializationConstants")) : AbstractXmlReader.serializationConstantsClass);
  
  ///////////////////////////////////////////////////////////////////////
  // INSTANCE FIELDS
  ///////////////////////////////////////////////////////////////////////
  
  private CCDeserializationContext deserializationContext;

  // Data relating to a particular attribute
  private QName xsiType;
  /**
   * Set by getAttributes from xsi:nil and cleared by changeElement; false means either absent or
   * not yet read.
   */
  private boolean xsiNil;
  /**
   * Marks that attributes holds the current element's attributes, minus xsi:type and xsi:nil.
   */
  private boolean haveAttributes;
  /**
   * Non-null only between a successful enterAttribute and leaveAttribute or the next move.
   */
  private String attributeValue;
  private Map attributes;
  
  ///////////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  ///////////////////////////////////////////////////////////////////////
  
  public AbstractXmlReader (TypeMapping typeMapping)
    {
    // One map is allocated here, then cleared and refilled for each element. A map returned by
    // getAttributes is therefore overwritten once the cursor moves and attributes are read again.
    attributes = CollectionsFactory.createMap(19);
    setupDeserializationContext(typeMapping);
    }
    
  ///////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ///////////////////////////////////////////////////////////////////////
  
  /**
   * Get the current DeserializationContext.
   */
  public CCDeserializationContext getDeserializationContext ()
    {
    return deserializationContext;
    }

  ///////////////////////////////////////////////////////////////////////
  // XmlReader IMPLEMENTATION
  ///////////////////////////////////////////////////////////////////////

  protected void setupDeserializationContext(TypeMapping typeMapping)
    {
    // This runs from the constructor, so a subclass override executes before the subclass's own
    // field initializers.
    deserializationContext =
      new CCDeserializationContext(typeMapping, "cc-dom-mech");
    }

  public final QName enterElement() throws SerializationException
    {
    return enterElement(null);
    }

  public QName enterElement (QName ename) throws SerializationException
    {
    QName elementName = doEnterElement(ename);
    // The reset happens even when no element was entered, so stale attributes of the previous
    // element are never reported.
    changeElement();
    return elementName;
    }
  
  protected abstract QName doEnterElement(QName ename) throws SerializationException;

  public QName nextSibling () throws SerializationException
    {
    QName elementName = doNextSibling();
    changeElement();
    return elementName;
    }
  
  protected abstract QName doNextSibling() throws SerializationException;

  /**
   * Gets a deserializer to read an object.
   * The lookup is first by both Java class and XML type, then by XML type
   * alone (only if the result can handle the class), then by Java class alone.
   */
  public CCDeserializer getDeserializer (Class cls, QName xmlType)
      throws SerializationException
    {
    CCDeserializationContext dcontext = getDeserializationContext();
	
	// Object is treated as no class constraint, so the lookups below can match by XML type alone.
	if (cls == (objectClass==null? (objectClass=classForName("java.lang.Object")) : objectClass) )
	   {
	   cls = null;
       }
    
    CCDeserializer deser = (CCDeserializer)dcontext.getDeserializer (cls, xmlType);

    // Fallback order for cls=Foo, xmlType=T: (Foo,T) first, then (null,T) kept only if it can
    // handle Foo, then (Foo,null). With xmlType null, only the class lookup remains.
    if (deser == null)
      {
      if (xmlType != null)
        deser = (CCDeserializer)dcontext.getDeserializer(null, xmlType);
      if (deser != null && cls != null && !deser.canHandleClass(cls))
        deser = null;
      if (deser == null && cls != null)
        deser = (CCDeserializer)dcontext.getDeserializer(cls, null);
      }

    return deser;
    }

  /**
   * Does nothing in this class.
   */
  public void registerValue (Object value)
    {
    }

  /*
   * If a deserializer is supplied and it can handle both the Java class and
   * the XML type, then it will be used in preference to finding a new
   * deserializer.
   */
  public Object readObject (Object value, Class cls, CCDeserializer deser)
      throws SerializationException
    {
    // isNil loads the attributes if needed, so a nil element yields null before any deserializer
    // is consulted.
    if(isNil()){
      return null;
    }

    if (cls == (objectClass==null? (objectClass=classForName("java.lang.Object")) : objectClass) ) 
      {
      cls = null;
      }
    
    QName type = getXsiType();

    // A supplied deserializer is kept only if it is non-null and accepts both the xsi:type and the
    // class, where each is checked only when present.
    if (deser == null 
      || type != null && !deser.canHandleXmlType(type)
      || cls != null && !deser.canHandleClass(cls) ) 
      {
      deser = this.getDeserializer(cls, type);
      }

    if (deser == null)
      {
      throw new SerializationException
               (resources.msg("serialization.xml.reader.deser", 
                  cls==null? "null" : cls.getName(), type));
      }

    // With no class requested, the deserializer's own Java class becomes the target.
    if(cls == null || cls == (objectClass==null? (objectClass=classForName("java.lang.Object")) : objectClass)){
      cls = deser.getJavaClass();
    }

    return deser.deserialize(value, cls, this);
    }

  public Map getAttributes () throws SerializationException
    {
    if (!haveAttributes)
      {
      attributes.clear();
      doGetAttributes(attributes);

      // xsi:type and xsi:nil are removed so callers of getAttributes and enterAttribute never see
      // them. A prefixed type such as "xsd:int" is resolved against the current element.
      Object xsi = attributes.remove(SchemaConstants.ATTRIB_QNAME_XSITYPE);
      if (xsi != null)
        xsiType = getQNameFromString((String)xsi);

      xsi = attributes.remove(SchemaConstants.ATTRIB_QNAME_XSINIL);
      if (xsi != null)
        {
        // Only the four lexical forms of an XML Schema boolean are accepted. On any other value
        // haveAttributes stays false, so the next call re-reads the element and throws again.
        if ("1".equals(xsi) || "true".equals(xsi))
          {
          xsiNil = true;
          }
        else if ("0".equals(xsi) || "false".equals(xsi))
          {
          xsiNil = false;
          }
        else
          {
          throw new SerializationException("invalid value of xsi:nil '" +
                                           xsi + "': must be one of (0|1|false|true)");
          }
        }
      haveAttributes = true;
      }
    return attributes;
    }
  
  protected abstract void doGetAttributes(Map attributes) throws SerializationException;
  
  public String getAttributeValue (QName aName) throws SerializationException
    {
    // Returns null for an absent attribute, and always for xsi:type and xsi:nil because those were
    // removed.
    return (String)getAttributes().get(aName);
    }

  public void leaveElement() throws SerializationException
    {
    doLeaveElement();
    changeElement();
    }
  
  protected abstract void doLeaveElement() throws SerializationException;

  public QName enterAttribute (QName aName) throws SerializationException
    {
    Map attrs = getAttributes();

    // An element with no attributes, or one whose attributes were all entered already, returns
    // null without touching attributeValue.
    if (attrs.size() == 0)
      return null;

    if (aName == null)
      {
      // A null name takes whichever key the map's iterator yields first.
      aName = (QName)attrs.keySet().iterator().next();
      }

    // Removing the entry lets each attribute be entered once per element visit. A second
    // enterAttribute with the same name returns null, because the cached map is not refilled until
    // the cursor moves.
    attributeValue = (String)attrs.remove(aName);

    return (attributeValue != null) ? aName : null;
    }

  public void leaveAttribute () throws SerializationException
    {
    // After this, readString falls back to the element's text.
    attributeValue = null;
    }

  public QName getQNameFromString (String value) throws SerializationException
    {
    if(StringUtils.isNullOrEmpty(value,false)) return null;
    
    String typePrefix = null;
    String typeLocalname = value;
    // lastIndexOf splits at the last colon. "xsd:int" gives prefix "xsd" and local "int", "a:b:c"
    // gives "a:b" and "c", and "int" gives a no-namespace QName. ":x" throws.
    int idx = value.lastIndexOf(':');
    if(idx == 0) throw new SerializationException("QName cannot start with a ':' in '"+value+"'");
    if(idx > 0){
    typePrefix = value.substring(0,idx);
    typeLocalname = value.substring(idx+1);
    }
    if(typePrefix == null){
     // empty namespace       
      return new QName(typeLocalname);
    }
    else
      {
      return doResolveQName(typePrefix, typeLocalname);
      }
    }
  
  protected abstract QName doResolveQName(String prefix, String localName) throws SerializationException;

  public String readString() throws SerializationException
    {
    // A value from enterAttribute takes precedence over the element text.
    return (attributeValue != null)? attributeValue : doReadString();
    }
  
  protected abstract String doReadString() throws SerializationException;

  public QName getXsiType()
    throws SerializationException 
    {
    if(!haveAttributes) getAttributes();
    return xsiType;
    }

  public boolean isNil()
    throws SerializationException 
    {
    if(!haveAttributes) getAttributes();
    return xsiNil;
    }

  // ---------------------------------------------------------------
  // Call this when the 'current' element changes; it resets the
  // attribute state.

  private void changeElement()
    {
    // The flags go back to their defaults, so getXsiType and isNil trigger a fresh getAttributes.
    haveAttributes = false;
    attributeValue = null;
    xsiType = null;
    xsiNil = false;
    }

  public boolean readBoolean() throws SerializationException
    {
    String str = null;
    try
      {
      str = readString();
      // xsiNil is read as a field, not through isNil, so it reflects xsi:nil only if attributes
      // were already loaded for this element.
      return TypeUtils.getboolean(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      // Every exception, including a SerializationException from readString, is rewrapped. The
      // message then shows str, which is null if readString itself failed.
      throw new SerializationException(resources.msg("serialization.xml.reader.boolean", str));
      }
    }

  public byte readByte() throws SerializationException
    {
    String str = null;
    try
      {
      str = readString();
      return TypeUtils.getbyte(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      throw new SerializationException(resources.msg("serialization.xml.reader.byte", str));
      }
    }

  public char readChar() throws SerializationException
    {
    String str = null;
    try
      {
      str = readString();
      return TypeUtils.getchar(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      throw new SerializationException(resources.msg("serialization.xml.reader.char", str));
      }
    }

  public double readDouble() throws SerializationException
    {
    String str = null;
    try
      {
      str = readString();
      return TypeUtils.getdouble(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      throw new SerializationException(resources.msg("serialization.xml.reader.double", str));
      }
    }

  public float readFloat() throws SerializationException
    {
    String str = null;
    try
      {
      str = readString();
      return TypeUtils.getfloat(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      throw new SerializationException(resources.msg("serialization.xml.reader.float", str));
      }
    }

  public int readInt() throws SerializationException
    {
    String str = null;
    try
      {
      str = readString();
      return TypeUtils.getint(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      throw new SerializationException(resources.msg("serialization.xml.reader.int", str));
      }
    }

  public long readLong() throws SerializationException
   {
    String str = null;
    try
      {
      str = readString();
      return TypeUtils.getlong(xsiNil ? null : str);
      }
    catch(Exception ex)
      {
      throw new SerializationException(resources.msg("serialization.xml.reader.long", str));
      }
    }
  
  /* (non-Javadoc)
   * @see com.jalmedex.serialization.xml.XmlReader#getEncoding()
   */
  public String getEncoding() {
    CCDeserializationContext contxt = getDeserializationContext();
    String encodings[] = contxt
      .getTypeMapping().getSupportedEncodings();
    // Returns the first encoding the type mapping supports, or an empty string when it lists none.
    if(encodings == null || encodings.length == 0) return "";
    
    return encodings[0];
  }
    
  /**
   * Lazily filled class caches with no initializers, so static-init assignments to them survive.
   */
  static Class serializationConstantsClass;
  static Class objectClass;
  
  static Class classForName(String name)
    {
    try
      {
      return Class.forName(name);
      }
    catch (ClassNotFoundException cnfe)
      {
      // A missing class becomes an error, because the lookup runs inside static initializers and
      // field expressions that cannot throw checked exceptions.
      throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }

  }
