package com.jalmedex.serialization.xml;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.SerializationException;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 Means of reading the fragments of an XML document. The XML document can be read individually or as complete elements parsed as DOM {@link org.w3c.dom.Element} nodes.
 */
public interface XmlReader extends CCDeserializerInput, XmlEncoded {

  /**
   Enter the element of the specified qualified name.
   @param qname The qualified name of the element that is to be entered, or null to enter the first child element.
   @return The element that has been entered or null if no element can be matched.
   */
  QName enterElement(QName qname) throws SerializationException;

  /**
   Get the qualified name of the current element.
   @return The qualifed name of the current element or null if not processing an element.
   */
  QName getElementName() throws SerializationException;

  /**
   Get the attributes for the current element.
   @return a Map containing the attributes of the current element. The map contains XML QName objects for the attribute names (including namespace URI) and String values for the attribute values.
   */
  Map getAttributes() throws SerializationException;

  /**
   Get the value of the specified attribute.
   @param qname The qualified name of the attribute.
   @return The value of the attribute or null if the attribute cannot be found.
   */
  String getAttributeValue(QName qname) throws SerializationException;

  /**
   Enter the attribute of the specified qualified name. The
   {@link #enterElement(QName)},
   {@link #enterElement()}, and
   {@link #nextSibling()}
   methods will reset the attribute state. Attributes can be read by using the {@link #readString} method.
   @param qname The qualified name of the attribute that is to be entered, or null to enter the first attribute.
   @return the qualified name of the attribute that has been entered or null if no attribute can be matched.
   */
  QName enterAttribute(QName qname) throws SerializationException;

  /**
   Leave the current attribute. Calls to {@link #readString} will resume reading the current element after this method has been called.
   */
  void leaveAttribute() throws SerializationException;

  /**
   Enter the first child element of the current element.
   @return The element that has been entered or null if no child element can be found.
   */
  QName enterElement() throws SerializationException;

  /**
   Leave the current position and move to the parent.
   */
  void leaveElement() throws SerializationException;

  /**
   Move to the next sibling of the current element.
   @return The next element or null if this is the last element at this level.
   */
  QName nextSibling() throws SerializationException;

  /**
   Determine whether the element is nil by looking at the nil attribute.
   @return True if the nil attribute is set to true, false otherwise.
   */
  boolean isNil() throws SerializationException;

  /**
   Returns the qualified name of the type of the element as specified in the <code>xsi:type</code> attribute.
   @return The associated qualified name, or <code>null</code> if no <code>xsi:type</code> attribute has been found.
   */
  QName getXsiType() throws SerializationException;

  /**
   Take a String, which is assumed to be a qualified XML name, and resolve it into a QName. If the namespace prefix cannot be resolved, then a SerializationException is thrown.
   @return The associated qualified name. If <code>qname</code> is an empty String, then <code>null</code> is returned.
   @throws com.jalmedex.serialization.SerializationException If a syntactically corrent qname is not found, or if the namespace prefix cannot be resolved
   */
  QName getQNameFromString(String qname) throws SerializationException;

  /**
   Returns a canonical way of describing this reader's current location within an XML stream. If this reader is not in the context of an XML document, then it is acceptable to return null.
   @return A String describing the current location, or null if this reader cannot determine a suitable location
   */
  public String getLocation();

  /**
   Register a value with its unique id.
   @param object The object to register.
   */
  void registerValue(Object object);

  /**
   Read an object of the specified Java class from the stream. This method will determine the xsi:type attribute of the current location and select the deserializer to use.
   @param id Identifier value of the value to read, used for <code>id</code> and <code>href</code> processing.
   @param xmlType The XML instance type of the value to read, used for <code>xsi:type</code> processing.
   @param javaType The Java class to create or <code>null</code> if not known (e.g. used for <code>anyType</code> elements).
   @return object whose type is dependent on the deserializer registered for this element.
   @throws SerializationException Some error occurred during serialization, including no appropriate deserializer being found.
   */
  Object readObject(Object id, QName xmlType, Class javaType) throws SerializationException;
}
