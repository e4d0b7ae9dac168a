/*
 * Contract for building a configuration object from a location string, URL or DOM element, guided
 * by a schema type and factory class, and for storing a value back under an element name.
 */
package com.jalmedex.serialization.config;

import java.net.URL;

import javax.xml.namespace.QName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public interface ConfigLoader {

  public Object load(String	 location,
  				     QName	 schemaType,
 				     Class	 factoryClass) throws ConfigException, DOMException;

  public void store(String 	 location,
 				    QName	 schemaType,
				    QName	 elementName,
				    Object	 value) throws ConfigException;

  public Object load(URL 	 location,
				     QName	 schemaType,
				     Class	 factoryClass) throws ConfigException;

  public Object load(Element doc,
				     QName	 schemaType,
				     Class	 factoryClass) throws ConfigException;

}
