package com.jalmedex.capeconnect.wsdl.generator.types;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TypeGenerator is a base class which provides core functionality for classes which generate
 * Types XML elements. This includes getting Type elements as well as creating the intial <code>types</code> element.
 */public abstract class TypeGenerator
{
  private static String MODULE = "TypeGenerator";
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected final Logger logger = LogControl.getLogger(MODULE);
  /**
   * Keys are cast to String and values to Element when read in getTypes.
   */
  private final Map _types = new HashMap();
  private Document _document;
  private String _targetNamespace;
  private Map _typesmap = new HashMap();  
  
  /** 
   * Creates a new TypeGenerator object.
   * @param document The document to which the <code>Types</code> element belongs - will be used to create new Element's.
   * @param targetNamespace The target namespace of the generated schema.
   */
  public TypeGenerator(Document document, String targetNamespace)
  {
    _document = document;
    _targetNamespace = targetNamespace;
  }  
  
  /**
   *
   * @return The underlying target namespace
   */
  public String getTargetNamespace()
  {
    return _targetNamespace;
  }  
  
  /**
   * @return The underlying Document
   */  
  public Document getDocument()
  {
    return _document;
  }  
  
  /**
   * Create the <code>types</code> Element and underlying <code>xsd:schema</code>Element including declaring xmlns:xsd and the target namespace. 
   * @return A <code>types</code> XML Element
   */
  public Element getTypesElement()
  {
    // create the root element <types/>
    Element types = _document.createElement("types");
    // create the <schema/> element underneath
    Element schema = _document.createElement("xsd:schema");
    schema.setAttribute("targetNamespace", _targetNamespace);
    schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
    schema.setAttribute("xmlns:SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
    schema.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
    types.appendChild(schema);
    
    return types;
  }  
  
  /**
   * Collects the type elements held by this generator.
   *
   * @return The non-null type elements, in an array sized to the number of held entries.
   * @throws WsdlGenException an exception used to indicate problems in wsdl generation
   */
  public Element [] getTypes() throws WsdlGenException
  {
    // The array is sized to the entry count, including entries whose value is null.
    final Element[] ourTypes = new Element[_types.size()];
    int i = 0;
    if (!_types.keySet().isEmpty())
    {
      // Go through each of the types
      for (Iterator iter = _types.keySet().iterator(); iter.hasNext(); )
      {
        final String key = (String) iter.next();
        if (DEBUG.isActive()) logger.debug("key is " + key);
        final Element e = (Element) _types.get(key);
        
        // Null values are skipped and the others are packed to the front. For example, three
        // entries with one null value give [e1, e2, null].
        if (e != null)
        {
          ourTypes[i] = e;
          i++;
        }
      }
    }
    return ourTypes;
  }
  
  public Map getTypesMap()
  {
    // Returns the internal map itself, so changes made by callers affect this generator.
    return _typesmap;
  }  

  public abstract void reset();

}
