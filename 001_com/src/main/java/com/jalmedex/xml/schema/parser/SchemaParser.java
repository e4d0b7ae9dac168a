/*
 * Parses an XML Schema document into a Schema object tied to a SchemaManager, and also serves as
 * the part parser for the schema root element itself. An InputSource is parsed to a DOM. Its
 * system id becomes the schema's xml base when it is a valid URL. The root element then goes to
 * the Element overload, which picks or creates the Schema, records base and location, populates it
 * through the inherited parseComponent, and validates only when asked. getPartParser looks up
 * child handlers in a static table keyed by namespace URI and local name. main loads one schema
 * from a file or URL and prints it back as formatted XML.
 */
package com.jalmedex.xml.schema.parser;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.DOMNamespaces;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.XPathUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaDeclBase;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.SchemaUtils;
import com.jalmedex.xml.schema.writers.XmlTextSchemaWriter;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SchemaParser
   extends BasePartParser
{

   /**
    * Maps a schema namespace URI to an unmodifiable map from local element name to PartParser.
    * Only the 2001 XML Schema namespace is registered, so lookups under any other URI find
    * nothing.
    */
   private static final Map parserMap = new HashMap();
   static
   {
      Map schemaParser2001 = new HashMap();
      // A single ModelGroupParser instance is shared by the all, choice and sequence entries.
      PartParser modelGroupParser = new ModelGroupParser();
      schemaParser2001.put("all", modelGroupParser);
      schemaParser2001.put("annotation", new AnnotationParser());
      schemaParser2001.put("any", new AnyParser());
      schemaParser2001.put("anyAttribute", new AnyAttributeParser());
      schemaParser2001.put("appinfo", new AppInfoParser());
      schemaParser2001.put("attribute", new AttributeParser());
      schemaParser2001.put("attributeGroup", new AttributeGroupParser());
      schemaParser2001.put("choice", modelGroupParser);
      schemaParser2001.put("complexContent", new ComplexContentParser());
      schemaParser2001.put("complexType", new ComplexTypeParser());
      schemaParser2001.put("documentation", new DocumentationParser());
      schemaParser2001.put("element", new ElementParser());
      schemaParser2001.put("extension", new ExtensionParser());
      schemaParser2001.put("field", new FieldParser());
      schemaParser2001.put("group", new GroupParser());
      schemaParser2001.put("import", new ImportParser());
      schemaParser2001.put("include", new IncludeParser());
      schemaParser2001.put("key", new KeyParser());
      schemaParser2001.put("keyref", new KeyRefParser());
      schemaParser2001.put("list", new ListParser());
      schemaParser2001.put("notation", new NotationParser());
      schemaParser2001.put("restriction", new RestrictionParser());
      schemaParser2001.put("selector", new SelectorParser());
      schemaParser2001.put("sequence", modelGroupParser);
      schemaParser2001.put("simpleContent", new SimpleContentParser());
      schemaParser2001.put("simpleType", new SimpleTypeParser());
      schemaParser2001.put("union", new UnionParser());
      schemaParser2001.put("unique", new UniqueParser());
      // XSD Facets
      FacetParser facetParser = new FacetParser();
      // Every facet name below, precision and scale included, maps to the same FacetParser
      // instance.
      schemaParser2001.put("enumeration", facetParser);
      schemaParser2001.put("length", facetParser);
      schemaParser2001.put("fractionDigits", facetParser);
      schemaParser2001.put("totalDigits", facetParser);
      schemaParser2001.put("maxExclusive", facetParser);
      schemaParser2001.put("maxInclusive", facetParser);
      schemaParser2001.put("maxLength", facetParser);
      schemaParser2001.put("minExclusive", facetParser);
      schemaParser2001.put("minInclusive", facetParser);
      schemaParser2001.put("minLength", facetParser);
      schemaParser2001.put("pattern", facetParser);
      schemaParser2001.put("precision", facetParser);
      schemaParser2001.put("scale", facetParser);
      schemaParser2001.put("whiteSpace", facetParser);

      // Wrapping the inner map keeps the per-namespace table read-only once class initialisation
      // ends.
      parserMap.put("http://www.w3.org/2001/XMLSchema", Collections.unmodifiableMap(schemaParser2001));

   }

   private SchemaManager schemaManager;

   public SchemaParser(SchemaManager manager)
   {
      // Every parse path uses the manager to look up and register schemas, so a null manager is
      // rejected here.
      Assert.PreCondition(manager != null, "schema manager cannot be null");
      schemaManager = manager;
   }


   public Schema parse(InputSource source, String location, boolean validate)
      throws IOException, SchemaValidityException
   {
      // Passes isInclude as false, so a root without targetNamespace reuses the manager's
      // no-namespace schema.
      return parse(source, location, validate, false);
   }

   public Schema parse(InputSource source, String location, boolean validate, boolean isInclude)
      throws IOException, SchemaValidityException
   {
      Element root;
      try
      {
         Document doc = DOMUtils.parseToDOM(source);
         root = doc.getDocumentElement();
      } catch (SAXException e)
      {
         // Parse failures are rethrown with the location, or a fixed placeholder when it is null,
         // plus the SAX message. IOException propagates unchanged.
         throw new SchemaParserException(
            new ResourceKey("xml.schema.parser.inputsource.failed"),
            new Object[]{location == null ? "(unkown)" : location, e.getMessage()});
      }
      String systemId = source.getSystemId();
      URL base = null;
      if (systemId != null)
      {
         try
         {
            // A system id such as "a.xsd" has no protocol and throws MalformedURLException, which
            // leaves base null.
            base = new URL(systemId);
         } catch (MalformedURLException e)
         {
            // not a URL; the schema is left without an xml base
         }
      }
      return parse(root, base, location, validate, isInclude);
   }

   public Schema parse(Element root, URL base, String location, boolean validate, boolean isInclude)
      throws SchemaValidityException
   {
      // A null root yields a null schema rather than an error.
      if (root == null)
         return null;
      Namespaces namespaces = new DOMNamespaces(root, true);
      String targetNamespace = DOMUtils.getAttribute(root, "targetNamespace");
      // A present but empty targetNamespace is an error, while null falls through to the
      // no-namespace branch.
      if ("".equals(targetNamespace))
      {
         throw new SchemaParserException(new ResourceKey("xml.schema.parser.target.empty"));
      }
      Schema schema = null;
      // With a target namespace or an include, a fresh Schema is built but registered only if the
      // manager has none for that namespace. A second document for a registered namespace is
      // therefore populated and returned without replacing the registered one.
      if (isInclude || targetNamespace != null)
      {
         schema = new Schema(targetNamespace, namespaces, schemaManager);
         // Only if the schemaManager does not already contain the schema, add the schema
         if (schemaManager.getSchema(targetNamespace) == null)
            schemaManager.addSchema(schema);
      } else
      {
         // Without a target namespace, the manager's existing no-namespace schema is reused and
         // its namespace declarations are replaced by this root's.
         schema = schemaManager.getSchema(null);
         schema.setDefinedNamespaces(namespaces);
      }
      // Base and location are set before population so that child parsers can already read them.
      schema.setXmlBase(base);
      schema.setLoadedFromLocation(location);
      populateSchema(schema, root, namespaces);
      // Validation runs only after every component has been added.
      if (validate)
      {
         schema.validate();
      }
      return schema;
   }


   public SchemaManager getSchemaManager()
   {
      return schemaManager;
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length != 1)
      {
         System.err.println("usage: SchemaParser <schemafile>");
         System.exit(1);
      }

      InputStream istream;

      if( args[0].indexOf(':') > 1 )
         istream = new URL(args[0]).openStream();
      else
         istream = new FileInputStream(args[0]);

      InputSource is = new InputSource(istream);

      SchemaParser parser = new SchemaParser(SchemaManager.newInstance());
      // The location string is the raw argument, and validation is on.
      Schema schema = parser.parse(is, args[0], true);

      System.out.println("LOADED: " + schema.getTargetNamespaceUri());

      XmlTextSchemaWriter writer = new XmlTextSchemaWriter();
      writer.write( schema );

      XmlFormatter formatter = new XmlFormatter();
      System.out.println(formatter.formatXmlText( writer.getXmlText() ));
   }

   protected void populateSchema(Schema schema, Element root, Namespaces namespaces)
      throws SchemaValidityException
   {
      // The name is interned so that the == comparison with the literal "schema" below compares
      // content.
      String name = root.getLocalName().intern();
      String namespace = root.getNamespaceURI();
      // An unqualified root falls back to the default namespace from its declarations.
      if (namespace == null || namespace.length() == 0)
         namespace = namespaces.getDefaultNamespaceURI();
      // Only a schema root element in a supported schema namespace is accepted
      if (name == "schema" && SchemaUtils.isSchemaSupported(namespace))
      {
         schema.setSchemaNamespace(namespace);
         // Starts the walk with this parser handling the root, the Schema as container, and an
         // empty LinkedList. The numeric argument is passed as given.
         parseComponent(
            this,
            root,
            schema,
            namespaces,
            new LinkedList(),
            67108864L);
      } else
      {
         // The error names the root QName found, the expected xs:schema QName, and the XPath of
         // the root.
         throw new SchemaParserException(
            new ResourceKey("xml.schema.parser.invalidroot"),
            new Object[]{
               new QName(namespace, name),
               new QName("http://www.w3.org/2001/XMLSchema", "schema")}, new BasicLocation(XPathUtils.pathToElement(root)));
      }
   }

   public static PartParser getPartParser(String namespaceUri, String localName)
   {
      // Returns null when the namespace has no table or the local name has no entry.
      Map parsers = (Map) parserMap.get(namespaceUri);
      return parsers == null ? null : (PartParser) parsers.get(localName);
   }  // end getPartParser()

   // implementation of PartParser methods

   public SchemaDeclBase createPart(
      SchemaParser schemaParser,
      Element element,
      Map attribs,
      SchemaDeclBase container,
      Namespaces namespaces)
      throws SchemaValidityException
   {
      // The root creates no declaration of its own, so children attach directly to the Schema
      // passed in as container.
      return container;  // always return our container
   } // end createPart
   public void handleAttributes(Map attribs, SchemaDeclBase decl, Namespaces namespaces,boolean isTopLevel)
     throws SchemaValidityException
   {
     // targetNamespace was already applied when the Schema was built, so it is dropped from the
     // attribute map. The other root attributes stay in the map.
     attribs.remove("targetNamespace");
   }
}
