package com.jalmedex.serialization;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.serialization.xml.impl.IOWriterXmlWriter;
import com.jalmedex.xml.dom.CCDOMParser;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdElement;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class SerializationUtils
{
  /**
   * Static helpers only; the private constructor prevents instances.
   */
  private SerializationUtils()
  {
  }

  public final static QName makeAnonTypeName(QName elementName)
  {
    // Null in gives null out.
    if (elementName == null)
      return null;

    String localName = elementName.getLocalPart();
    // Already-suffixed names are returned as they are, so "order_AnonType" never becomes
    // "order_AnonType_AnonType".
    if (localName.endsWith(SerializationConstants.ANON_TYPE_SUFFIX))
      return elementName;
    return new QName(elementName.getNamespaceURI(), localName
        + SerializationConstants.ANON_TYPE_SUFFIX);
  }

  /**
   * Serialize an object instance as XML into a DataHandler.
   * @param typeMappingRegistry serialization type mapping registry..
   * @param obj instance to serialize. Its class must be mapped in the type mapping for the
   *    default encoding: ""
   * @return DataHandler serialized instance data.
   * @throws SerializationException if a serialization/deserialization exception occurred.
   */
  public final static DataHandler serializeToXmlDataHandler(TypeMappingRegistry typeMappingRegistry,
      Object obj) throws SerializationException
  {
    // Only the default encoding, the empty string, is used; the casts below require that mapping
    // to be a CCTypeMapping.
    TypeMapping tm = typeMappingRegistry.getTypeMapping("");
    // obj's class must be mapped, and its XML type also serves as the root element name.
    CCTypeMapping.Entry tme = ((CCTypeMapping) tm).getTypeEntry(obj.getClass());
    QName elementName = tme.getXmlType();

    // 2048 is only the starting capacity, and the buffer grows as needed.
    StringWriter sw = new StringWriter(2048);
    IOWriterXmlWriter ow = new IOWriterXmlWriter(elementName, sw, tm, null);
    ow.writeObject(obj);
    ow.endElement();
    String buf = sw.toString();

    // The XML travels as a String with MIME type text/xml.
    return DataHandlerFactory.createDataHandler(buf, "text/xml");
  }

  /**
   * Deserialize an object instance from XML held in a DataHandler.
   * @param typeMappingRegistry serialization type mapping registry.
   * @param dh A DataHandler holding serialized object graph data.
   * @return an object instance.
   * @throws SerializationException if a serialization/deserialization exception occurred.
   */
  public final static Object deserializeFromXmlDataHandler(TypeMappingRegistry typeMappingRegistry,
      DataHandler dh) throws SerializationException
  {
    InputStreamReader is = null;
    try
    {
      TypeMapping tm = typeMappingRegistry.getTypeMapping("");
      // serializeToXmlDataHandler's text/xml content is written as UTF-8.
      is = new InputStreamReader(dh.getInputStream(), "UTF-8");
      CCDOMParser parser = new CCDOMParser();
      parser.setOptions(3);
      parser.parse(is);
      CCElement objXmlRepresentation = (CCElement) parser
          .getDocument().getDocumentElement();

      XmlReader xmlReader = new XmlReaderImpl(objXmlRepresentation, tm);

      QName elementName = xmlReader.getElementName();

      // find the declared type of the global element, falling back to the element name
      QName xsiType = null;
      SchemaManager schemaManager = ((CCTypeMapping) tm).getBinding().getSchemaManager();
      // Lookup is by the element's namespace; a missing schema or element leaves the element name
      // itself as the type.
      Schema schema = schemaManager.getSchema(elementName.getNamespaceURI());
      if (schema != null)
      {
        XsdElement xsdElement = schema.getElement(elementName);
        if (xsdElement != null)
          xsiType = xsdElement.getType().getName();
      }
      if (xsiType == null)
        xsiType = elementName;

      DeserializerFactory desFactory = tm.getDeserializer(null, xsiType);
      if (desFactory == null)
        throw new SerializationException(new ResourceKey("serialization.utils.nodeser"),
            new Object[] { elementName });
      // Only the Cape Clear DOM mechanism is requested, matching the XmlReader passed to
      // deserialize.
      CCDeserializer des = (CCDeserializer) desFactory
          .getDeserializerAs(SerializationConstants.CC_SERIALIZATION);
      return des.deserialize(null, null, xmlReader);
    }
    catch (SerializationException e)
    {
      // Rethrown as is, so its own key is not wrapped in serialization.utils.failed.
      throw e;
    }
    catch (Exception e)
    {
      // Only the message is kept, and the cause is not attached.
      throw new SerializationException(new ResourceKey("serialization.utils.failed"),
          new Object[] { e.getMessage() });
    }
    finally
    {
      // An exception thrown from this finally block replaces any exception or return value from
      // the try.
      if (is != null)
        try
        {
          is.close();
        }
        catch (IOException e)
        {
          throw new SerializationException(new ResourceKey("serialization.close.reader"),
              new Object[] { dh.getName(), e.getMessage() });
        }
    }
  }
}
