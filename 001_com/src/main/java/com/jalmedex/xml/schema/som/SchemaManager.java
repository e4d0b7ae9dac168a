/*
 * Keeps a registry of parsed XML Schema objects keyed by target namespace and by schema location,
 * arranged as a chain of managers in which each one passes a lookup miss to its parent, ending at
 * a shared system instance. getSchema looks in the local map first, then in a per-thread table of
 * schema elements still waiting to be parsed, then in the parent chain, and finally in a table of
 * built-in schemas that are read from classpath resources the first time they are asked for. While
 * parsing, a manager sets itself as the thread's context instance, which getContextInstance then
 * returns. parseSchemaList registers a whole batch as pending before parsing any of it, so a
 * schema in the batch that is requested early is parsed on demand. The system instance must be
 * obtained through getSystemInstance, which bootstraps the datatypes schema and any schema files
 * found in a configured directory.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.parser.SchemaParser;
import com.jalmedex.xml.schema.parser.SchemaParserException;
import com.jalmedex.xml.utils.DOMUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SchemaManager {

    private static final Logger logger = LogControl.getLogger(SchemaManager.class);

    /**
     * Maps a namespace URI, and also a schema location string, to a Schema, so one Schema can sit
     * under two keys; the null key holds the no-namespace schema, which the raw HashMap permits.
     */
    private final Map schemaMap = new HashMap();

    /**
     * The system instance ends up with a null parent because the systemInstance field is still
     * null while its own constructor runs, and that null ends every delegation chain.
     */
    private SchemaManager parent;

    public static final String FILE_BOOT_DATATYPES = "com/jalmedex/xml/schema/som/schemas/datatypes2001.xsd";
    public static final String FILE_BOOT_CC_TYPES = "com/jalmedex/xml/schema/som/schemas/jalmedex-types.xsd";
    public static final String FILE_BOOT_CC_COLLECTION_TYPES = "com/jalmedex/xml/schema/som/schemas/jalmedex-collection-types.xsd";
    public static final String FILE_BOOT_CC_CORBA_TYPES = "com/jalmedex/xml/schema/som/schemas/jalmedex-corba-types.xsd";
    public static final String FILE_BOOT_SOAP11ENV = "com/jalmedex/xml/schema/som/schemas/soap11env.xsd";
    public static final String FILE_BOOT_SOAP11ENC = "com/jalmedex/xml/schema/som/schemas/soap11enc.xsd";
    public static final String FILE_BOOT_XML = "com/jalmedex/xml/schema/som/schemas/xml.xsd";
    public static final String FILE_BOOT_WS_CONTENTTYPE = "com/jalmedex/xml/schema/som/schemas/ws-contenttype.xsd";
    public static final String FILE_BOOT_DIME_REF = "com/jalmedex/xml/schema/som/schemas/dime-reference.xsd";
    public static final String FILE_BOOT_CC_CONFIG_TYPEMAPPING = "com/jalmedex/xml/schema/som/schemas/jalmedex-config-typemapping.xsd";
    public static final String FILE_BOOT_WSI_ATTACHMENTS = "com/jalmedex/xml/schema/som/schemas/wsi-attachments.xsd";
    public static final String FILE_BOOT_WS_ADDRESSING = "com/jalmedex/xml/schema/som/schemas/ws-addressing-2004-08.xsd";

    /**
     * Pairs each namespace URI with a classpath resource path; the system instance loads these
     * lazily through preloadCache, one at a time, the first time one is requested.
     */
    public static final PreloadInfo[] BUILTIN_SCHEMAS = {
        new PreloadInfo("http://www.w3.org/XML/1998/namespace", FILE_BOOT_XML),
        new PreloadInfo("http://schemas.xmlsoap.org/soap/envelope/", FILE_BOOT_SOAP11ENV),
        new PreloadInfo("http://schemas.xmlsoap.org/soap/encoding/", FILE_BOOT_SOAP11ENC),
        new PreloadInfo("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", FILE_BOOT_CC_TYPES),
        new PreloadInfo("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", FILE_BOOT_CC_COLLECTION_TYPES),
        new PreloadInfo("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", FILE_BOOT_CC_CORBA_TYPES),
        new PreloadInfo("http://schemas.xmlsoap.org/ws/2002/04/content-type/", FILE_BOOT_WS_CONTENTTYPE),
        new PreloadInfo("http://schemas.xmlsoap.org/ws/2002/04/reference/", FILE_BOOT_DIME_REF),
        new PreloadInfo("http://schemas.capescience.com/config/typemapping.xsd", FILE_BOOT_CC_CONFIG_TYPEMAPPING),
        new PreloadInfo("http://ws-i.org/profiles/basic/1.1/xsd", FILE_BOOT_WSI_ATTACHMENTS),
        new PreloadInfo("http://schemas.xmlsoap.org/ws/2004/08/addressing", FILE_BOOT_WS_ADDRESSING),};

    public static class PreloadInfo 
    {
        String uri, location;
        public PreloadInfo(String uri, String loc) {
            this.uri = uri;
            this.location = loc;
        }
        public String getLocation() {
            return location;
        }
        public String getUri() {
            return uri;
        }
    };

    /**
     * Namespace URI to PreloadInfo for built-in schemas not yet loaded; an entry is removed before
     * its load is attempted, so each is tried at most once; stays null for managers made by
     * newInstance.
     */
    private Map preloadCache;

    public static final String SCHEMA_LOCAL_DIR = "conf/schemas";
    public static final String PROP_SCHEMA_CONF_DIR = "cc.schema.conf.dir";

    /** Alias for the schema storing all types with no namespace. */
    public static final String NO_NAMESPACE_URI = null;

    /**
     * Built with the preload table only; init and bootstrapping are deferred to the first
     * getSystemInstance call.
     */
    private static final SchemaManager systemInstance = new SchemaManager(BUILTIN_SCHEMAS, null);

    /**
     * Holds the manager currently parsing on this thread; parseSchema sets it only when it is
     * unset and clears only what it set.
     */
    private static final ThreadLocal contextInstance = new ThreadLocal();

    /**
     * Read and written only inside the synchronized static methods getSystemInstance and
     * newInstance.
     */
    private static boolean systemInitialized;

    /**
     * Created lazily by getSchemaParser and bound to this manager.
     */
    private SchemaParser parser;

    // per-thread map of target namespace to schemas still waiting to be parsed
    private ThreadLocal pendingSchemas = new ThreadLocal() 
    {
        // Each thread starts with an empty map, so getSchema can read it without a null check;
        // parseSchemaList replaces it with its own batch.
        protected Object initialValue() {
            return new HashMap();
        }
    };

    /**
     * Holds an unparsed schema element together with the base URL and location needed to parse it
     * later.
     */
    private class PendingSchema 
    {
        final URL url;
        final String schemaLocation;
        final String targetNamespace;
        final Element root;

        public PendingSchema(URL url, String schemaLocation, String targetNamespace, Element root) {
            this.url = url;
            this.schemaLocation = schemaLocation;
            this.targetNamespace = targetNamespace;
            this.root = root;
        }
    }

    /**
     * If the same URI appears twice in preloadSchemas, the later entry wins; a null or empty array
     * leaves preloadCache null, which disables preload lookups.
     */
    private SchemaManager(PreloadInfo[] preloadSchemas, SchemaManager parent) {

        this(parent);

        if ((preloadSchemas == null) || (preloadSchemas.length <= 0))
            return;
        
        this.preloadCache = new HashMap();
        for (int i = 0; i < preloadSchemas.length; i++)
            this.preloadCache.put(preloadSchemas[i].uri, preloadSchemas[i]);
        
    }

    
    /**
     * A null parent is replaced by the system instance, so every manager other than the system
     * instance delegates to it.
     */
    private SchemaManager(SchemaManager parent) {
        this.parent = (parent == null) ? systemInstance : parent;
    }

    /**
     * Both puts use the null key because NO_NAMESPACE_URI is null; this must run before lookups,
     * or getNoNamespaceSchema returns null.
     */
    void init() {
        Schema noNamespaceSchema = new Schema(NO_NAMESPACE_URI, this);
        this.schemaMap.put(NO_NAMESPACE_URI, noNamespaceSchema);
        this.schemaMap.put(null, noNamespaceSchema);
    }

    /**
     * The flag is set before init and bootstrap, so a reentrant call on the same thread during
     * bootstrap gets the partly built instance instead of recursing.
     */
    public synchronized static SchemaManager getSystemInstance() {
        if (!systemInitialized) {
            systemInitialized = true;
            // Init runs before bootstrap, so a no-namespace schema loaded from the cache directory
            // replaces the empty no-namespace entry.
            systemInstance.init();
            bootstrapSchema();
        }
        return systemInstance;
    }

    /**
     * Falls back to the system instance when no parse is in progress on this thread.
     */
    public static SchemaManager getContextInstance() {

        Object context = contextInstance.get();
        SchemaManager result;
        if (context == null)
            result = getSystemInstance();
        else
            result = (SchemaManager) context;
        return result;
    }

    public static SchemaManager newInstance() {
        return newInstance(systemInstance);
    }

    /**
     * Makes sure the system instance is bootstrapped before the child is created; the child has no
     * preload table and relies on its parent for built-in schemas.
     */
    public synchronized static SchemaManager newInstance(SchemaManager parent) {
        if (!systemInitialized)
            getSystemInstance();
        SchemaManager result = new SchemaManager(parent);
        result.init();
        return result;
    }

    public SchemaManager getParentSchemaManager() {
        return parent;
    }

    /**
     * Later additions under the same namespace or location overwrite earlier ones.
     */
    public void addSchema(Schema schema) {
        this.schemaMap.put(schema.getTargetNamespaceUri(), schema);
        // also add the schemaLocation, if any, as a key.
        if (schema.getSchemaLocation() != null)
            this.schemaMap.put(schema.getSchemaLocation(), schema);
    }

    /**
     * The namespace key is removed only if it still maps to this very object, but the location key
     * is removed whatever it maps to; the same removal is then repeated on each ancestor up to the
     * system instance.
     */
    public void removeSchema(Schema schema) {
        if (this.schemaMap.get(schema.getTargetNamespaceUri()) == schema)
            this.schemaMap.remove(schema.getTargetNamespaceUri());
        if (schema.getSchemaLocation() != null)
            this.schemaMap.remove(schema.getSchemaLocation());
        if (this.parent != null)
            this.parent.removeSchema(schema);
    }

    /**
     * Removes the key from the first manager in the chain that holds it; any other key of the same
     * Schema is left in place.
     */
    public Schema removeSchema(String uri) {
        Schema result = (Schema) this.schemaMap.remove(uri);
        if ((result == null) && (this.parent != null))
            result = this.parent.removeSchema(uri);
        return result;
    }

    public Schema addSchema(Element schemaNode, URL base, String location) throws SchemaValidityException {
        Schema result = this.parseSchema(schemaNode, base, location);
        this.addSchema(result);
        return result;
    }

    /**
     * Lookup order is: local map, this thread's pending batch, parent chain, then the preload
     * table; blank URIs are treated as the no-namespace key.
     */
    public synchronized Schema getSchema(String uri) throws SchemaValidityException {

        if (StringUtils.isNullOrEmpty(uri, true))
            uri = NO_NAMESPACE_URI;

        Schema result = (Schema) this.schemaMap.get(uri);

        if (result == null) {
            // if there is a pending schema in the pendingSchemas map
            Map pendingMap = (Map) this.pendingSchemas.get();
            PendingSchema pending = (PendingSchema) pendingMap.get(uri);
            if (pending != null) {

                if (logger.isDebugEnabled())
                    logger.debug("Processing pending schema uri=" + pending.url + " location=" + pending.schemaLocation);

                // Removed before parsing, so a nested request for the same namespace during that
                // parse does not start a second parse of the same element.
                pendingMap.remove(uri);
                // parseSchema already registers the result; addSchema then registers it again
                // under the same keys.
                result = this.addSchema(pending.root, pending.url, pending.schemaLocation);
            } else {
                if (logger.isDebugEnabled())
                    logger.debug("No pending schema for uri=" + uri);
            }
        }

        if ((result == null) && (this.parent != null)) {
            // The recursive call can itself trigger a preload in the parent, so built-in schemas
            // are loaded by the system instance and not copied into child maps.
            result = this.parent.getSchema(uri);
            if (result != null) {
                if (logger.isDebugEnabled())
                    logger.debug("Got delegate schema uri=" + result.getSchemaNamespace() +
                            " location=" + result.getSchemaLocation());
            }
            else
                if (logger.isDebugEnabled())
                    logger.warning("No schema found for uri=" + uri);
        }
        
        // Only reached when nothing was found locally or in any ancestor; for child managers
        // preloadCache is null, so this branch runs only in managers built with a preload table.
        if ((result == null) && (this.preloadCache != null) && this.preloadCache.containsKey(uri))
            synchronized (preloadCache) {
                PreloadInfo info = (PreloadInfo) this.preloadCache.remove(uri);
                // If another path already removed the entry, info is null and the schema loaded by
                // that path is read from the map; loadSchema returns null on a logged failure.
                result = (info == null) ? (Schema) this.schemaMap.get(uri) : loadSchema(info);
            }

        if (logger.isDebugEnabled()) 
        {
            if (result != null)
                logger.debug("Found schema uri=" + result.getSchemaNamespace() +
                            " location=" + result.getSchemaLocation() +
                            " in SchemaManager=" + this.toString());
            else
                logger.warning("No schema found for uri=" + uri);
        }
        return result;
    }

    public Schema getNoNamespaceSchema() {
        return (Schema) this.schemaMap.get(NO_NAMESPACE_URI);
    }

    public Schema loadSchema(URL base, String uri) throws IOException, SchemaParserException, SchemaValidityException {
        return loadSchema(base, uri, null);
    }

    public Schema loadSchema(URL base, String uri, String location) throws IOException, SchemaParserException, SchemaValidityException {
        return loadSchema(base, uri, location, false);
    }

    /**
     * An empty uri skips the local lookup and loads as no-namespace; otherwise an already known
     * schema is returned without any fetch.
     */
    public Schema loadSchema(URL base, String uri, String location, boolean validate) throws IOException, SchemaValidityException {
        if (logger.isDebugEnabled())
            logger.debug("Loading schema for namespace=" + uri +" base=" + base + " location=" + location);
        Schema result = null;
        if (StringUtils.isNullOrEmpty(uri, true))
            uri = NO_NAMESPACE_URI;
        else
            result = this.getSchema(uri);

        Set tried = new HashSet();

        if (result == null) {

            // Candidates are tried in order: location first, then the namespace URI itself; for
            // location "types.xsd" and uri "urn:x", "types.xsd" is resolved against base and
            // fetched, and only if that gives no result is "urn:x" tried.
            String[] uris = new String[]{location, uri};
            for (int i = 0; ((result == null) && (i < uris.length)); i++) {
                String currentUri = uris[i];

                if ((currentUri == null) || "".equals(currentUri))
                    continue;

                URL loadedFrom;
                Document doc;
                try {
                    loadedFrom = NetUtils.getURL(base, currentUri);
                    tried.add(loadedFrom);

                    doc = getDocument(loadedFrom);
                }
                catch (SAXException e) {
                    // A namespace URI often does not point at a schema document, so a parse error
                    // for that candidate is skipped; a parse error for an explicit location is
                    // raised as an IOException.
                    if (StringUtils.stringEquals(uri, currentUri))
                        continue;
                    else
                        throw new IOException(CCResourceBundleUtils.formatMessage(SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.invalidxml"),
                                                new Object[]{ base, currentUri, e.getMessage()}));
                }
                catch (IOException e) {
                    // I/O failures, including MalformedURLException from the URL resolution, move
                    // on to the next candidate.
                    continue;
                }
                Element root = doc.getDocumentElement();
                // Parsed without validation; validation, if asked for, runs once below, including
                // for schemas found by lookup.
                result = this.parseSchema(root, (loadedFrom == null) ? base : loadedFrom, currentUri, false);
                if (loadedFrom != null)
                    result.setLoadedFromLocation(loadedFrom.toExternalForm());
            }

        }

        // Thrown only after every non-empty candidate has failed.
        if (result == null)
            throw new IOException(CCResourceBundleUtils.formatMessage(SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.locate"), 
                                                                            new Object[]{uri, getDebugLocation(base, location)}));
        if (validate)                                                                    
            result.validate();

        return result;
    }

    private static Document getDocument(URL location) throws SAXException, IOException {
        return DOMUtils.parseToDOM(location);
    }

    /**
     * Creation is not synchronized; concurrent first calls could each create a parser.
     */
    public SchemaParser getSchemaParser() {
        if (this.parser == null)
            this.parser = new SchemaParser(this);
        return this.parser;
    }


    
    public Schema parseSchema(Element schemaNode, URL base, String location) throws SchemaValidityException {
        return parseSchema(schemaNode, base, location, false);
    }

    public Schema parseSchema(Element schemaNode, URL base, String location, boolean validate) throws SchemaValidityException 
    {
        Schema result = null;

        // An empty string targetNamespace is rejected outright, while any other value that
        // StringUtils.isNullOrEmpty accepts maps to the no-namespace key.
        String namespaceUri = DOMUtils.getAttribute(schemaNode, "targetNamespace");
        if ("".equals(namespaceUri))
            throw new SchemaParserException( new ResourceKey("xml.schema.som.manager.emptytarget"), 
                                                                    new Object[]{getDebugLocation(base, location)});
        else if (StringUtils.isNullOrEmpty(namespaceUri, true))
            namespaceUri = NO_NAMESPACE_URI;

        // No-namespace schemas are never deduplicated: each one is parsed anew and replaces the
        // null-key entry, which is what lets cached no-namespace schemas override the empty one
        // made by init.
        if (namespaceUri != NO_NAMESPACE_URI)
            result = (Schema) this.schemaMap.get(namespaceUri);
        
        // A second schema for a known namespace is ignored, and the first one is returned unparsed
        // against the new element.
        if (result != null) {
            if (logger.isDebugEnabled())
                logger.debug("attempt to add schema '" + namespaceUri + "' more than once ignored");
        }
        else {
            // Only the outermost parse on a thread installs and later clears the context, so
            // nested parses keep the outer manager.
            boolean hadNoContext = (contextInstance.get() == null);
            if (hadNoContext) {
                contextInstance.set(this);
            }

            try {
                SchemaParser parser = getSchemaParser();

                result = parser.parse(schemaNode, base, location, false, false);
                // Set before addSchema, so the schema is also registered under its location key.
                result.setSchemaLocation(location);

                if (validate)
                    result.validate();
            }
            finally {
                if (hadNoContext) {
                    contextInstance.set(null);
                }
            }
            if (logger.isDebugEnabled())
                logger.debug("adding schema " + namespaceUri);
                
            // Reached only when parsing succeeded; a parser exception propagates and nothing is
            // registered.
            this.addSchema(result);
        }
        return result;
    }

    /**
     * A null list returns null and an empty list an empty array; every element's targetNamespace
     * is recorded before any parse, so a schema requested while another is parsing is found in the
     * pending map.
     */
    public Schema[] parseSchemaList(Element[] schemaNodeList, URL base, String location, boolean validate) throws SchemaValidityException, IOException {
        if (schemaNodeList == null)
            return null;
        if (schemaNodeList.length == 0)
            return new Schema[0];

        Map pendingMap = new HashMap();

        String[] targetNamespaces = new String[schemaNodeList.length];
        for (int i = 0; i < schemaNodeList.length; i++) {
            Element schemaElement = schemaNodeList[i];
            String namespaceUri = DOMUtils.getAttribute(schemaElement, "targetNamespace");
            if ("".equals(namespaceUri))
                throw new SchemaParserException( new ResourceKey("xml.schema.som.manager.emptytarget"), 
                                                                    new Object[]{getDebugLocation(base, location)});
            PendingSchema pending = new PendingSchema(base, location, namespaceUri, schemaElement);
            // Two elements with the same targetNamespace share one key: the later element
            // overwrites the earlier, so for [A1, A2] the first pass parses A2 and the second pass
            // finds nothing pending and returns that same schema again.
            pendingMap.put(namespaceUri, pending);
            targetNamespaces[i] = namespaceUri;
        }

        // Entries are removed as they are parsed, so the map ends empty unless a parse throws.
        this.pendingSchemas.set(pendingMap);

        List parsedList = new ArrayList(targetNamespaces.length);

        for (int i = 0; i < targetNamespaces.length; i++) {
            // A null here means a nested getSchema call already parsed this namespace, so the
            // schema is fetched instead of parsed twice.
            PendingSchema pending = (PendingSchema) pendingMap.remove(targetNamespaces[i]);
            if (pending == null) {
                // already parsed while resolving another schema of this list
                parsedList.add(this.getSchema(targetNamespaces[i]));
            } else {
                // Parsed without per-schema validation; validation waits until the whole batch is
                // parsed.
                Schema result = this.parseSchema(pending.root, pending.url, pending.schemaLocation);
                parsedList.add(result);
            }
        }

        Schema[] result = (Schema[]) parsedList.toArray(new Schema[parsedList.size()]);

        if (validate)
        {
            for (int i = 0; i < result.length; i++)
                result[i].validate();
        }

        return result;
    }

    /**
     * Forces all pending preloads first; the HashSet collapses a schema stored under both a
     * namespace and a location key; ancestors' schemas are not included.
     */
    public Collection getLoadedSchemas() {
        this.loadAll();   
        return new HashSet(this.schemaMap.values());
    }

    /**
     * Walks from this manager up to the root, loading each one's preloads, then merges every map
     * into one set.
     */
    public Collection getAvailableSchemas() {
        Set result = new HashSet();

        LinkedList stack = new LinkedList();
        SchemaManager manager = this;
        while (manager != null) {
            manager.loadAll();
            stack.addFirst(manager);
            manager = manager.parent;
        }
        while (stack.size() > 0)
            result.addAll(((SchemaManager) stack.removeFirst()).schemaMap.values());

        return result;
    }

    /**
     * Iterates over a copy because loading can change preloadCache; entries removed since the copy
     * was taken are skipped, so no preload is attempted twice.
     */
    private synchronized void loadAll() {
        if ((this.preloadCache == null) || (this.preloadCache.size() == 0))
            return;
            
        synchronized (this.preloadCache) {
            Map cache = new HashMap(this.preloadCache);
            for (Iterator iter = cache.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();                
                String uri = (String) entry.getKey();
                if (!this.preloadCache.containsKey(uri))
                    continue;
                this.preloadCache.remove(uri);
                PreloadInfo info = (PreloadInfo) entry.getValue();
                loadSchema(info);
            }            
        }                    					
    }
    
    /**
     * Failures are logged and return null; the cache entry is already gone, so a failed preload is
     * not retried.
     */
    private Schema loadSchema(PreloadInfo info) {
        Schema result = null;
        try {
            result = this.loadSchemaAsResource(this, info.location);
            addSchema(result);
        } catch (IOException e) {
            logger.warning (SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.preload"), new Object[] { info.uri, info.location, e.getMessage() });
        } catch (SchemaValidityException e) {
            logger.warning (SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.preload"), new Object[] { info.uri, info.location, e.getMessage() });
        }
        return result;
    }        
    
    /**
     * Loads the datatypes schema from the classpath, adds the anySimpleType and anyType
     * definitions, registers it, then loads schema files from the directory named by the
     * cc.schema.conf.dir property, defaulting to conf/schemas; any exception becomes an
     * InternalError.
     */
    private synchronized static void bootstrapSchema() {

        String schemaLocation = null;

        try {
            schemaLocation = FILE_BOOT_DATATYPES;

            Schema xsdSchema = loadSchemaAsResource(systemInstance, schemaLocation);

            xsdSchema.createSimpleType("anySimpleType");
            xsdSchema.createComplexType("anyType");
            systemInstance.addSchema(xsdSchema);

            String confDir = System.getProperty(PROP_SCHEMA_CONF_DIR, SCHEMA_LOCAL_DIR);
            File dir = FileUtils.resolveRelativePath(confDir);

            loadSchemaCaches(systemInstance, dir);

            return;
        } catch (Exception e) {
            String msg = "failed loading builtin schema from " + schemaLocation + ": " + e.getMessage();

            throw new InternalError(msg);
        }
    }

    /**
     * A null manager uses the current context instance; the parsed schema is not added to any map
     * here, so callers register it, and the stream is closed even if parsing fails.
     */
    static Schema loadSchemaAsResource(SchemaManager manager, String location) throws SchemaValidityException, IOException {

        if (manager == null)
            manager = getContextInstance();
            
        InputStream inStream = SchemaManager.class.getClassLoader().getResourceAsStream(location);
        if (inStream == null)
            throw new IOException(CCResourceBundleUtils.formatMessage(SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.asresource"), new Object[]{location}));

        try {
            InputSource inSource = new InputSource(inStream);
            return manager.getSchemaParser().parse(inSource, location, false, false);
        } finally {
            inStream.close();
        }
    }

    /**
     * Each regular file in dir is parsed as XML; subdirectories are ignored, a file whose root is
     * not a schema element in the 2001 XML Schema namespace is reported and skipped, and a file
     * that fails to load is logged and skipped.
     */
    public static void loadSchemaCaches(SchemaManager manager, File dir) {

        if ((dir == null) || !dir.exists())
            return;

        File[] schemaFiles = dir.listFiles();
        if ((schemaFiles == null) || (schemaFiles.length == 0))
            return;
        List domList = new ArrayList(schemaFiles.length);

        for (int i = 0; i < schemaFiles.length; i++) {
            try {
                if (!schemaFiles[i].isDirectory()) {
                    URL url = NetUtils.getURL(null, schemaFiles[i].getAbsolutePath());
                    Document doc = getDocument(url);
                    Element root = doc.getDocumentElement();
                    
                    if (!"schema".equals(root.getLocalName()) || !"http://www.w3.org/2001/XMLSchema".equals(root.getNamespaceURI()))
                        logger.warning(CCResourceBundleUtils.formatMessage(SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.cacheversion"), new Object[]{schemaFiles[i].getAbsolutePath()}));                        
                    else
                        domList.add(root);
                }
            } catch (Exception e) {
                    logger.warning(CCResourceBundleUtils.formatMessage(SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.cachefailed"), new Object[]{schemaFiles[i].getAbsolutePath(), e.getMessage()}));
            }
        }
        if (domList.size() == 0)
            return;

        // The remaining roots are parsed as one batch with the directory URL as base and location,
        // so schemas in the directory can be requested before their own turn; a batch failure is
        // logged, not thrown.
        Element[] elements = (Element[]) domList.toArray(new Element[domList.size()]);
        try {
          URL location = dir.toURL();
          manager.parseSchemaList(elements, location, location.toExternalForm(), false);
        } catch (Exception e) {
            logger.warning(CCResourceBundleUtils.formatMessage(SchemaValidityException.BUNDLE, new ResourceKey("xml.schema.som.manager.cachedir"), new Object[]{dir.getAbsolutePath()}), e);
        }
    }

    /**
     * Builds a location string for messages: a null location gives "(unknown)", a null base gives
     * the location as is, and an unresolvable pair falls back to the raw location.
     */
    private String getDebugLocation(URL url, String location) {
        if (location == null)
            return "(unknown)";
        if (url == null)
            return location;
        try {
            return NetUtils.getURL(url, location).toExternalForm();
        }
        catch (MalformedURLException e) {
            return location;
        }
    }
}
