package com.jalmedex.serialization.xml;

import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;

import javax.xml.namespace.QName;

/**
 Means of writing an XML document, serialized to a byte array, or a platform dependent object, such as a DOM document fragment. The XML document can be written piecemeal by writing out individual tokens and leaf elements, or as complete objects.
 */
public interface XmlWriter extends CCSerializerOutput, XmlEncoded {

  /**
   Write a complete element. This method should be used when a single text node is being written as the contents of the element. When a complete structure is being written the {@link #startElement(QName)} and {@link #endElement()} calls should be used.
   @param qname The name of the element to write.
   @param object The object to serialize using the specified serializer.
   @param serializer The serializer required to serialize the object
   @exception SerializationException ...
   */
  void writeElement(QName qname, Object object, CCSerializer serializer) throws SerializationException;

  /**
   Write a complete element where the serializable object is known to be of the correct type, or is a String.
   @param qname The name of the element to write.
   @param object The object to serialize.
   @exception SerializationException ...
   */
  void writeElement(QName qname, Object object) throws SerializationException;

  /**
   Write the value of the <code>xsi:type</code> attribute. This method should normally be called immediately after the {@link #startElement(QName)} call.
   @param qname The type name to write in the <code>xsi:type</code> attribute.
   @throws SerializationException ...
   */
  void writeXsiType(QName qname) throws SerializationException;

  /**
   Write the specified text. The text is not escaped in any way. If this data originated from an XML document then the original escape sequences should have already been extracted. All characters, other that the XML characters
   <pre>
   &amp;
   &lt;
   ]]>(in the content model,ie all text outside of CDATA blocks)
   </pre>
   can be used in this data. The <code>data</code> specified here should *not* be included inside a CDATA block.
   */
  void writeText(String data) throws SerializationException;

  /**
   Write the specified text. This text should be escaped in the normal way for XML.
   @param data the XML text to escape and write out
   */
  void writeEscapedText(String data) throws SerializationException;

  /**
   Start the generation of an element with the specified qualified name.
   @param qname The qualified name of the element to be written.
   @throws SerializationException ...
   */
  void startElement(QName qname) throws SerializationException;

  /**
   Start the generation of an element with the specified qualified name.
   @param qname The qualified name of the element to be written.
   @param allowUseDefaultNS If allowUseDefaultNS is false, a prefix will always be used. If true, the default namespace may be used instead of a prefix.
   @throws SerializationException ...
   */
  void startElement(QName qname, boolean allowUseDefaultNS) throws SerializationException;

  /**
   Write a nil element. The nil element is written out, and appropriate attributes added if required.
   @param qname The name of the element to be written.
   @throws SerializationException ...
   */
  void writeNil(QName qname) throws SerializationException;

  /**
   End the generation of an element started with {@link #startElement(QName)}.
   */
  void endElement() throws SerializationException;

  /**
   Start the generation of an attribute with the specified qualified name. The value of the attribute should be written with one of the data content methods.
   <p>
   Both <code>writeText</code> and <code>writeEscapedText</code> can be called to build the attribute value.
   @param qname The qualified name of the attribute to be written.
   */
  void startAttribute(QName qname) throws SerializationException;

  /**
   Return <code>true</code> if the current state is between a {@link #startAttribute(QName)} call and subsequent {@link #endAttribute()} call.
   */
  boolean writingAttribute();

  /**
   End the generation of an attribute. This method will return the value of the attribute.
   @return The attribute value that has been generated, or <code>null</code> if not between a {@link #startAttribute(QName)} and {@link #endAttribute()} pair.
   */
  String endAttribute() throws SerializationException;

  /**
   Add an attribute. A {@link #startAttribute} to {@link #endAttribute} pair can be used for the exceptional case where the method is unsuitable, eg, when the value would otherwise have to be prepared in a StringBuffer, which might not be desirable. <code>startAttribute</code>, <code>writeText</code>, <code>writeEscapedText</code>, and <code>endAttribute</code> can be used instead.
   @param qname Qualified name of the attribute being added.
   @param value Valid attribute value that is being added for the attribute.
   @throws IllegalArgumentException The attribute has already been set
   @throws IllegalStateException Writing this attribute is an illegal operation while writing an element at the current point in the tree, for instance, if an attribute must be added before sending any element data.
   */
  void addAttribute(QName qname, String value) throws SerializationException;

  /**
   Add a namespaces. These are normally added as required since they are normally added as nsN, with N increasing each time a new namespace is introduced. If a namespace prefix is required the this method should be called before any elements or attributes need the namespace.
   @param prefix The prefix of the namespace to be added. If the prefix is already used in the current context then an exception will be thrown when the prefix is used. If the prefix is not used in the current context, then once a namespace prefix has been added, it may not be modified for the scope of the context.
   @param uri The URI of the the namespace to add.
   @throws IllegalStateException once the prefix has been used if the namespace is not the one intended.
   @throws SerializationException ...
   */
  void addNamespacePrefix(String prefix, String uri) throws SerializationException;


  /**
   Should return the QName as a String, adding prefixes to namespaces as required.
   @param qname QName to become a String
   @param allowUseDefaultNS If true, QName may use a default namespace with local name only. If false, it will always be preceded with a prefix.
   */
  public String getQNameAsString(QName qname, boolean allowUseDefaultNS) throws SerializationException;

  /**
   Sets the xsi namespaces to be written in the document, if an xsi:type is required, or not.
   @param write writing the xsi namespace is required
   */
  void setWriteXsiType(boolean write);

  /**
   Determines whether the xsi namespace will be added to the document if required, or not.
   */
  public boolean getWriteXsiType();
}
