package com.jalmedex.capeconnect.wsdl.generator.types;

import org.w3c.dom.Element;

/**
 * The DataTypeXmlWriter interface provides an object capable of writting a DataType object
 * as XML to the client. This can be either the declaration or the definition.
 */
public interface DataTypeXmlWriter
{
  /**
   * Failures are reported as TypesException, which is a WsdlGenException.
   */
  abstract public Element toXml(DataType type) throws TypesException ;
  
  abstract public Element toDeclarationXml(DataType type) throws TypesException ;

}
