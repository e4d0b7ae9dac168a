/*
 * Builds WSDL message elements from Message models and, as it goes, appends xsd:element
 * declarations to the supplied schema root. toXml walks the iterator and collects the result of
 * messageToXml for each message. Each message gets either one wrapper element holding all of its
 * parts (wrapped mode) or one part per parameter, built through addElementDef, partToXml and
 * writePart. Array DataType objects may be flagged with setHasDeclaration, which changes those
 * shared objects for later code.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.WsdlUtils;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Writes message elements to a DOM tree.
 */
public class MessagesWriter
    implements WsdlGenConfig
{

  private static String MODULE = "MessagesWriter";
  private static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * <p>Converts {@link Message} objects into an xml list of message elements.
     */

  public static Element[] toXml( Document xmlDoc, Iterator msgIt, GenerationProperties props, Element schemaRoot )
  {
    // The log line is written only when there is at least one message.
    if( msgIt.hasNext() )
      logger.info( "Generating message elements..." );

    List elementList = new ArrayList();

    while (msgIt.hasNext()) {
      Message message = (Message)msgIt.next();
      Element element = messageToXml(xmlDoc, message, props, schemaRoot);
      // Null results are dropped, so the returned array holds only created elements.
      if( element != null ) elementList.add( element );
    }
    Element[] elements = new Element[elementList.size()];
    elementList.toArray(elements);
    return  elements;
  }

  private static Element messageToXml(Document xmlDoc, Message msg, GenerationProperties props, Element schemaRoot) {
    logger.info("Generating " + msg.getName() + " message...");

    Element message = xmlDoc.createElement("message");
    message.setAttribute("name", msg.getName());

    String[] partnames = msg.getPartNames();
    DataType[] datatypes = msg.getDataTypes();

    // In wrapped mode a single part named after the message points to the wrapper element; for
    // message "getQuote" this gives part name="getQuote" element="xsd1:getQuote".
    if( props.isWrapped() )
    {
      String elementName = addWrapperElement( schemaRoot, msg );
      writePart( message, msg.getName(), elementName, true );
    }
  else {
          int argParts = 0;
          // Null part names count as zero parts; datatypes is indexed in step with partnames, so
          // it must be at least as long.
          int length = ((partnames == null) ? 0 : partnames.length);
          String partName, attrValue;
          DataType type;
          for (int i = 0; i < length; i++) {
            type = datatypes[i];
            partName = partnames[i];
             boolean isElement;
            // In document style, non-MIME parts become element parts whose schema element is named
            // after the message itself, which is why the check after the loop allows only one such
            // part.
            if(( ! type.isMime() )&&(props.getStyle() == "document" ))
            {
              isElement = true;
              attrValue= addElementDef( schemaRoot,msg.getName(),type );
            } else {
                //if type is subclass of java.lang.Throwable
                if((type.getJavaType() != null)&&
                        (Throwable.class.isAssignableFrom(type.getJavaType())))
                {
                    isElement = true;
                    // A Throwable type reuses the name "xsd1:" plus the message name when the
                    // schema already has an xsd:element named after the type's schema name;
                    // otherwise it declares that element first.
                    if( ! WsdlUtils.containsElement( schemaRoot, "xsd:element", "name", type.getSchemaName() ) )
                      attrValue = addElementDef( schemaRoot,msg.getName(),type );
                    else attrValue="xsd1:" + msg.getName();
                } else {
                    isElement = false;
                attrValue = partToXml(type);
                }
            }
            // Only non-MIME parts count toward argParts, so attachments are exempt from the
            // document-style limit.
            if (!type.isMime())
            {
                argParts++;
            }
            writePart(message, partName, attrValue, isElement);

            //checks whether we have array (of any type) and literal use
            if (
                    (type.isArray()) &&
                    (props.getUse() == "literal")
                    )
            {
                // Arrays under literal use have their shared DataType flagged with
                // setHasDeclaration(true).
                type.setHasDeclaration(true);
            }
          }

            // For example, two non-MIME parts in document style give argParts = 2 and throw, after
            // both parts have already been appended to the message.
            if ((props.getStyle() == "document") && (argParts > 1))
            {
                throw new IllegalStateException(
                    "methods generated with \"document\" style cannot have multiple " +
                    "arguments that are not attachments. Use \"wrapped\" document style to " +
                    "support this."
                );
            }
        }

    return message;
  }

  // adds <element name=""> and returns its qualified name
  private static String addElementDef( Element schemaRoot,String elementName,DataType dataType )
  {
    // The element is attached to the schema before its attributes are set; the caller gets its
    // name qualified with the xsd1 prefix.
    Element element = schemaRoot.getOwnerDocument().createElement( "xsd:element" );
    schemaRoot.appendChild( element );
    element.setAttribute( "name", elementName );
    String typeName = WsdlUtils.generatePartTypeName(dataType, true);
    element.setAttribute( "type" , typeName );
    return "xsd1:" + elementName;
  }

  private static void writePart( Element message, String partName, String value, boolean isElement )
  {
      // isElement chooses whether the value goes into the element or the type attribute.
      String attrName = isElement ? "element" : "type";
      Element part = message.getOwnerDocument().createElement("part");
      part.setAttribute("name", partName);
      part.setAttribute(attrName, value);
      message.appendChild(part);
  }

  private static String addWrapperElement( Element schemaRoot, Message msg )
  {
    Document xmlDoc = schemaRoot.getOwnerDocument();

    Element element = xmlDoc.createElement( "xsd:element" );
    element.setAttribute( "name", msg.getName() );
    schemaRoot.appendChild( element );
    Element ct = xmlDoc.createElement("xsd:complexType");
    element.appendChild(ct);
    Element sequence = xmlDoc.createElement( "xsd:sequence" );
    ct.appendChild( sequence );

    String[] partNames = msg.getPartNames();
    DataType[] types = msg.getDataTypes();

    // With null or empty part names the wrapper keeps an empty sequence.
    if( partNames != null && partNames.length > 0 )
    {
      String typeString = null;
      for( int i=0; i<partNames.length; i++ )
      {
        Element partElement = xmlDoc.createElement( "xsd:element" );
        partElement.setAttribute( "name", partNames[i] );
                // Unlike the unwrapped path, arrays are flagged here whatever the use setting.
                if (types[i].isArray())
                {
                    types[i].setHasDeclaration(true);
                }
        typeString = WsdlUtils.generatePartTypeName(types[i], true);

        partElement.setAttribute( "type" , typeString );

        // A swaRef part type adds the swa namespace declaration to the schema root; repeated
        // swaRef parts just set the same attribute again.
        if (typeString == "swa:swaRef") {
          schemaRoot.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:swa", "http://ws-i.org/profiles/basic/1.1/xsd" );
        }
        sequence.appendChild( partElement );
      }
    }
    return "xsd1:" + msg.getName();
  }

  public static String partToXml(DataType dataType)
  {
      String prefix = null;

      // Defined types take a prefix by category, checked in this order; undefined types use xsd1.
      // For example, a built-in type with schema name "string" yields "xsd:string".
      if (dataType.isDefined())
      {
          if (dataType.isBuiltIn())
          {
              prefix = "xsd:";
          }
          else if (dataType.isCCStandardCollectionType())
          {
              prefix = "cc-coll:";
          }
          else if (dataType.isCCStandardType())
          {
              prefix = "cc:";
          }
          else if (dataType.isCCStandardCorbaType())
          {
              prefix = "cc-corba:";
          }
      }
      else
      {
          prefix =  "xsd1:";
      }

      return (prefix + dataType.getSchemaName());
  }


} // MessagesWriter
