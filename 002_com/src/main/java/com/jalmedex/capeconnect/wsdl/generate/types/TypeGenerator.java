package com.jalmedex.capeconnect.wsdl.generate.types;

import com.jalmedex.capeconnect.api.exception.CCException;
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
 * Responsible for taking a Java Type and mapping
 * it to an XML Schema Type, which it can write to Element objects
 */
public abstract class TypeGenerator {

  /**
   * Shared with the debug flag below, so debug output for this class is switched on under this
   * module name.
   */
  private static String MODULE = "capeconnect.wsdl.generate.types.TypeGenerator";
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);

  protected final Logger logger = LogControl.getLogger(MODULE);

  private final Map _types = new HashMap();
  private Document _document;
  private String _targetNamespace;
  private Map _typesmap = new HashMap();


  public TypeGenerator(Document document, String targetNamespace) {

    _document = document;
    _targetNamespace = targetNamespace;
  }

  /**
  *   Returns the Target Namespace
  */
  public String getTargetNamespace() {

    return this._targetNamespace;
  }

  /**
  *   Returns the document to which this generator is adding elements.
  */
  public Document getDocument() {
    return _document;
  }

  /**
  *   Creates a types element holding a schema element and returns the schema element.
  */
  public Element getTypesElement() {
    // Create a types section for WSDL.
    Element types = _document.createElement("types");
    // Create a schema section.
    Element schema = _document.createElement("xsd:schema");
    // The prefixes declared here must match the ones the writers use: "xsd:", "SOAP-ENC:" and
    // "wsdl:".
    schema.setAttribute("targetNamespace", _targetNamespace);
    schema.setAttribute("xmlns:xsd","http://www.w3.org/2001/XMLSchema");
    schema.setAttribute("xmlns:SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
    schema.setAttribute("xmlns:wsdl","http://schemas.xmlsoap.org/wsdl/");
    // Bind together .
    types.appendChild(schema);
    // The types element becomes the schema's parent but is never attached to the document; callers
    // reach it through getParentNode().
    return schema;
  }

  /**
   *  Generates all the Types in the current namespace
   */
  public Element[] getTypes() throws CCException {
    // The array is sized to the whole map, so a null value leaves an unfilled slot at the end. For
    // example, three entries with one null give [a, b, null].
    Element[] ourTypes = new Element[_types.size()];

    if (!_types.keySet().isEmpty()) {
      // HashMap iteration order is undefined, so the order of the elements can differ between
      // runs.
      Iterator iter = _types.keySet().iterator();
      int i = 0;
      while (iter.hasNext()) {
        String key = (String)iter.next();
        if (DEBUG.isActive())
          logger.debug("key is " + key);
        Element e = (Element)_types.get(key);
        if (e != null) {
          ourTypes[i] = e;
          i++;
        }
      }
      return ourTypes;
    } else
      return ourTypes;
  }

  /**
  *   Generates a Map of java classes and Compex Types in the current namespace
  */
  public Map getTypesMap() {
    return _typesmap;
  }

  /**
  *   Resets this generator so that it can be used again
  */
  public abstract void reset();

}
