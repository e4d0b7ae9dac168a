package com.jalmedex.serialization;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.serialization.builtin.AnyType;
import com.jalmedex.serialization.builtin.QNameType;
import com.jalmedex.serialization.impl.DefaultDeserializerFactory;
import com.jalmedex.serialization.impl.DefaultSerializerFactory;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSimpleType;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * Implementation of TypeMapping with fallback lookups through a delegate
 * mapping and the global mapping, including support for Throwables (Exceptions).
 */
public class CCTypeMapping  implements TypeMapping
{
    private static final Logger logger = LogControl.getLogger(CCTypeMapping.class);

    private static final I18NHelper resources = I18NHelper.getInstance(SerializationConstants.class);

    /** Classname of the DefaultTypeMappings provider. */
    private static final String DEFAULT_TYPEMAPPING_LOADER =
        "com.jalmedex.capeconnect.soap.impl.DefaultTypeMappings";

    /** Use this global mapping if not otherwise set. */
    private static final CCTypeMapping globalMappings;

    static {
        globalMappings = new CCTypeMapping();
        try
        {
            // Every mapping without its own binding falls back to this one in getBinding, so it
            // must be set before any lookup generates a serializer.
            globalMappings.setBinding(CCTypeMappingBindingFactory.getBinding("", SchemaManager.getSystemInstance(), null));
        } catch (SerializationException ex) {
            // should never happen
            throw new InternalError("failed to set binding on system CCTypeMapping: " + ex.getMessage());
        }
    }

    /** Set by setSupportedEncodings(). */
    private Set supportedEncodings;

    /**
     * Mapping from Key to the Entry.
     */
    private Map mappings = CollectionsFactory.createMap(89);

    /** Shared key used for lookups. */
    private Key sharedKey = new Key(null, null);

    /**
     * Java class to Entry array
     */
    private final Map javaTypeToEntry = CollectionsFactory.createMap(89);

    /**
     * xml type to Entry array
     */
    private final Map xmlTypeToEntry = CollectionsFactory.createMap(89);

    /** If this is non-null lookups will go through to this mapping */
    private CCTypeMapping delegate;

    /**
     * Binding to create Serializable objects for unregistered classes.
     */
    private CCTypeMappingBinding binding;

    /**
     * Map of classes to init SchemaRegistry with.
     * {"XMLSCHEMA-name", Java-class}.
     */
    static final Object[][] simpleTypeList =
    {
        {"string", java.lang.String.class},
        {"boolean", java.lang.Boolean.TYPE},
        {"boolean", java.lang.Boolean.class},
        {"byte", java.lang.Byte.TYPE},
        {"byte", java.lang.Byte.class},
        {"short", java.lang.Short.TYPE},
        {"short", java.lang.Short.class},
        {"int", java.lang.Integer.TYPE},
        {"int", java.lang.Integer.class},
        {"long", java.lang.Long.TYPE},
        {"long", java.lang.Long.class},
        {"float", java.lang.Float.TYPE},
        {"float", java.lang.Float.class},
        {"double", java.lang.Double.TYPE},
        {"double", java.lang.Double.class},
        {"decimal", java.math.BigDecimal.class},
        {"integer", java.math.BigInteger.class},
        {"base64Binary", byte[].class},
        {"base64Binary", Byte[].class},
        {"hexBinary", com.jalmedex.xml.schema.types.HexBinary.class},
        {"anyURI", java.net.URL.class},
        {"anyURI", String.class},
        {"base64Binary", com.jalmedex.xml.schema.types.Base64Binary.class},
        {"nonPositiveInteger", java.math.BigInteger.class},
        {"nonNegativeInteger", java.math.BigInteger.class},
        {"negativeInteger", java.math.BigInteger.class},
        {"unsignedLong", java.math.BigInteger.class},
        {"positiveInteger", java.math.BigInteger.class},
        {"unsignedInt", java.lang.Long.class},
        {"unsignedShort", java.lang.Integer.class},
        {"unsignedByte", java.lang.Short.class},
        {"ENTITY", java.lang.String.class},
        {"normalizedString", com.jalmedex.xml.schema.types.NormalizedString.class},
        {"normalizedString", java.lang.String.class},
        {"token", com.jalmedex.xml.schema.types.Token.class},
        {"token", java.lang.String.class},
        {"language", java.lang.String.class},
        {"Name", com.jalmedex.xml.schema.types.Name.class},
        {"Name", java.lang.String.class},
        {"NMTOKEN", com.jalmedex.xml.schema.types.NMToken.class},
        {"NMTOKEN", java.lang.String.class},
        {"NOTATION", java.lang.String.class},
        {"NCName", com.jalmedex.xml.schema.types.NCName.class},
        {"NCName", java.lang.String.class},
        {"ID", com.jalmedex.xml.schema.types.ID.class},
        {"ID", java.lang.String.class},
        {"IDREF", com.jalmedex.xml.schema.types.IDREF.class},
        {"IDREF", java.lang.String.class},
        {"NMTOKENS", com.jalmedex.xml.schema.types.NMTokens.class},
        {"NMTOKENS", java.lang.String.class},
        {"IDREFS", java.lang.String.class},
        {"ENTITIES", java.lang.String.class},
        {"duration", com.jalmedex.xml.schema.types.Duration.class},
        {"dateTime", java.util.Calendar.class},
        {"dateTime", java.util.GregorianCalendar.class},
        {"dateTime", com.jalmedex.xml.schema.types.DateTime.class},
        {"dateTime", java.util.Date.class},
        {"dateTime", java.sql.Timestamp.class},
        {"time", java.util.Calendar.class},
        {"time", java.util.GregorianCalendar.class},
        {"time", com.jalmedex.xml.schema.types.CCTime.class},
        {"time", java.sql.Time.class},
        {"date", java.util.Calendar.class},
        {"date", java.util.GregorianCalendar.class},
        {"date", com.jalmedex.xml.schema.types.CCDate.class},
        {"date", java.sql.Date.class},
        {"gYearMonth", com.jalmedex.xml.schema.types.GYearMonth.class},
        {"gYear", com.jalmedex.xml.schema.types.GYear.class},
        {"gDay", com.jalmedex.xml.schema.types.GDay.class},
        {"gMonth", com.jalmedex.xml.schema.types.GMonth.class},
        {"gMonthDay", com.jalmedex.xml.schema.types.GMonthDay.class}
    };

   /**
    * Add type mappings for simple types based on the simpleTypeList table.
    * @see #simpleTypeList
    */
    private static final void initSimpleTypes()
    {
        try
        {
            JavaTypeFactory javaFactory = JavaTypeFactory.getSystemInstance();
            SchemaRegistry globalRegistry = SchemaRegistry.getGlobalRegistry();

            // Row order matters. A QName-only lookup returns the first class registered for a
            // type, and a class-only lookup returns the first type registered for a class. So
            // xsd:boolean resolves to the primitive boolean, xsd:dateTime to Calendar, and
            // BigInteger to xsd:integer. The first row for a schema name creates the
            // SchemaSimpleType from its class; later rows for that name find it in the registry.
            for (int i = 0; i < simpleTypeList.length; i++)
            {
                String schemaTypeName = (String)simpleTypeList[i][0];
                Class javaClass = (Class)simpleTypeList[i][1];

                QName xsdName = new QName("http://www.w3.org/2001/XMLSchema", schemaTypeName);
                JavaType javaType = javaFactory.getJavaType(javaClass);
                globalMappings.registerSimpleSchemaType(xsdName, javaClass, javaType, globalRegistry);
            }

            //register the XSD QName type
            QNameType factory = new QNameType();
            // QNameType serves as both serializer and deserializer factory.
            globalMappings.register(QName.class, QNameType.TYPE_QNAME, factory, factory);
        }
        catch (Exception ex)
        {
            // should not happen
            throw new InternalError(resources.msg("serialization.bootstrap.schema", ex.getMessage()));
        }
    }

    /**
     * Add complex types with predefined serializers, such as xsd:anyType.
     */
    private static final void initComplexTypes()
    {
        try
        {
            CCSerializableFactory factory = new AnyType();
            // Object.class maps to xsd:anyType, and AnyType serves both directions.
            globalMappings.register(Object.class, SchemaConstants.TYPE_ANYTYPE, factory, factory);

        }
        catch (Exception ex)
        {
            // should not happen
            throw new InternalError(resources.msg("serialization.bootstrap.schema", ex.getMessage()));
        }
    }

    /**
     * Load the class DEFAULT_TYPEMAPPING_LOADER and let it register further
     * default mappings.
     */
    private static final void loadDefaultMappings()
    {
        try
        {
            // The loader is found by name at run time. Any failure, including a missing class or
            // one that is not a CCTypeMappingLoader, becomes an InternalError. That fails
            // initialization of this class, and later uses of it throw NoClassDefFoundError.
            CCTypeMappingLoader loader = (CCTypeMappingLoader)Class.forName(DEFAULT_TYPEMAPPING_LOADER).newInstance();
            loader.load(globalMappings);
            return;
        } catch (Exception ex) {
            // should not happen
            throw new InternalError("failed to load default type mappings with class " + DEFAULT_TYPEMAPPING_LOADER + ": " + ex.getMessage());
        }
    }

    /**
     * Static initializers run in textual order, so this block runs after globalMappings has its
     * binding and simpleTypeList is filled. The loader goes last so it sees the simple types,
     * QName and anyType. Its registrations for an xml type already present come after those in the
     * lookup arrays.
     */
    static
    {
        initSimpleTypes();
        initComplexTypes();
        loadDefaultMappings();
    }

    /**
     * Register a type mapping for a SchemaSimpleType to a Java class. If the schema
     * registry has no type of that name yet, a SchemaSimpleType is created, added
     * to the registry and registered as serializer and deserializer.
     *
     * @param schemaTypeName The name of the schema type (xsd:string etc)
     * @param javaClass The Java class to use for mapping
     * @param javaType JavaType that has initialised instance(s) of this type
     * @param schemaRegistry to look up the QName/Java class -> SchemaType mappings
     * @throws SerializationException if a problem occurs when serializing
     */
    public void registerSimpleSchemaType(final QName schemaTypeName, final Class javaClass, final JavaType javaType, SchemaRegistry schemaRegistry)
        throws SerializationException,
               SchemaException
    {
        SchemaSimpleType schemaType = (SchemaSimpleType)schemaRegistry.getType(schemaTypeName);

        // This branch adds the new type to the registry. Every later class registered under the
        // same name therefore takes the else branch.
        if (schemaType == null)
        {
            // need to create a type
            final SchemaSimpleType serializer = new SchemaSimpleType(schemaRegistry, schemaTypeName);

            // initialise the SchemaType through the JavaClass mapping
            // null for parameter means "...do not parametrise me."
            serializer.init(javaType.getJavaClass(), schemaTypeName, null);
            serializer.setJavaType(javaType);

            schemaRegistry.addType(serializer);

            // Register it with this mapping
            register(javaClass, schemaTypeName,
                     new SerializerFactory()
                     {
                         // The same SchemaSimpleType serves as both serializer and deserializer,
                         // whatever mechanism is asked for.
                         public Serializer getSerializerAs(String string)
                         {
                             return serializer;
                         }
                         public Iterator getSupportedMechanismTypes()
                         {
                             return SerializationConstants.DEFAULT_SUPPORTED_MECHTYPES.iterator();
                         }
                     },
                     new DeserializerFactory()
                     {
                         public Deserializer getDeserializerAs(String string)
                         {
                             return serializer;
                         }
                         public Iterator getSupportedMechanismTypes()
                         {
                             return SerializationConstants.DEFAULT_SUPPORTED_MECHTYPES.iterator();
                         }
                     }
            );
        }
        else
        {
            // Entry without factories. getSerializer and getDeserializer generate them through the
            // binding on first use.
            register(javaClass, schemaTypeName, null, null);
        }
    }

    /**
     * Get the default binding for creating serializers.
     */
    public CCTypeMappingBinding getBinding()
    {
        if (binding == null)
        {
            // Relies on the global mapping having a binding from the static block; with none, this
            // would call itself again.
            return globalMappings.getBinding();
        }

        return binding;
    }

    /**
     * Set the default binding for creating serializers.
     */
    public void setBinding(CCTypeMappingBinding binding)
    {
        this.binding = binding;
    }

    /**
     * Set a mapping to which lookups fall through when nothing is registered
     * here. The delegate must be a CCTypeMapping.
     */
    public void setDelegate(TypeMapping delegate)
    {
        // Any other TypeMapping fails the cast with ClassCastException. Null clears the delegate,
        // so lookups fall back to the global mapping.
        this.delegate = (CCTypeMapping)delegate;
    }

    /**
     * Get the global TypeMappings. These hold the simple XSD types, QName,
     * xsd:anyType and the default mappings.
     *
     * @return the global CCTypeMapping instance.
     */
    public static CCTypeMapping getGlobalTypeMapping()
    {
        return globalMappings;
    }

    /**
     * Get the supported encodings.
     *
     * @return the supported encodings.
     */
    public String[] getSupportedEncodings()
    {
        // The order follows the HashSet, not the order given to setSupportedEncodings.
        if (supportedEncodings == null)
        {
            return new String[0];
        }
        return (String[])supportedEncodings.toArray(new String[supportedEncodings.size()]);
    }

    /**
     * Set the supported encodings.
     *
     * @param encodings the supported encodings.
     */
    public void setSupportedEncodings(String[] encodings)
    {
        // Null or empty leaves the current set unchanged. Otherwise the set is replaced,
        // duplicates collapse, and the given order is not kept.
        if (encodings != null && encodings.length > 0)
        {
            supportedEncodings = new HashSet<String>();
            for (int i = encodings.length; --i >= 0;)
            {
                supportedEncodings.add(encodings[i]);
            }
        }
    }

    /**
     * Determine if an exact match of the java type and xml type are registered.
     *
     * @param javaType the Java class
     * @param xmlType the xmlType QName
     * @return true if both javaType and xmlType are registered
     */
    public synchronized boolean isRegistered(final Class javaType,
                                             final QName xmlType)
    {
        // Goes through getTypeEntry. A pair found through the delegate, the global mapping or an
        // interface also counts, as does a class-only or type-only match when one argument is
        // null.
        return getTypeEntry(javaType, xmlType) != null;
    }

    /**
     * Register the xmlType and its sender/receiver factories for the
     * javaType.
     *
     * @param javaType the Java class
     * @param xmlType the xml type
     * @param serializerFactory
     * @param deserializerFactory
     *
     * @exception JAXRPCException thrown if the javaType or xmlType is null
     */
    public void register(final Class javaType,
                         final QName xmlType,
                         final SerializerFactory serializerFactory,
                         final DeserializerFactory deserializerFactory)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Register type: class="
                         + (javaType == null ? "null" : javaType.getName())
                         + " xmltype=" + xmlType
                         + " serializerFactory=" + serializerFactory
                         + " deserializerFactory=" + deserializerFactory);
        }

        if (javaType == null || xmlType == null)
        {
            throw new JAXRPCExceptionImpl(resources.msg("serialization.register.failed",
                                                        (javaType == null ? "null" : javaType.getName()),
                                                        xmlType));
        }

        // Entries created here are owned by this mapping, which removeSerializer and
        // removeDeserializer check.
        final Entry entry = new Entry(this, javaType, xmlType, serializerFactory, deserializerFactory);
        addTypeEntry(entry);
    }

    /**
     * Return the SerializerFactory for the javaType and xmlType, or null if
     * one is not registered.
     *
     * @param javaType the java class to serialize
     * @param xmlType the xml type to serialize into
     * @return the SerializerFactory or null
     */
    public SerializerFactory getSerializer(final Class javaType, final QName xmlType)
    {
        Entry entry = getTypeEntry(javaType, xmlType);

        if (entry == null)
        {
            return null;
        }

        if (entry.getSerializerFactory() == null)
        {
            // An entry found through the delegate or global mapping is copied into this mapping
            // first. That way factories generated from this mapping's binding never end up in
            // shared entries.
            entry = getAsLocalEntry(entry);
            // xmlType may be null for a class-only lookup; generateSerialization then uses the
            // entry's own type.
            generateSerialization(xmlType, entry);
        }

        return entry.getSerializerFactory();
    }

    /**
     * Return the DeserializerFactory for the javaType and xmlType, or null
     * if one is not registered.
     *
     * @param javaType the java class to deserialize
     * @param xmlType the xml type to deserialize from
     * @return the DeserializerFactory or null
     */
    public DeserializerFactory getDeserializer(final Class javaType, final QName xmlType)
    {
        Entry entry = getTypeEntry(javaType, xmlType);

        if (entry == null)
        {
            return null;
        }

        if (entry.getDeserializerFactory() == null)
        {
            entry = getAsLocalEntry(entry);
            generateSerialization(xmlType, entry);
        }

        return entry.getDeserializerFactory();
    }

    //utility method for adding a new entry to the mappings
    synchronized void addTypeEntry(final Entry entry)
    {
        // A fresh Key, never the shared one, because it stays in the map. The keyed table uses the
        // class name, while the arrays are keyed by the Class object. Registering the same pair
        // again replaces the keyed entry, while the arrays keep both, the older first.
        final Key key = new Key(entry.cls.getName(), entry.xmlType);
        mappings.put(key, entry);

        addMulti(javaTypeToEntry, entry.cls, entry);
        addMulti(xmlTypeToEntry, entry.xmlType, entry);
    }

    // create or use a local entry without destroying entries in the delegate mapping.
    Entry getAsLocalEntry(final Entry entry)
    {
        if (entry.mapping == this)
        {
            return entry;
        }

        final Entry newEntry = new Entry(this, entry.cls, entry.xmlType,
                                   entry.serializerFactory, entry.deserializerFactory);
        // The copy replaces the keyed entry for this pair here and is appended to this mapping's
        // arrays, so later exact-pair lookups find it locally.
        addTypeEntry(newEntry);
        return newEntry;
    }

    /**
     * Generates and assigns serializer factories to entries that have
     * none yet. Uses the binding.
     *
     * @param xmlType
     * @param entry
     */
    protected void generateSerialization(final QName xmlType, final Entry entry)
    {
        final CCTypeMappingBinding mappingBinding;

        if ((mappingBinding = getBinding()) == null)
        {
            throw new JAXRPCExceptionImpl(resources.msg("serialization.no.serializer",
                                                        xmlType, entry.cls.getName()));
        }

        final QName qname;

        if (xmlType == null)
        {
            qname = entry.getXmlType();
        }
        else
        {
            qname = xmlType;
        }

        try
        {
            final CCSerializable serializable = mappingBinding.getSerializable(entry.getJavaClass(), qname);

            if (serializable == null)
            {
                throw new JAXRPCExceptionImpl(resources.msg("serialization.no.serializer.from.binding", qname));
            }

            // Only empty slots are filled. A registered deserializer survives when only the
            // serializer is missing, and the other way round. Both new factories share one
            // CCSerializable.
            if (entry.serializerFactory == null)
            {
                entry.setSerializerFactory(new DefaultSerializerFactory(serializable));
            }

            if (entry.deserializerFactory == null)
            {
                entry.setDeserializerFactory(new DefaultDeserializerFactory(serializable));
            }
        }
        catch (JAXRPCExceptionImpl ex)
        {
            // Rethrown unchanged so its specific message is not wrapped into the generic
            // generation failure below.
            throw ex;
        }
        catch (Exception ex)
        {
            if (logger.isDebugEnabled())
            {
                logger.error("failed generating (de)serializer for type " + qname, ex);
            }
            throw new JAXRPCExceptionImpl(resources.msg("serialization.serialization.generation",
                                                        qname, ex.getMessage()), ex);
        }
    }

    /**
     * Remove the Serializer for javaClass and xmlType.
     *
     * @param javaType the java class, usually Thing.class
     * @param xmlType namespace:type xml type QName
     */
    public void removeSerializer(final Class javaType, final QName xmlType)
    {
        final Entry entry = getTypeEntry(javaType, xmlType);

        // Only entries owned by this mapping are touched. One found through the delegate or global
        // mapping is left as it is.
        if (entry != null && entry.mapping == this)
        {
            entry.serializerFactory = null;
        }
    }

    /**
     * Remove the Deserializer for javaClass and xmlType.
     *
     * @param javaType the java class, usually Thing.class
     * @param xmlType namespace:type xml type QName
     */
    public void removeDeserializer(final Class javaType, final QName xmlType)
    {
        final Entry entry = getTypeEntry(javaType, xmlType);

        if (entry != null && entry.mapping == this)
        {
            // The field is set directly because setDeserializerFactory ignores null. The entry
            // stays registered, so the next getDeserializer generates a new factory through the
            // binding.
            entry.deserializerFactory = null;
        }
    }

    //utility method for removing an entry from the mappings
    public synchronized Entry removeEntry(final Class javaType, final QName xmlType)
    {
        // don't punt the request to the global typemapping by acting
        // like getTypeEntry() which would surely not remove the registration.
        final Key key = makeKey(javaType == null ? null : javaType.getName(), xmlType);
        // Only this mapping's own table is consulted. For a pair known only to the delegate or
        // global mapping, null is returned and nothing changes.
        final Entry result = (Entry)mappings.remove(key);

        if (result != null)
        {
            removeMulti(javaTypeToEntry, javaType, result);
            removeMulti(xmlTypeToEntry, xmlType, result);
        }

        return result;
    }

    /**
     * Return the TypeMappingEntry for the javaType and xmlType, or null.
     */
    public Entry getTypeEntry(final Class javaType, final QName xmlType)
    {
        Entry result = null;

        // A null xml type means a class-only lookup, and a null class means a QName-only lookup.
        if (xmlType == null)
        {
            result = getTypeEntry(javaType);
        }
        else if (javaType == null)
        {
            result = getTypeEntry(xmlType);
        }
        else
        {
            // makeKey fills one shared Key, so setting its fields and using it in get must stay
            // under this lock. Without it, two lookups could overwrite each other's class name or
            // type between the assignment and the get.
            synchronized (this)
            {
                result = (Entry)mappings.get(makeKey(javaType == null
                                                     ? null
                                                     : javaType.getName(),
                                                     xmlType));
            }

            if (result == null)
            {
                if (delegate != null)
                {
                    return delegate.getTypeEntry(javaType, xmlType);
                }
                else if (this != globalMappings)
                {
                    return globalMappings.getTypeEntry(javaType, xmlType);
                }
            }
        }

        // For a two-argument miss in a mapping other than the global one, the chain's answer has
        // already been returned. So for exact pairs this walk runs only in the global mapping,
        // while for class-only lookups it runs at every level. Superclasses of a class are not
        // walked, only its declared interfaces and, through the recursion, theirs.
        if (result == null && javaType != null)
        {
            Class[] interfaces = javaType.getInterfaces();

            /*
             * check all implemented interfaces
             */
            for (int i = 0; i < interfaces.length; i++)
            {
                result = getTypeEntry(interfaces[i], xmlType);

                if (result != null)
                {
                    return result;
                }
            }

            /* check superclass of a interface */
            if (javaType.isInterface())
            {
                Class supertype = javaType.getSuperclass();

                if (supertype != null)
                {
                    result = getTypeEntry(supertype, xmlType);
                }
            }
        }

        return result;
    }

    /**
     * Return the TypeMappingEntry for the xmlType, or null.
     * If delegate isn't null, that one is tried, otherwise
     * the globalMappings.
     */
    public Entry getTypeEntry(final QName xmlType)
    {
        Entry[] entries = getTypeEntries(xmlType);

        if (entries == null)
        {
            if (delegate != null)
            {
                return delegate.getTypeEntry(xmlType);
            }
            else if (this != globalMappings)
            {
                entries = globalMappings.getTypeEntries(xmlType);
            }
        }

        if (entries != null)
        {
            // The first entry registered for the type wins, so registration order decides the
            // default Java class; xsd:int yields the primitive int.
            return entries[0];
        }

        return null;
    }

    /**
     * Return an array of TypeMapping.Entry for entries which qualify the xml type,
     * or null.
     */
    public Entry[] getTypeEntries(final QName xmlType)
    {
        // A type registered here hides every entry the delegate or global mapping has for it; the
        // arrays are not merged. The stored array itself is returned. addMulti and removeMulti
        // always build new arrays, so an array already handed out is never changed later by this
        // class.
        final Object result = xmlTypeToEntry.get(xmlType);

        if (result == null)
        {
            if (delegate != null)
            {
                return delegate.getTypeEntries(xmlType);
            }
            else if (this != globalMappings)
            {
                return globalMappings.getTypeEntries(xmlType);
            }

            return null;
        }

        return (Entry[])result;
    }

    /**
     * Return the TypeMappingEntry for the javaType, or null.
     */
    public Entry getTypeEntry(final Class javaType)
    {
        Entry result = null;

        // for Throwables a direct registration wins before the
        // delegate or global mapping are consulted.
        if (Throwable.class.isAssignableFrom(javaType))
        {
            // Throwables skip that order. getTypeEntries checks this mapping first and only then
            // the chain, so a Throwable registered here wins.
            Entry[] entries = getTypeEntries(javaType);

            if (entries != null)
            {
                return entries[0];
            }
        }

        // For classes that are not Throwables, the delegate or global mapping is asked before this
        // mapping's own table, so a local registration only counts when the chain has none. For
        // example, a mapping that registers String.class for its own xml type still gets the
        // global xsd:string entry here.
        if (delegate != null)
        {
            result = delegate.getTypeEntry(javaType);
        }
        else if (this != globalMappings)
        {
            result = globalMappings.getTypeEntry(javaType);
        }

        if (result == null)
        {
            Entry[] entries = getTypeEntries(javaType);

            if (entries != null)
            {
                result = entries[0];
            }
            else if (Throwable.class.isAssignableFrom(javaType))
            {
                // we couldn't find this Throwable so we
                // look for a generic Throwable serializer
                result = getTypeEntry(Throwable.class);
            }
        }

        return result;
    }

    /**
     * Return an array of TypeMapping.Entry for entries which qualify the java class,
     * or null.
     */
    public Entry[] getTypeEntries(final Class javaType)
    {
        final Object result = javaTypeToEntry.get(javaType);

        if (result == null)
        {
            if (delegate != null)
            {
                return delegate.getTypeEntries(javaType);
            }
            else if (this != globalMappings)
            {
                return globalMappings.getTypeEntries(javaType);
            }

            return null;
        }

        return (Entry[])result;
    }

    /**
     * Returns the same mutable instance every time. Use it only for a get or remove while holding
     * this mapping's lock, and never store it in a map. addTypeEntry builds a fresh Key for that
     * reason.
     */
    private Key makeKey(final String javaType, final QName xmlType)
    {
        sharedKey.xmlType = xmlType;
        sharedKey.javaType = javaType;

        return sharedKey;
    }

    /**
     * Copy-on-write: a new array with the entry appended. Earlier registrations keep index 0, and
     * lookups that take the first element keep their default.
     */
    private void addMulti(final Map map, final Object key, final Entry value)
    {
        Entry[] entry = (Entry[])map.get(key);

        if (entry == null)
        {
            entry = new Entry[] {value};
        }
        else
        {
            Entry[] newEntry = new Entry[entry.length + 1];
            System.arraycopy(entry, 0, newEntry, 0, entry.length);
            newEntry[entry.length] = value;
            entry = newEntry;
        }

        map.put(key, entry);
    }

    //method to remove a specific entry from the map
    private void removeMulti(final Map map, final Object key, final Entry value)
    {
        // Matches by identity and removes only the first occurrence. Removing the last one drops
        // the key, so lookups fall through to the delegate or global mapping again.
        Entry[] entry = (Entry[])map.get(key);

        if (entry != null)
        {
            for (int i = 0; i < entry.length; i++)
            {
                if (entry[i] == value)
                {
                    if (entry.length == 1)
                    {
                        map.remove(key);
                        break;
                    }

                    // Example: removing index 1 of 3 copies element 0, then element 2 into slot 1.
                    // When the removed index is the last, the second copy is skipped.
                    Entry[] newEntry = new Entry[entry.length - 1];
                    System.arraycopy(entry, 0, newEntry, 0, i);

                    if (i < newEntry.length)
                    {
                        System.arraycopy(entry, i + 1, newEntry, i, newEntry.length - i);
                    }

                    map.put(key, newEntry);
                    break;
                }
            }
        }
    }

    /** Key for the mapping from Java Class and xml type name to Entry. */
    private static final class Key
    {
        /** Full Java class name. */
        String javaType;

        /** xml type namespace:localname. */
        QName xmlType;

        Key(final String clsName, final QName xmlType)
        {
            this.javaType = clsName;
            this.xmlType = xmlType;
        }

        /** Combines the hash codes of the xml type and the class name. */
        public int hashCode()
        {
            // Requires both fields to be non-null.
            return xmlType.hashCode() ^ javaType.hashCode();
        }

        /** Equal if both class name and xml type are equal. */
        public boolean equals(final Object obj)
        {
            if (obj == null)
            {
                return false;
            }

            final Key other = (Key)obj;

            // Null-safe equality on both fields. The cast assumes only Keys are compared.
            return ((other.javaType == javaType)
                    || (other.javaType != null
                        && other.javaType.equals(javaType)))
                && ((other.xmlType == xmlType)
                    || (other.xmlType != null
                        && other.xmlType.equals(xmlType)));
        }
    }

    /** Entry for the map in the Mapping. */
    public static class Entry
    {
        /** xml type namespace:localname. */
        QName xmlType;

        /** Java class. */
        Class cls;

        /** Owning mapping reference for safe removal of (De)Serializers. */
        CCTypeMapping mapping;

        /** Factory for Serialzier. */
        private SerializerFactory serializerFactory;

        /** Factory for Deserialzier. */
        private DeserializerFactory deserializerFactory;

        /**
         * Constructor for entries with only an xml type and a mapping.
         */
        Entry(final QName xmlType, final CCTypeMapping mapping)
        {
            this.xmlType = xmlType;
            this.mapping = mapping;
        }

        /**
         * Constructor.
         *
         * @param mapping the owning mapping.
         * @param cls Java class linked to the QName.
         * @param xmlType xml type namespace:localname.
         * @param serializerFactory context to serialize with.
         * @param deserializerFactory context to deserialize with.
         */
        Entry(final CCTypeMapping mapping,
              final Class cls,
              final QName xmlType,
              final SerializerFactory serializerFactory,
              final DeserializerFactory deserializerFactory)
            throws JAXRPCException
        {
            if (xmlType == null || cls == null)
            {
                throw new JAXRPCExceptionImpl(resources.msg("serialization.register.failed",
                                                            (cls == null ? "null" : cls.getName()),
                                                            xmlType));
            }

            // cls and xmlType are assigned before the setters, since the setters pass both to
            // CCSerializerFactory.init and CCDeserializerFactory.init.
            this.mapping = mapping;
            this.xmlType = xmlType;
            this.cls = cls;
            setSerializerFactory(serializerFactory);
            setDeserializerFactory(deserializerFactory);
        }

        /**
         * Get a Factory for DeSerialzier contexts.
         *
         * @return Factory for DeSerialzier contexts.
         */
        public DeserializerFactory getDeserializerFactory()
        {
            return deserializerFactory;
        }

        /**
         * Set a Factory for DeSerialzier contexts. A CCDeserializerFactory is
         * initialised with this entry's class and xml type.
         *
         * @param factory Factory for DeSerialzier contexts. Null does nothing.
         */
        void setDeserializerFactory(DeserializerFactory factory) throws JAXRPCException
        {
            if (factory == null)
            {
                return;
            }

            // Unwrapping keeps wrappers from nesting when an entry is built from another entry's
            // factories, as getAsLocalEntry does. It also lets init reach a CC factory inside a
            // wrapper.
            if (factory instanceof DeserializerFactoryWrapper)
            {
                factory = ((DeserializerFactoryWrapper)factory).delegate;
            }

            // A CC factory used by several entries is left initialised with the class and type of
            // the entry set last.
            if (factory instanceof CCDeserializerFactory)
            {
                ((CCDeserializerFactory)factory).init(cls, xmlType, null);
            }

            deserializerFactory = new DeserializerFactoryWrapper(factory);
        }

        /**
         * Get a Factory for Serialzier contexts.
         *
         * @return Factory for Serialzier contexts.
         */
        public SerializerFactory getSerializerFactory()
        {
            return serializerFactory;
        }

        /**
         * Set a Factory for Serialzier contexts.
         *
         * @param factory Factory for Serialzier contexts.  Null does nothing.
         */
        void setSerializerFactory(SerializerFactory factory) throws JAXRPCException
        {
            if (factory == null)
            {
                return;
            }

            // Unwrapped for the same reasons as in setDeserializerFactory.
            if (factory instanceof SerializerFactoryWrapper)
            {
                factory = ((SerializerFactoryWrapper)factory).delegate;
            }

            if (factory instanceof CCSerializerFactory)
            {
                ((CCSerializerFactory)factory).init(cls, xmlType, null);
            }

            this.serializerFactory = new SerializerFactoryWrapper(factory);
        }

        /**
         * Get the Java class that is mapped to the QName.
         *
         * @return Java class that is mapped to the QName.
         */
        public Class getJavaClass()
        {
            return cls;
        }

        /**
         * Get the xml type namespace:localname that is mapped to the Java class.
         *
         * @return the xml type namespace:localname that is mapped to the Java class.
         */
        public QName getXmlType()
        {
            return xmlType;
        }
    }

    private static final class SerializerFactoryWrapper
        implements SerializerFactory
    {
        SerializerFactory delegate;

        SerializerFactoryWrapper(final SerializerFactory factory)
        {
            delegate = factory;
        }

        public SerializerFactory getDelegate()
        {
            return delegate;
        }

        public void setDelegate(final SerializerFactory delegate)
        {
            this.delegate = delegate;
        }

        public Serializer getSerializerAs(final String string)
        {
            return delegate.getSerializerAs(string);
        }

        public Iterator getSupportedMechanismTypes()
        {
            return delegate.getSupportedMechanismTypes();
        }
    }

    private static final class DeserializerFactoryWrapper
        implements DeserializerFactory
    {
        DeserializerFactory delegate;

        DeserializerFactoryWrapper(final DeserializerFactory factory)
        {
            delegate = factory;
        }

        public DeserializerFactory getDelegate()
        {
            return delegate;
        }

        public void setDelegate(final DeserializerFactory delegate)
        {
            this.delegate = delegate;
        }

        public Deserializer getDeserializerAs(final String string)
        {
            return delegate.getDeserializerAs(string);
        }

        public Iterator getSupportedMechanismTypes()
        {
            return delegate.getSupportedMechanismTypes();
        }
    }
}
