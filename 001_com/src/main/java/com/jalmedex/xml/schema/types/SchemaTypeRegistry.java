package com.jalmedex.xml.schema.types;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.types.SimpleJavaType;

import java.io.File;
import java.io.FilenameFilter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SchemaTypeRegistry is a singleton registry for Java formatter
 * and parser implementations, and a mapping between Java type names
 * and XML schema types.
 *
 * <p>The registry can be seeded with default implementations of the
 * following interfaces</p>
 * <center><table border="1">
 * <tr><td>XML Schema class mapping</td><td>map files</td></tr>
 * <tr><td>{@link com.jalmedex.serialization.types.SimpleJavaType}</td><td>map files</td></tr>
 * </table></center>
 *
 * <p>The Java -&gt; Schema mapping also considers namespace URI to allow the
 * same Java class to be mapped to different schema types depending
 * on the namespace.</p>
 *
 * <p>The formatter and parser maps are keyed on the java Class name
 * (<tt>java.lang.Class.getName()</tt>).</p>
 *
 * <p>The {@link SimpleJavaType} interface supports both formatting and
 * parser functionality and can be seeded in the <em>formatter</em> and
 * <em>parser</em> maps.  {@link #getSimpleFormatter} and {@link #getSimpleParser}
 * create and register an instance of a requested Java class that implements
 * {@link SimpleJavaType} when none is registered yet (keyed on the class name).
 * </p>
 *
 */
public class SchemaTypeRegistry
{
    private static final String MODULE = "common.xml-schema-types.SchemaTypeRegistry";
    private static final Logger logger = LogControl.getLogger( MODULE );

    public static final String DEFAULT_SCHEMA_XSD = "http://www.w3.org/2001/XMLSchema";
    /**
     * Created by reflection in getDefaultTypeMapLoader, so it needs a public no-argument
     * constructor and must implement TypeMapLoader.
     */
    private static final String CLASS_TYPEMAPLOADER = "com.jalmedex.ccvalue.xml.parser.CCValueTypeMapLoader";

    // type maps are loaded in this order
    private static final String defaultTypeMaps[] =
    {
        "com/jalmedex/xml/schema/types/SoapEncTypes.xml",
        "com/jalmedex/xml/schema/types/SchemaTypes2001.xml",
        "com/jalmedex/xml/schema/types/SchemaTypes2000.xml",
        "com/jalmedex/xml/schema/types/SchemaTypes1999.xml"
    };

    /**
     * loadMapDirectory reads only files whose names end with this suffix.
     */
    private static final String MAP_FILE_ENTENSION = ".map";


    /// map of Java types by class name
    private final Map formatterMap = Collections.synchronizedMap( new HashMap() );
    /**
     * Keyed like formatterMap but separate, so a class can have a different parser and formatter.
     */
    private final Map parserMap = Collections.synchronizedMap( new HashMap() );

    /// schema <=> java type maps
    private final Map schemaToJavaTypeMap = new HashMap();
    /**
     * Namespace URI, null included, to a map of Java class name to schema type name. The inner
     * maps are created on first use.
     */
    private final Map javaTypeToSchemaMaps = new HashMap();

    /// Set of String URIs of schema type versions supported.
    private final Set supportedSchemaVersions = new HashSet();
    /**
     * Read-only view returned by getSupportedSchemaVersions; it reflects later additions to the
     * backing set.
     */
    private final Set supportedSchemaVersionsRO = Collections.unmodifiableSet( supportedSchemaVersions );

    /// default schema version
    private static final ThreadLocal currentSchemaVersion = new ThreadLocal()
    {
        // Each thread starts on the 2001 schema URI until it calls setCurrentSchemaVersion.
        public Object initialValue() { return DEFAULT_SCHEMA_XSD; }
    };

    /**
     * Get an instance of SchemaTypeRegistry
     *
     * @return A non null SchemaTypeRegistry instance.
     */
    public static SchemaTypeRegistry getInstance()
    {
        // The creator seeds the registry once, on the first call.
        return SchemaTypeRegistryCreator.getRegistryInstance();
    }


    /**
     * Package-private, so other classes get the registry through getInstance.
     */
    SchemaTypeRegistry() { }


    /**
     * Get a {@link SimpleJavaType} formatter for the java.lang.Class name.  If there is no known
     * formatter then if the cls implements {@link SimpleJavaType} then an instance is
     * returned from this method and added to the formatter registry.
     *
     * @param cls the Java object <tt>Class</tt> to lookup
     *
     * @return the formatter or null if there is no known formatter or the class does not
     * implement the {@link SimpleJavaType} interface.
     */
    public SimpleJavaType getSimpleFormatter( Class cls )
    {
        // A null class looks up the null key, which HashMap permits.
        Object formatter = formatterMap.get( cls == null ? (String)null : cls.getName() );

        // Only classes assignable to SimpleJavaType are created here.
        if ( formatter == null && cls != null
                && SimpleJavaType.class.isAssignableFrom( cls ) )
        {
            // this allows use of SimpleJavaTypes without requiring them to be setup..
            try
            {
                // Needs an accessible no-argument constructor. On any failure the result is null
                // and nothing is stored, so the next call tries again.
                formatter = cls.newInstance();
                // Later lookups share this instance. The parser map is not touched, so
                // getSimpleParser creates its own separate instance.
                formatterMap.put( cls.getName(), formatter );
            }
            catch ( Exception e )
            {
                // do nothing, we just do not have an instance of the SimpleJavaCompatible Class
            }
        }

        // Entries come only from setSimpleFormatter or from classes checked above, so this cast
        // cannot fail.
        return (SimpleJavaType)formatter;
    }


    /**
     * Set the {@link SimpleJavaType} formatter for the java.lang.Class name.
     *
     * @param cls Java object <tt>Class</tt> to register the formatter with
     * @param formatter the SimpleJavaType formatter
     */
    public void setSimpleFormatter( Class cls, SimpleJavaType formatter )
    {
        // With debug logging on, a null formatter throws NullPointerException here.
        if (logger.isDebugEnabled())
            logger.debug( new StringBuffer( "setSimpleFormatter(cls="  ).append( cls).append( ", formatter=").append(formatter.getClass().getName()).append( ", map="+formatterMap+")" ).toString() );

        // A later call for the same class replaces the earlier entry.
        formatterMap.put( cls == null ? (String)null : cls.getName(), formatter );
    }



    /**
     * Get a {@link SimpleJavaType} parser for a java.lang.Class.  If there is no known
     * parser then if the cls implements {@link SimpleJavaType} then an instance is
     * returned from this method and added to the parser registry.
     *
     * @param cls the Java object <tt>Class</tt> to lookup
     *
     * @return the parser or null if there is no known parser or the class does not
     * implement the {@link SimpleJavaType} interface.
     */
    public SimpleJavaType getSimpleParser( Class cls )
    {
        Object parser = parserMap.get( cls == null ? (String)null : cls.getName() );

        if (parser == null && cls != null && SimpleJavaType.class.isAssignableFrom(cls)) // this allows use of SimpleJavaTypes without requiring them to be setup..
        {
            try
            {
                parser = cls.newInstance();

                // Separate from any formatter instance; only setParserFormatterMapping makes the
                // two share one object.
                parserMap.put( cls.getName(), parser );
            }
            catch ( Exception e )
            {
                // do nothing, we just do not have an instance of the SimpleJavaCompatible Class
            }
        }

        return (SimpleJavaType)parser;
    }


    /**
     * Set the {@link SimpleJavaType} parser for the java.lang.Class name.
     *
     * @param cls Java object <tt>Class</tt> to register the parser with
     * @param parser the SimpleJavaType parser
     */
    public void setSimpleParser( Class cls, SimpleJavaType parser )
    {
        // With debug logging on, a null parser throws NullPointerException here.
        if (logger.isDebugEnabled())
            logger.debug( new StringBuffer( "setSimpleParser(cls="  ).append( cls).append( ", parser=").append(parser.getClass().getName()).append( ", map="+parserMap+")" ).toString() );

        parserMap.put( cls == null ? (String)null : cls.getName(), parser );
    }


    /**
     * Register a formatter and parser for the <em>cls</em> <tt>Class</tt> to associate
     * both parser and formatter with the same instance of cls SimpleJavaType.
     *
     * @param cls Java object <tt>Class</tt> to register the parser with
     * @param simpleJavaType the SimpleJavaType implementation associated with the Type class.
     */
    public void setParserFormatterMapping( Class cls, SimpleJavaType simpleJavaType )
    {
        // The same instance goes into both maps, so formatting and parsing share one object.
        setSimpleFormatter( cls, simpleJavaType );
        setSimpleParser( cls, simpleJavaType );
    }


    /**
     * Add an XML schema mapping association for a type of the namespace <tt>nsUri</tt>, which
     * is also the uri of the schema type.
     */
    public void addSchemaTypeMapping( String nsUri, String schemaType, String javaType )
    {
        addSchemaTypeMapping( nsUri, nsUri, schemaType, javaType );
    }

    /**
     * Add an XML schema mapping association.
     *
     * @param nsUri the namespace of the schema type
     * @param schemaUri the uri of the schema type such as http://www.w3.org/2001/XMLSchema.
     *                  null stores the type under its plain local name.
     * @param schemaType the <tt>localname</tt> component such as <tt>string</tt>.
     * @param javaType the associated Java type (as a qualified class name).
     */
    public void addSchemaTypeMapping( String nsUri, String schemaUri, String schemaType, String javaType )
    {
        String typeName = (schemaUri == null ? "" : schemaUri+":")+schemaType;

        if (logger.isDebugEnabled())
            logger.debug(new StringBuffer( "adding schema mapping: " ).append( typeName ).append( " <=> " ).append( javaType ).toString());

        // map xml schema type to java type
        schemaToJavaTypeMap.put( typeName, javaType );

        // map java type to xml schema type per namespace
        Map map = getJavaTypeToSchemaMap( nsUri );
        // This direction is scoped by namespace, while the reverse map is global. A repeated key
        // in either map keeps the last value added.
        map.put( javaType, typeName );

        // register the version of the schema classes
        if ( schemaUri != null && !supportedSchemaVersions.contains( schemaUri ) && schemaUri.startsWith( "http://www.w3.org/" ) && schemaUri.endsWith( "/XMLSchema" ))
        {
            // Only W3C URIs ending in /XMLSchema count, and the matching -instance URI is
            // registered with each one.
            supportedSchemaVersions.add( schemaUri );
            supportedSchemaVersions.add( schemaUri+"-instance" );
        }
    }


    /**
     * Get the Java type name mapped to a schema type.
     *
     * @param schemaType the fully qualified schema type such as xxx:string,
     *                   where <tt>xxx</tt> is the URI of the schema namespace.
     *
     * @return The Java class name associated with the XML schema type or null
     * if no Java class is associated with the schema type.
     */
    public String getJavaType( String schemaType )
    {
        if ( schemaType == null )
        {
            return null;
        }

        // The key must be the full name built by addSchemaTypeMapping, with the URI, a colon and
        // the local name; a prefix such as xsd:string will not match.
        String javaType = (String)schemaToJavaTypeMap.get( schemaType );

        if (logger.isDebugEnabled())
            logger.debug(new StringBuffer( "getJavaType( schemaType='" ).append( schemaType ).append( "' ) = " ).append( javaType ).toString());

        return javaType;
    }


    /**
     * Get the XML schema type for the given Java type.
     *
     * @param nsUri The namespace of the mapped class.
     * @param javaType The Java type as a java.lang.Class.getName() String.
     *
     * @return The associated XML schema type if one is associated or null
     * if the type cannot be determined from the Java type Class given the associated
     * namespace.
     */
    public String getSchemaType( String nsUri, String javaType )
    {
        // An unknown namespace gets an empty map, which is kept in the registry.
        Map map = getJavaTypeToSchemaMap( nsUri );

        Object schemaType = map.get(javaType);

        if (logger.isDebugEnabled())
            logger.debug(new StringBuffer( "getSchemaType( tns='" ).append( nsUri ).append( "', javaType='" ).append( javaType ).append( "' ) = " ).append( schemaType ).toString());

        return (String)schemaType;
    }


    public boolean isSchemaVersionSupported( String uri )
    {
        // True for a schema URI and for its -instance form once addSchemaTypeMapping has seen that
        // schema URI.
        return supportedSchemaVersions.contains( uri );
    }


    /**
     * Get an immutable <tt>Set</tt> of schema type URI's that are supported.
     *
     * @return set of <tt>String</tt> URI's to schema versions
     */
    public Set getSupportedSchemaVersions()
    {
        return supportedSchemaVersionsRO;
    }


    /**
     * Set the default Schema URI.
     *
     * @param uri the <tt>String</tt> URI to set
     */
    public void setCurrentSchemaVersion( String uri )
    {
        // Strips -instance so the stored value is always the schema URI itself. A null uri throws
        // NullPointerException. Only the calling thread's value changes.
        if ( uri.endsWith( "-instance" ))
        {
            uri = uri.substring(0,uri.length() - "-instance".length() );
        }
        currentSchemaVersion.set( uri );
    }


    /**
     * Get the default Schema URI.
     *
     * @return the URI <tt>String</tt>
     */
    public String getCurrentSchemaVersion()
    {
        // Never null, since the initial value is the 2001 URI and the setter rejects null.
        return (String)currentSchemaVersion.get();
    }


    /**
     * Reset the current schema URI.
     */
    public void resetCurrentSchemaVersion()
    {
        setCurrentSchemaVersion( DEFAULT_SCHEMA_XSD );
    }


    /**
     * Creates and stores the inner map on first request, so callers always get a non-null map.
     */
    private final synchronized Map getJavaTypeToSchemaMap( String nsUri )
    {
        Object map = javaTypeToSchemaMaps.get( nsUri );
        if ( map == null )
        {
            map = new HashMap();
            javaTypeToSchemaMaps.put( nsUri, map );
        }

        return ((Map)map);
    }


    /**
     * Runs inside doPrivileged so file and class loader access is checked against this code's
     * permissions, not the caller's.
     */
    protected void loadDefaultTypeMaps()
    {
        // There are bundled default type maps that map predefined
        // schema types to factory instances.
        AccessController.doPrivileged( new PrivilegedAction()
        {
            public Object run()
            {
                // Resources are resolved through the class loader that loaded this class.
                TypeMapLoader typeMapLoader = getDefaultTypeMapLoader( SchemaTypeRegistry.class.getClassLoader() );

                String typeMaps[] = defaultTypeMaps;

                // Order matters, because a later map can overwrite entries an earlier one added
                // for the same key.
                for ( int i=0; i<typeMaps.length; i++ )
                {
                    // if a directory of that name exists on the file system,
                    // load the map files it contains
                    File mapFile = new File( defaultTypeMaps[i] );

                    // The path is relative, so it resolves against the working directory. A
                    // directory found there is used instead of the bundled resource.
                    if ( mapFile.exists() && mapFile.isDirectory() )
                    {
                        SchemaTypeRegistry.this.loadMapDirectory( mapFile, typeMapLoader );
                    }
                    else
                    {
                        // otherwise load from the class loader resources
                        typeMapLoader.loadTypeMap( typeMaps[i], SchemaTypeRegistry.this );
                    }
                }

                return null;
            }
        });
    }


    /**
     * Get the default XML TypeMapLoader
     */
    public static TypeMapLoader getDefaultTypeMapLoader( ClassLoader loader )
    {
        final String classname = CLASS_TYPEMAPLOADER;
        TypeMapLoader typeMapLoader;

        try
        {
            // Class.forName uses this class's own loader, not the loader argument, which is only
            // handed to the instance afterwards.
            typeMapLoader = (TypeMapLoader)Class.forName( classname ).newInstance();
        }
        catch ( Exception e )
        {
            logger.error("failed to load default type mappings", e);
            // Failure is fatal, because the registry cannot be seeded without a loader.
            throw new InternalError("failed to instantiate default TypeMapLoader: "+classname+": "+e.getMessage() );
        }

        // A null loader falls back to the thread's context class loader.
        typeMapLoader.setClassLoader( loader != null ? loader : Thread.currentThread().getContextClassLoader() );

        return typeMapLoader;
    }


    /**
     * Loads every .map file in the directory, in the unspecified order listFiles returns.
     */
    public void loadMapDirectory( File directory, TypeMapLoader typeMapLoader )
    {
        try
        {
            FilenameFilter mapFilter = new FilenameFilter()
            {
                public boolean accept( File dir, String name )
                {
                    return name.endsWith( MAP_FILE_ENTENSION );
                }
            };

            File mapFiles[] = directory.listFiles( mapFilter );
            // listFiles returns null when the path is not a readable directory.
            if ( mapFiles != null )
            {
                for ( int i=0; i<mapFiles.length; i++ )
                {
                    typeMapLoader.loadTypeMap( mapFiles[i].getAbsolutePath(), this );
                }
            }
        }
        catch ( Exception e )
        {
            // Any exception ends the loop, so files after the failing one are not loaded.
            logger.warning( new StringBuffer("failed TypeMaps from directory: ").append( directory.getAbsolutePath() ).toString() );
        }
    }

}
