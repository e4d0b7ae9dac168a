package com.jalmedex.xml.schema.parser;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
    Loads a textual representation of a schema and creates a populated
    SOM (Schema Object Model) schema object.
*/
public class SchemaParser extends BasePartParser
{
    // Standard logging set-up
    private static final String MODULE = SchemaParser.class.getName();
            
    private static final Logger logger = LogControl.getLogger(MODULE);
    /**
     * Keyed by schema namespace URI. Each value is an unmodifiable map from element local name to
     * its PartParser, filled only in the static block below.
     */
    private static final Map parserMap = new HashMap();
    
    /**
     * May be null. getSchemaManager then falls back to the context instance.
     */
    private SchemaManager schemaManager;

    public SchemaParser(SchemaManager sManager)
    {
        schemaManager = sManager;
    }

    /**
     * Loads a schema and parses it into a Schema SOM (Schema Object Model).
     * @param is The source of the schema.
     * @param validate True if the schema is to be validated (optional).
     * @return Schema The schema SOM object.
     * @exception IOException If some I/O problems arise...
     * @exception SchemaParserException If parser had problems with the schema.
     * @exception SchemaValidityException Occurs only if validate is true.
     */
    public Schema parse( InputSource is, boolean validate )
        throws IOException, SchemaParserException, SchemaValidityException
    {
        // Parses the source to DOM, then derives the base URL from its system id. Any failure
        // while reading or parsing is reported as a parser exception naming the system id, or
        // "unknown" when there is none.
        Element schemaEl = null;
        
        try 
        {
            // parse the input source into DOM
            Document doc = DOMUtils.parseToDOM(is);

            schemaEl = doc.getDocumentElement();

            // Guarded so the message is only built when debug output is on.
            if (logger.isDebugEnabled())
                logger.debug("parsed schema document into DOM: " + schemaEl);
        } 
        catch (Exception e) 
        {
            String systemId = is.getSystemId();
             
            throw new SchemaParserException(
                resources.msg( "xml.schema.parser.inputsource.failed",
                               (systemId != null ? systemId : "unknown") ),
                e );
        }

        // Safely create URL
        String systemId = is.getSystemId();
        URL base = null;
        
        // A system id that is not a valid URL leaves base null instead of failing the load.
        if (systemId != null)
        {
            try {
                base = new URL(systemId);
            } catch (MalformedURLException e) {}
        }
        
        // let's do the parsing
        return parse(schemaEl, base, validate);
    }

    /**
     * Loads a schema element (schema) and parses it into a Schema SOM 
     * (Schema Object Model).
     * @param schemaEl The schema element.
     * @param xmlBase The URL the schema was loaded from.
     * @param validate True if the schema is to be validated (optional).
     * @return Schema The schema SOM object.
     * @exception IOException If some I/O problems arise...
     * @exception SchemaParserException If parser had problems with the schema.
     * @exception SchemaValidityException Occurs only if validate is true.
     */
    public Schema parse( Element schemaEl, URL xmlBase, boolean validate)
        throws IOException, SchemaParserException, SchemaValidityException
    {
    	// Returns the schema registered for this target namespace, creating and populating it when
    	// needed. A null element yields null.
    	if (schemaEl == null)
    		return null;
        Schema schema = null;
        SchemaManager schemaManager = getSchemaManager();
        
        Namespaces namespaces = new DOMNamespaces(schemaEl, true);

        String targetNsUri   = null;

        // get target namespace to see it is a valid schema
        if (schemaEl.hasAttribute("targetNamespace"))
        {
            targetNsUri = schemaEl.getAttribute("targetNamespace");
            // A present but empty targetNamespace is an error. An absent one leaves targetNsUri
            // null for a no-namespace schema.
            if ("".equals(targetNsUri))
            {
                throw new SchemaParserException(
                    resources.msg("xml.schema.parser.target.empty"));
            }
        }

        // 1) if have already got it return it
        // 2) if not empty
        // 3) create the schema, set the base url
        // 4) see if we have to validate

        schema = schemaManager.getSchema(targetNsUri);
        boolean needsCleanup = false;
        
        try 
        {
	        // An already registered schema with a target namespace is returned without reparsing.
	        // A no-namespace schema is populated again with this element's content even if one is
	        // registered.
	        if (schema == null || targetNsUri == null) 
	        {
	            if (schema == null) 
	            {
	                schema = new Schema(targetNsUri, namespaces);
	                getSchemaManager().addSchema(schema);
	                // Set only when this call added the schema, so only that schema is removed on
	                // failure.
	                needsCleanup = true;
	            }
	
	            schema.setXmlBase(xmlBase);
	            populateSchema(schema, schemaEl, namespaces);
	            if (validate)
	                schema.validate();
	                
	            // Reached only if populating and any validation succeeded, so the new schema stays
	            // registered.
	            needsCleanup = false;
	        }
        }
        finally
        {
        	// On any failure, a schema this call created is removed, so the manager holds no
        	// half-built entry. A reused no-namespace schema is kept.
        	if (needsCleanup)
        	{
        		getSchemaManager().removeSchema(schema);
        		schema = null;
        	}
        }
        return schema;
    }
    
    /**
     * Does the actual parsing of the schema element.
     * @param schema Schema object to populate the namespace
     * @param schemaEl Element containing the schema
     * @exception SchemaValidityException Throws if any validity issue arises
     */
    protected void populateSchema(Schema  schema,
    	                          Element schemaEl,
    	                          Namespaces namespaces)
		throws SchemaValidityException
	{
        // and see it is a valid schema element
        String rootName = schemaEl.getLocalName().intern();
        // The local name is interned above, so the != comparison below acts as a string equality
        // test.
        String nsUri    = schemaEl.getNamespaceURI();

        if (rootName != "schema")
        {
            throw new SchemaParserException(
                resources.msg("xml.schema.parser.invalidroot", rootName));
        }
        
        // fall back to the default namespace when the element has none
        if (nsUri == null || nsUri.length() == 0)
        {
            // With no namespace on the element, the default namespace in scope decides which
            // schema language is checked.
            nsUri = namespaces.getDefaultNamespaceURI();
        }
        
        if (!SchemaUtils.isSchemaSupported(nsUri))
        {
            throw new SchemaParserException(
                resources.msg( "xml.schema.parser.notdefined",
                               XPathUtils.pathToElement(schemaEl) ));
        }
        
        // set the namespace
        schema.setSchemaNamespace(nsUri);
        
        //---------------------------------------------------------------------
        // Parse the schema element
        //---------------------------------------------------------------------
        
        try
        {
            // Starts the top-level schema element with a fresh list and a fixed allow mask.
            parseComponent(
                this, schemaEl, schema, namespaces, 
                new LinkedList(), -2073000197L);
        }
        catch (SchemaParserException e)
        {
            throw e;
        }
        catch (SchemaValidityException sve)
        {
            // Validity failures are logged with their stack trace, then reported as a parser
            // failure naming the target namespace.
            logger.error("validity check failed", sve);
            throw new SchemaParserException(
                resources.msg( "xml.schema.parser.failed",
                               schema.getTargetNamespaceUri() ));
        }
	}
	
	/**
	 * Returns null for an unregistered namespace or element name. Only the 2001 XML Schema
	 * namespace is registered.
	 */
	public static PartParser getPartParser(String namespace, String name)
	{
        Map schemaParsers = (Map)parserMap.get(namespace);
        
        PartParser parser = (schemaParsers == null) ? 
            null : (PartParser)schemaParsers.get(name); 
            
        return parser;
	}
    
    public SchemaDeclBase createPart(Element element,
                                     Map attribs,
                                     SchemaDeclBase container,
                                     Namespaces namespaces)
        throws SchemaValidityException
    {
        // The schema element creates no new part, so its children attach to the schema itself.
        return container;
    }
    
    public void handleAttributes(Map attribs, 
                                 SchemaDeclBase decl, 
                                 Namespaces namespaces,
                                 boolean onlyContextAttribs)
        throws SchemaValidityException
    {
        // targetNamespace is already consumed in parse(Element, URL, boolean), so it is dropped
        // here. onlyContextAttribs is not consulted.
        attribs.remove("targetNamespace");
    }
    
    public SchemaManager getSchemaManager()
    {
        // Lazily takes the context instance when constructed without a manager.
        if (schemaManager == null)
            schemaManager = SchemaManager.getContextInstance();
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
        // Validation is requested, so validity problems surface here rather than while writing.
        Schema schema = parser.parse(is, true);
        
        System.out.println("LOADED: " + schema.getTargetNamespaceUri());

        XmlTextSchemaWriter writer = new XmlTextSchemaWriter();
        writer.write( schema );
        
        XmlFormatter formatter = new XmlFormatter();
        System.out.println(formatter.formatXmlText( writer.getXmlText() ));    
    }
    
    /*
     * Register the part parsers for the 2001 XML Schema namespace
     */
    static
    {
        // Lookups through getPartParser read these maps without locking, which relies on them
        // never changing after class initialisation.
        Map schemaParser2001 = new HashMap();

        // One instance serves all, choice and sequence, so it must keep no per-element state.
        PartParser modelGroupParser = new ModelGroupParser();
        schemaParser2001.put("all"              , modelGroupParser);
        schemaParser2001.put("annotation"       , new AnnotationParser());
        schemaParser2001.put("any"              , new AnyParser());
        schemaParser2001.put("anyAttribute"     , new AnyAttributeParser());
        schemaParser2001.put("appinfo"          , new AppInfoParser());
        schemaParser2001.put("attribute"        , new AttributeParser());
        schemaParser2001.put("attributeGroup"   , new AttributeGroupParser());
        schemaParser2001.put("choice"           , modelGroupParser);
        schemaParser2001.put("complexContent"   , new ComplexContentParser());
        schemaParser2001.put("complexType"      , new ComplexTypeParser());
        schemaParser2001.put("documentation"    , new DocumentationParser());
        schemaParser2001.put("element"          , new ElementParser());
        schemaParser2001.put("extension"        , new ExtensionParser());
        schemaParser2001.put("field"            , new FieldParser());
        schemaParser2001.put("group"            , new GroupParser());
        schemaParser2001.put("import"           , new ImportParser());
        schemaParser2001.put("include"          , new IncludeParser());
        schemaParser2001.put("key"              , new KeyParser());
        schemaParser2001.put("keyref"           , new KeyRefParser());
        schemaParser2001.put("list"             , new ListParser());
        schemaParser2001.put("restriction"      , new RestrictionParser());
        schemaParser2001.put("selector"         , new SelectorParser());
        schemaParser2001.put("sequence"         , modelGroupParser);
        schemaParser2001.put("simpleContent"    , new SimpleContentParser());
        schemaParser2001.put("simpleType"       , new SimpleTypeParser());
        schemaParser2001.put("union"            , new UnionParser());
        schemaParser2001.put("unique"           , new UniqueParser());
        
        // all facets share a single parser
        FacetParser facetParser = new FacetParser();
        // The shared FacetParser likewise receives every facet kind and must take the kind from
        // the element itself.
        schemaParser2001.put("enumeration"      , facetParser);
        schemaParser2001.put("length"           , facetParser);
        schemaParser2001.put("fractionDigits"   , facetParser);
        schemaParser2001.put("totalDigits"      , facetParser);
        schemaParser2001.put("maxExclusive"     , facetParser);
        schemaParser2001.put("maxInclusive"     , facetParser);
        schemaParser2001.put("maxLength"        , facetParser);
        schemaParser2001.put("minExclusive"     , facetParser);
        schemaParser2001.put("minInclusive"     , facetParser);
        schemaParser2001.put("minLength"        , facetParser);
        schemaParser2001.put("pattern"          , facetParser);
        schemaParser2001.put("precision"        , facetParser);
        schemaParser2001.put("scale"            , facetParser);
        schemaParser2001.put("whiteSpace"       , facetParser);

        parserMap.put("http://www.w3.org/2001/XMLSchema", 
            Collections.unmodifiableMap(schemaParser2001));
    }
}
