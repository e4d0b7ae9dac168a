/*
 * Turns a DataType into a DOM schema element, with or without supertype extension.
 */
package com.jalmedex.capeconnect.wsdl.generate.types;

import com.jalmedex.capeconnect.api.exception.CCException;

import org.w3c.dom.Element;

public interface DataTypeXmlWriter {
  
  public Element toXml(DataType type, boolean polymorphic) throws CCException;

}
