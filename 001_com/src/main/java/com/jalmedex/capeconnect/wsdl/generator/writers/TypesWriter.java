/*
 * Fills an existing xsd:schema element with imports and type definitions for a definition. toXml
 * acts only when there are types or imports. schemaToXml first puts the imports at the top, then
 * appends each type not yet defined, using DataTypeXmlWriterImpl. Last, it adds WS-I attachment
 * profile support if the writer produced a swaRef or the swa prefix is already declared on
 * schemaRoot.
 */
package com.jalmedex.capeconnect.wsdl.generator.writers;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenConfig;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeXmlWriter;
import com.jalmedex.capeconnect.wsdl.generator.types.TypesException;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.DataTypeXmlWriterImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.utils.DOMUtils;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * <p>Writes the types for the given definition.
 */
public class TypesWriter
    implements WsdlGenConfig
{
  private static String MODULE = "TypesWriter";
  private static final Logger logger = LogControl.getLogger( MODULE );

   public static final String PROP_SWAREF = "prop.swaref";

  public static void toXml(Definition definition, GenerationProperties properties, Element schemaRoot) throws TypesException
  {
    Document xmlDoc     = schemaRoot.getOwnerDocument();
    Collection typeCollection = definition.getTypes();
    // This counts every type, including already defined ones, so a collection holding only defined
    // types still leads to schemaToXml.
    int notDefinedCount = (typeCollection == null ?0 :typeCollection.size() );

    // Imports are built before the check, because a definition with imports but no types still
    // needs the schema content written.
    Element[] importList = ImportsWriter.toXml( xmlDoc, definition );

    if( notDefinedCount >0 || ( importList!=null && importList.length>0 ))
    {
        logger.info("Generating types element...");
      schemaToXml(schemaRoot, importList, definition, properties);
    }
  }

  private static Element schemaToXml(Element schemaRoot, Element[] imports, Definition definition  , GenerationProperties properties ) throws TypesException
  {
    logger.info("Generating xsd:schema element...");
    Document xmlDoc = schemaRoot.getOwnerDocument();

    //put imports right at the top (need to be in this order!)
    if(imports != null)
    {
        // Walking backwards and inserting each import before the current first child element keeps
        // the original order. For [A, B], B is inserted first, then A goes before it, giving A, B.
        int index = imports.length;
    while ( --index>=0 )
    {
        schemaRoot.insertBefore( imports[index], DOMUtils.getFirstChildElement(schemaRoot) );
    }
    }

    DataTypeXmlWriter writer = new DataTypeXmlWriterImpl(xmlDoc, properties);

    Collection typeCollection = definition.getTypes();
    if( typeCollection != null )
    {
    Iterator newTypeIterator = typeCollection.iterator();

    while( newTypeIterator.hasNext() )
    {
      // Defined types are skipped, and so is any type for which the writer returns null, so only
      // newly generated definitions are appended after the imports.
      DataType datatype = (DataType)newTypeIterator.next();

      //if is already defined, has been skipped,so continue
      if( datatype.isDefined() ) continue;

      logger.info("Generating "+ datatype.getSchemaName() + " type...");

      Element newType = writer.toXml( datatype );

      if( newType == null ) continue;

      schemaRoot.appendChild( newType );
    }
    }

    // WS-I AP
    if( writer.hasSwaRef() ||
          DOMNamespaces.getURIForPrefix(schemaRoot , "swa" ,  true, null ) != null )
    addWsiApSchema(schemaRoot);
    // Returns the same element it was given; toXml does not use the return value.
    return schemaRoot;
  }

  private static void addWsiApSchema(Element schema)
  {
    Document doc = schema.getOwnerDocument();

    // The swa prefix is declared on the document element, so it applies across the whole document
    // and not only to this schema.
    doc.getDocumentElement().setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:swa", "http://ws-i.org/profiles/basic/1.1/xsd" );

    // Setting the system property wsi.ap.no.import to true suppresses the import and, through the
    // check below, the inline schema as well; it defaults to false.
    boolean noimport = TypeUtils.getboolean(System.getProperty("wsi.ap.no.import"),false);
    // import the WS-I AP namespace unless disabled
    if (!noimport)
    {
      Element import_ = doc.createElement( "xsd:import" );
      import_.setAttribute( "namespace",  "http://ws-i.org/profiles/basic/1.1/xsd" );
      // The import is placed before every existing child element, ahead of the other imports, so
      // all imports stay at the top.
      schema.insertBefore(import_, DOMUtils.getFirstChildElement(schema));
    }

    // Inlining defaults to true but applies only when the import was added.
    boolean inline = (!noimport) && TypeUtils.getboolean(System.getProperty("wsi.ap.inline.schema"),true);
    if (inline)
    {
      // load this template schema
      try {
        Document embedded = DOMUtils.parseToDOM(
          new InputSource( new StringReader( "<xsd:schema targetNamespace=\"http://ws-i.org/profiles/basic/1.1/xsd\"\n xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n  <xsd:simpleType name=\"swaRef\">\n    <xsd:restriction base=\"xsd:anyURI\" />\n  </xsd:simpleType>\n</xsd:schema>" )));
        // The parsed template is deep-copied into this document and appended to the schema's
        // parent, so it becomes a sibling schema after the current one, not a child of it.
        schema.getParentNode().appendChild(doc.importNode( embedded.getDocumentElement(), true));
      } catch (Exception ignored)
      {
        // A parse failure is logged only at debug level and otherwise ignored; the namespace
        // declaration and import added above remain.
        if (logger.isDebugEnabled())
          logger.debug("failed to parse WS-I AP internal schema", ignored);
      }
    }
  }

} // TypesWriter
