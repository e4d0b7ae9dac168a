package com.jalmedex.capeconnect.wsdl.generator.types;

import com.jalmedex.capeconnect.wsdl.generator.WsdlUtils;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ChoiceDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.CollectionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.EnumDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ExceptionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.GeneratedCodeDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.HolderDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ListDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.MapDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.MimeDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.SetDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.SimpleContentDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ArrayDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.BuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CCStandardCollectionDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CCStandardDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.MimeDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.PrimitiveBuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.javabean.JavaBeanDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.reflection.ReflectionDataType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The class used to lookup and store the datatype for the generated code.
 *
 **/
public class DataTypeFactory {
    
    private static final String MODULE = "DataTypeFactory";
    private static final Logger logger = LogControl.getLogger(MODULE);
    
    /**
     * Use reflection serialization for a class whose DataType is not
     * otherwise known.
     */
    public static final int SER_POLICY_REFLECTION = 1;
    
    /**
     * Use JavaBean serialization for a class whose DataType is not
     * otherwise known.
     */
    public static final int SER_POLICY_JAVABEAN = 2;
    
    /**
     * Use either JavaBean or reflection serialization depending on
     * whether the class is a JavaBean.
     */
    public static final int SER_POLICY_DEFAULT = 3;
    
    private final Map classCache = new HashMap();
    private final Map schemaNameCache = new HashMap();
    private final Map conflicts = new HashMap();
    
    private final String targetNamespace;
    private final int serializationPolicy;
    
    private static final String S2001 = "http://www.w3.org/2001/XMLSchema";
    private static final String CC_TYPES = "http://schemas.vendor.example/ext-types/vendor-types.xsd";
    private static final String CC_COL_TYPES = "http://schemas.vendor.example/ext-types/vendor-collection-types.xsd";
    private static final Map interfaceMap = new HashMap();
    private final Map lookupCache = new HashMap();
    
    private static final List identifierList;
    
    /**
     * Map of class names to DataType objects used by this factory.
     * Defaults to {@link #DEFAULT_TYPEMAP}.
     */
    private final Map schemaTypes;
    
    /**
     * The XML Schema anyType.
     */
    public static final DataType anyType = new BuiltInDataType(S2001, "anyType", Object.class);
    
    /**
     * The XML Schema anySimpleType.
     */
    public static final DataType anySimpleType = new BuiltInDataType(S2001, "anySimpleType", Object.class, anyType);
    
    /**
     * The XML Schema string type.
     */
    public static final DataType stringtype = new BuiltInDataType(S2001, "string", String.class, anySimpleType);
    
    /**
     * Holds W3C XML Schema types to DataType.
     */
    public static final Map schemaTypes2001;
    
    /**
     * Holds the vendor extensions to the W3C XML Schema types to DataType.
     */
    public static final Map jalmedexTypes;
    
    /**
     * Holds the vendor collection types to DataType.
     */
    public static final Map jalmedexCollectionTypes;
    
    /**
     * Holds the default map of class names to DataType implementors.
     * This includes all W3C XML Schema types, the vendor extensions, and the vendor collection types.
     */
    public static final Map DEFAULT_TYPEMAP;
    
    static {
        // Subclasses of Calendar or Date with no other mapping are treated as the DateTime class;
        // see checkCaches.
        interfaceMap.put(java.util.Calendar.class, com.jalmedex.xml.schema.types.DateTime.class);
        interfaceMap.put(java.util.Date.class, com.jalmedex.xml.schema.types.DateTime.class);
        
        // Order matters because checkCaches uses the first identifier that returns a type, so the
        // Map, List and Set checks come before the general Collection one.
        identifierList = new ArrayList(10);
        identifierList.add(new GeneratedCodeDataTypeIdentifier());
        identifierList.add(new MapDataTypeIdentifier());
        identifierList.add(new ListDataTypeIdentifier());
        identifierList.add(new SetDataTypeIdentifier());
        identifierList.add(new CollectionDataTypeIdentifier());
        identifierList.add(new ExceptionDataTypeIdentifier());
        identifierList.add(new MimeDataTypeIdentifier());
        identifierList.add(new HolderDataTypeIdentifier());
        identifierList.add(new EnumDataTypeIdentifier());
        identifierList.add(new ChoiceDataTypeIdentifier());
        identifierList.add(new SimpleContentDataTypeIdentifier());
        
        try {
            // These optional identifiers are loaded by name. If one fails, the rest are skipped
            // and those already added stay. They always come after the built-in identifiers.
            identifierList.add(Class.forName("com.jalmedex.capeconnect.wsdl.generator.types.identifiers.Map11DataTypeIdentifier").newInstance());
            identifierList.add(Class.forName("com.jalmedex.capeconnect.wsdl.generator.types.identifiers.List11DataTypeIdentifier").newInstance());
            identifierList.add(Class.forName("com.jalmedex.capeconnect.wsdl.generator.types.identifiers.Set11DataTypeIdentifier").newInstance());
            identifierList.add(Class.forName("com.jalmedex.capeconnect.wsdl.generator.types.identifiers.Collection11DataTypeIdentifier").newInstance());
        } catch (Throwable e) {
            // do nothing, this just means that the 1.1 identifiers have
            // not been loaded.
        }
        
        Map schemaTypeMap = new HashMap();
        
        //some default mappings for java libs types.
        
        schemaTypeMap.put(Object.class.getName(), new BuiltInDataType(S2001, "anyType", Object.class));
        schemaTypeMap.put(String.class.getName(), stringtype);
        // Each wrapper is put before its primitive, because the primitive entry reads the wrapper
        // back with schemaTypeMap.get.
        schemaTypeMap.put(Boolean.class.getName(), new BuiltInDataType(S2001, "boolean", Boolean.class, anySimpleType));
        schemaTypeMap.put(Boolean.TYPE.getName(), new PrimitiveBuiltInDataType(Boolean.TYPE, (DataType) schemaTypeMap.get(Boolean.class.getName())));
        schemaTypeMap.put(Float.class.getName(), new BuiltInDataType(S2001, "float", Float.class, anySimpleType));
        schemaTypeMap.put(Float.TYPE.getName(), new PrimitiveBuiltInDataType(Float.TYPE, (DataType) schemaTypeMap.get(Float.class.getName())));
        schemaTypeMap.put(Double.class.getName(), new BuiltInDataType(S2001, "double", Double.class, anySimpleType));
        schemaTypeMap.put(Double.TYPE.getName(), new PrimitiveBuiltInDataType(Double.TYPE, (DataType) schemaTypeMap.get(Double.class.getName())));
        schemaTypeMap.put(java.math.BigDecimal.class.getName(), new BuiltInDataType(S2001, "decimal", java.math.BigDecimal.class, anySimpleType));
        // Each numeric type reads its parent from schemaTypeMap, so parents must be put first. The
        // chain is byte, short, int, long, integer, decimal, anySimpleType.
        schemaTypeMap.put(java.math.BigInteger.class.getName(), new BuiltInDataType(S2001, "integer", java.math.BigInteger.class, (DataType) schemaTypeMap.get(java.math.BigDecimal.class.getName())));
        schemaTypeMap.put(Long.class.getName(), new BuiltInDataType(S2001, "long", Long.class, (DataType) schemaTypeMap.get(java.math.BigInteger.class.getName())));
        schemaTypeMap.put(Long.TYPE.getName(), new PrimitiveBuiltInDataType(Long.TYPE, (DataType) schemaTypeMap.get(Long.class.getName())));
        schemaTypeMap.put(Integer.class.getName(), new BuiltInDataType(S2001, "int", Integer.class, (DataType) schemaTypeMap.get(Long.class.getName())));
        schemaTypeMap.put(Integer.TYPE.getName(), new PrimitiveBuiltInDataType(Integer.TYPE, (DataType) schemaTypeMap.get(Integer.class.getName())));
        schemaTypeMap.put(Short.class.getName(), new BuiltInDataType(S2001, "short", Short.class, (DataType) schemaTypeMap.get(Integer.class.getName())));
        schemaTypeMap.put(Short.TYPE.getName(), new PrimitiveBuiltInDataType(Short.TYPE, (DataType) schemaTypeMap.get(Short.class.getName())));
        schemaTypeMap.put(Byte.class.getName(), new BuiltInDataType(S2001, "byte", Byte.class, (DataType) schemaTypeMap.get(Short.class.getName())));
        schemaTypeMap.put(Byte.TYPE.getName(), new PrimitiveBuiltInDataType(Byte.TYPE, (DataType) schemaTypeMap.get(Byte.class.getName())));
        
        //lots of date stuff
        
        schemaTypeMap.put(java.util.Date.class.getName(), new BuiltInDataType(S2001, "dateTime", java.util.Date.class, anySimpleType));
        
        // Date and DateTime both map to "dateTime", and likewise two classes each map to "date",
        // "time" and "anyURI". These entries are keyed by class and checkCaches does not register
        // them, so the shared names never go through conflict resolution.
        schemaTypeMap.put(com.jalmedex.xml.schema.types.DateTime.class.getName(), new BuiltInDataType(S2001, "dateTime", com.jalmedex.xml.schema.types.DateTime.class, anySimpleType));
        
        schemaTypeMap.put(java.sql.Date.class.getName(), new BuiltInDataType(S2001, "date", java.sql.Date.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.CCDate.class.getName(), new BuiltInDataType(S2001, "date", com.jalmedex.xml.schema.types.CCDate.class, anySimpleType));
        
        schemaTypeMap.put(java.sql.Time.class.getName(), new BuiltInDataType(S2001, "time", java.sql.Time.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.CCTime.class.getName(), new BuiltInDataType(S2001, "time", com.jalmedex.xml.schema.types.CCTime.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.GDay.class.getName(), new BuiltInDataType(S2001, "gDay", com.jalmedex.xml.schema.types.GDay.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.GMonth.class.getName(), new BuiltInDataType(S2001, "gMonth", com.jalmedex.xml.schema.types.GMonth.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.GMonthDay.class.getName(), new BuiltInDataType(S2001, "gMonthDay", com.jalmedex.xml.schema.types.GMonthDay.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.GYear.class.getName(), new BuiltInDataType(S2001, "gYear", com.jalmedex.xml.schema.types.GYear.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.GYearMonth.class.getName(), new BuiltInDataType(S2001, "gYearMonth", com.jalmedex.xml.schema.types.GYearMonth.class, anySimpleType));
        
        // end date stuff
        
        schemaTypeMap.put(javax.xml.namespace.QName.class.getName(), new BuiltInDataType(S2001, "QName", javax.xml.namespace.QName.class, anySimpleType));
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.HexBinary.class.getName(), new BuiltInDataType(S2001, "hexBinary", com.jalmedex.xml.schema.types.HexBinary.class, anySimpleType));
        
        DataType base64Type = new BuiltInDataType(S2001, "base64Binary", com.jalmedex.xml.schema.types.Base64Binary.class, anySimpleType);
        schemaTypeMap.put(com.jalmedex.xml.schema.types.Base64Binary.class.getName(), base64Type);
        // "[B" and "[Ljava.lang.Byte;" are the JVM names of byte[] and Byte[]; all three keys
        // share one base64Binary instance.
        schemaTypeMap.put(byte[].class.getName(), base64Type); // binary array mapped to byte[]
        schemaTypeMap.put(Byte[].class.getName(), base64Type);
        
        // MIME attachment types
        schemaTypeMap.put(MimeDataType.INPUT_STREAM.getJavaType().getName(), MimeDataType.INPUT_STREAM);
        // A later put with the same class name replaces an earlier one, so a MIME type whose Java
        // type repeats a class above takes over that entry.
        schemaTypeMap.put(MimeDataType.DATA_SOURCE.getJavaType().getName(), MimeDataType.DATA_SOURCE);
        schemaTypeMap.put(MimeDataType.DATA_HANDLER.getJavaType().getName(), MimeDataType.DATA_HANDLER);
        schemaTypeMap.put(MimeDataType.BYTE_ARRAY.getJavaType().getName(), MimeDataType.BYTE_ARRAY);
        schemaTypeMap.put(MimeDataType.BASE64.getJavaType().getName(), MimeDataType.BASE64);
        schemaTypeMap.put(MimeDataType.HEX.getJavaType().getName(), MimeDataType.HEX);
        schemaTypeMap.put(MimeDataType.ELEMENT.getJavaType().getName(), MimeDataType.ELEMENT);
        schemaTypeMap.put(MimeDataType.DOCUMENT.getJavaType().getName(), MimeDataType.DOCUMENT);
        schemaTypeMap.put(MimeDataType.SOURCE.getJavaType().getName(), MimeDataType.SOURCE);
        schemaTypeMap.put(MimeDataType.IMAGE.getJavaType().getName(), MimeDataType.IMAGE);
        schemaTypeMap.put(MimeDataType.MULTIPART.getJavaType().getName(), MimeDataType.MULTIPART);
        
        schemaTypeMap.put(com.jalmedex.xml.schema.types.Duration.class.getName(), new BuiltInDataType(S2001, "duration", com.jalmedex.xml.schema.types.Duration.class, anySimpleType));
        
        schemaTypeMap.put(java.net.URL.class.getName(), new BuiltInDataType(S2001, "anyURI", java.net.URL.class, anySimpleType));
        
        schemaTypeMap.put(java.net.URI.class.getName(), new BuiltInDataType(S2001, "anyURI", java.net.URI.class, anySimpleType));
        
        schemaTypes2001 = Collections.unmodifiableMap(schemaTypeMap);
        
        Map jalmedexTypeMap = new HashMap();
        
        jalmedexTypeMap.put(Character.class.getName(), new CCStandardDataType(CC_TYPES, "char", Character.class, anySimpleType, true));
        jalmedexTypeMap.put(Character.TYPE.getName(), new PrimitiveBuiltInDataType(Character.TYPE, (DataType) jalmedexTypeMap.get(Character.class.getName())));
        jalmedexTypeMap.put(java.net.InetAddress.class.getName(), new CCStandardDataType(CC_TYPES, "InetAddress", java.net.InetAddress.class));
        
        jalmedexTypes = Collections.unmodifiableMap(jalmedexTypeMap);
        
        Map collectionTypeMap = new HashMap();
        
        collectionTypeMap.put(Map.Entry.class.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "KeyValuePair", Map.Entry.class));
        
        DataType listType = new CCStandardCollectionDataType(CC_COL_TYPES, "List", List.class);
        collectionTypeMap.put(List.class.getName(), listType);
        
        collectionTypeMap.put(Map.class.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "Map", Map.class));
        
        // Properties needs its own entry because schemaTypes is matched by exact class name, not
        // by assignability.
        collectionTypeMap.put(java.util.Properties.class.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "Map", java.util.Properties.class));
        
        collectionTypeMap.put(java.util.Set.class.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "Set", java.util.Set.class));
        
        try {
            // These collection classes are optional. If one is missing, the rest are skipped and
            // the entries already added remain.
            Class sunMapEntry = Class.forName("com.sun.java.util.collections.Map$Entry");
            collectionTypeMap.put(sunMapEntry.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "KeyValuePair", sunMapEntry));
            Class sunList = Class.forName("com.sun.java.util.collections.List");
            DataType sunListType = new CCStandardCollectionDataType(CC_COL_TYPES, "List", sunList);
            collectionTypeMap.put(sunList.getName(), sunListType);
            Class sunMap = Class.forName("com.sun.java.util.collections.Map");
            collectionTypeMap.put(sunMap.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "Map", sunMap));
            Class sunSet = Class.forName("com.sun.java.util.collections.Set");
            collectionTypeMap.put(sunSet.getName(), new CCStandardCollectionDataType(CC_COL_TYPES, "Set", sunSet));
            Class sunCollection = Class.forName("com.sun.java.util.collections.Collection");
            // This Collection shares the List instance, so it is written as the "List" type.
            collectionTypeMap.put(sunCollection.getName(), sunListType);
        } catch (Throwable ignored) {
            // not there
            
        }
        
        // Collection shares the List instance, so it is written as the "List" type.
        collectionTypeMap.put(Collection.class.getName(), listType);
        
        jalmedexCollectionTypes = Collections.unmodifiableMap(collectionTypeMap);
        
        // The sum is only a capacity hint; duplicate class names across the three maps would make
        // the result smaller.
        int size = schemaTypes2001.size() + jalmedexTypes.size() + jalmedexCollectionTypes.size();
        
        Map combinedTypeMap = new HashMap(size);
        
        // Because of the putAll order, on a duplicate class name the vendor map overrides the W3C
        // map and the collection map overrides both.
        combinedTypeMap.putAll(schemaTypes2001);
        combinedTypeMap.putAll(jalmedexTypes);
        combinedTypeMap.putAll(jalmedexCollectionTypes);
        
        DEFAULT_TYPEMAP = Collections.unmodifiableMap(combinedTypeMap);
        
    }
    
    private DataTypeFactory(final String targetNamespace, final Map schemaTypes, final int serializationPolicy) {
        this.targetNamespace = targetNamespace;
        // A null map selects DEFAULT_TYPEMAP. A caller's map is kept as given, not copied, so
        // later changes to it affect lookups.
        this.schemaTypes = (schemaTypes == null) ? DEFAULT_TYPEMAP : schemaTypes;
        this.serializationPolicy = serializationPolicy;
    }
    
    public String getTargetNamespace() {
        return this.targetNamespace;
    }
    
    
    /**
     * Gets the type represented by the specified class.
     * @param cls an input class.
     * @return the type. it may be a new class, childtype or previously defined DataType.
     * Returns <code>null</code> for a <code>null</code> class and for void or Void.
     */
    public DataType getTypeByClass(final Class cls) {
        // null, void and Void have no DataType; every other class gets a non-null result.
        if ((cls == null) || (cls == Void.TYPE) || (cls == Void.class)) {
            return null;
        } else {
            final String className = cls.getName();
            
            // lookupCache is keyed by class name and only ever filled, never cleared. A class
            // keeps returning the first DataType found for it even if addDataType later binds the
            // class to another type.
            DataType result = (DataType) this.lookupCache.get(className);
            
            // A type created further down is registered only in classCache and schemaNameCache;
            // the next call finds it through checkCaches, which then fills lookupCache.
            if (result == null) {
                result = this.checkCaches(cls);
            }
            
            if (result == null) {
                String schemaName = null;
                DataType componentType = null;
                // Arrays always get a result in this branch, so the serialization policy below
                // applies only to non-array classes. With the default map, byte[] and Byte[] never
                // get here because they already map to base64Binary.
                if (cls.isArray()) { // array
                    // The recursion on the component type ends because each step removes one array
                    // dimension. A component is never void, so componentType is never null.
                    final Class clsCompType = cls.getComponentType();
                    
                    //yes this is recusion but it is not infinite
                    componentType = getTypeByClass(clsCompType);
                    
                    // A component with schema name "Foo" gives "ArrayOfFoo"; addDataType may still
                    // rename the new array type if that name is taken.
                    schemaName = new StringBuffer().append("ArrayOf").append(componentType.getSchemaName()).toString();
                    
                    // A primitive array reuses a type already named "ArrayOf" plus the component
                    // name, or else the type of the class TypeUtils.primitiveToWrapper returns for
                    // it.
                    if (clsCompType.isPrimitive()) {
                        result = this.getPrimitiveArray(cls, componentType);
                    } else {
                        // Only for defined components, an existing array type with the derived
                        // name is reused and bound to this class directly, without going through
                        // addDataType.
                        if (componentType.isDefined()) {
                            // checkCaches(cls) does not check fully defined types with user specific names
                            result = (DataType) this.schemaNameCache.get(schemaName);
                            
                            if (result != null) {
                                this.classCache.put(cls, result);
                            }
                        }
                    }
                    
                    if (result == null) { // either new array type doesn't exist or the component type is not defined
                        result = new ArrayDataType(this.getTargetNamespace(), schemaName, cls, null, componentType, false);
                        
                        this.addDataType(result);
                    }
                    
                } else {
                    schemaName = lastNamePart(className);
                }
                
                // ArrayDataType will never return null
                if (result == null) {
                    // Any value other than the two named policies, including SER_POLICY_DEFAULT
                    // and unknown numbers, takes the default branch, which picks JavaBean or
                    // reflection per class. componentType is always null here, since arrays never
                    // reach this switch.
                    switch (serializationPolicy) {
                        case SER_POLICY_REFLECTION:
                            result = new ReflectionDataType(this, schemaName, cls, false);
                            break;
                        
                        case SER_POLICY_JAVABEAN:
                            result = new JavaBeanDataType(this, schemaName, cls, null, true, false, componentType);
                            break;
                        
                        default:
                            result = WsdlUtils.isJavaBean(cls) ? (DataType) new JavaBeanDataType(this, schemaName, cls, false)
                                    : (DataType) new ReflectionDataType(this, schemaName, cls, false);
                    }
                    // add it since it is basically just default behaviour
                    
                    this.addDataType(result);
                }
            }
            
            return result;
        }
    }
    
    /**
     * Looks the class up in the caches, the schema type map, the identifiers
     * and the interface map. This is really a helper utility for
     * {@link #getTypeByClass(java.lang.Class)}.
     * @param cls a non-null class.
     * @return the DataType for the class or null if none can be found.
     */
    protected DataType checkCaches(final Class cls) {
        // The lookup order decides which mapping wins: classCache by Class, then schemaTypes by
        // exact class name, then the identifiers in list order, then the interface map. Only
        // identifier results are registered here; schemaTypes entries stay out of classCache and
        // schemaNameCache.
        final String className = cls.getName();
        // check caches. Instead of one complicated if statement
        // break into like cases.
        DataType result = (DataType) this.classCache.get(cls);
        if ((result == null) && (this.schemaTypes != null)) {
            result = (DataType) this.schemaTypes.get(className);
        }
        
        if ((result == null) && (identifierList != null)) {
            final String schemaName = lastNamePart(className);
            
            final int size = identifierList.size();
            // The first identifier that returns non-null wins, so the list order set in the static
            // block is the precedence.
            for (int i = 0; (result == null) && (i < size); ++i) {
                final DataTypeIdentifier id = (DataTypeIdentifier) identifierList.get(i);
                result = id.mapType(schemaName, this, cls);
            }
            
            if (result != null) {
                this.addDataType(result);
            }
        }
        
        // Reached only by classes nothing else matched, such as java.sql.Timestamp or a Calendar
        // subclass no identifier claims; these resolve to the DataType of the DateTime class. The
        // two keys have unrelated hierarchies, so HashMap iteration order does not change the
        // result.
        if ((result == null) && (interfaceMap != null)) {
            Class intClass;
            for (final Iterator iter = interfaceMap.keySet().iterator(); iter.hasNext(); ) {
                intClass = (Class) iter.next();
                if (intClass.isAssignableFrom(cls)) {
                    result = this.getTypeByClass((Class) interfaceMap.get(intClass));
                    break;
                }
            }
        }
        
        // Hits are remembered by class name, so later calls skip the identifiers.
        if (result != null) {
            this.lookupCache.put(className, result);
        }
        
        return result;
    }
    
    /**
     * Convenience method for getting Array of primitive.
     * @param cls an array class.
     * @param compType component type of the array
     * @return the primitive array type.
     */
    protected DataType getPrimitiveArray(final Class cls, final DataType compType) {
        DataType result;
        final String name = new StringBuffer().append("ArrayOf").append(compType.getSchemaName()).toString();
        result = (DataType) this.schemaNameCache.get(name);
        
        if (result == null) {
            final Class objClass = TypeUtils.primitiveToWrapper(cls, true);
            // make sure that the Object array is created
            result = this.getTypeByClass(objClass);
        }
        
        // The primitive array class is bound to the same DataType as its counterpart, so both map
        // to one schema type.
        this.classCache.put(cls, result);
        
        return result;
    }
    
    
    private List resolveNameConflict(final DataType aDataType) {
        final String origName = aDataType.getSchemaName();
        final String className = aDataType.getJavaType().getName();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer().append("resolving name conflict for ").append(origName).
                    append(" (className=").append(className).append(")").toString());
        }
        
        final List conflicting = new ArrayList();
        
        // The type currently holding the original name is returned so the caller can re-add it
        // under a qualified name.
        if (this.schemaNameCache.get(origName) != null) {
            conflicting.add(this.schemaNameCache.get(origName));
        }
        
        String schemaName = null;
        try {
            // Tries more and more package parts, starting at 1. For "com.a.Bar" it tries "ABar",
            // then "ComABar", and qualifyName throws once the parts run out.
            int i = 1;
            while (true) {
                schemaName = qualifyName(className, i);
                
                final DataType conflictingType = (DataType) this.schemaNameCache.get(schemaName);
                if (conflictingType != null) {
                    conflicting.add(conflictingType);
                }
                
                // A name ever recorded in conflicts is never reused, even after schemaNameCache
                // drops it; entries are only added or overwritten.
                final boolean inPastConflicts = (this.conflicts.get(schemaName) != null);
                
                if (!inPastConflicts && (conflictingType == null)) {
                    aDataType.setSchemaName(schemaName);
                    return conflicting;
                } else {
                    // Every name passed over is recorded against this type, so later classes that
                    // qualify to the same name skip it too.
                    if (!inPastConflicts) {
                        this.conflicts.put(schemaName, aDataType);
                    }
                }
                
                i++;
            }
        } catch (final ArrayIndexOutOfBoundsException e) {
            // no more package parts; append a number to the original name instead
            schemaName = origName;
            // Numeric suffixes are tried only while origName is still held in schemaNameCache,
            // giving "Bar1", "Bar2" and so on; otherwise the type keeps its original name. A class
            // without a package, such as "Bar", lands here on the first try.
            if (this.schemaNameCache.get(schemaName) != null) {
                int i = 1;
                while (true) {
                    schemaName = new StringBuffer().append(origName).append(i).toString();
                    if ((this.schemaNameCache.get(schemaName) == null) && (this.conflicts.get(schemaName) == null)) {
                        aDataType.setSchemaName(schemaName);
                        return conflicting;
                    }
                    
                    i++;
                }
            }
        }
        
        return conflicting;
    }
    
    /**
     * Will add the DataType. This will resolve any schemaName conflicts that might exist.
     * This will also remove any conflicting types.
     * @param type the type to add
     */
    public void addDataType(final DataType type) {
        
        // Types that report isDefined are never registered in schemaNameCache or classCache.
        if (type.isDefined()) {
            return;
        }
        
        String schemaName = type.getSchemaName();
        final String origName = schemaName;
        
        List conflictingTypes = Collections.EMPTY_LIST;
        
        final DataType fromCache = (DataType) this.schemaNameCache.get(schemaName);
        
        final DataType conflict = (DataType) this.conflicts.get(schemaName);
        
        // Re-adding the same instance is not a conflict. Renaming happens only when a different
        // type holds the name in schemaNameCache or is recorded for it in conflicts.
        if (((fromCache != null) && (fromCache != type)) || ((conflict != null) && (conflict != type))) {
            conflictingTypes = this.resolveNameConflict(type);
            // With origName recorded here, the type that held it clashes when it is re-added
            // below, so both get qualified names. For example, com.a.Bar and com.b.Bar end up as
            // "ABar" and "BBar" rather than one keeping "Bar". Any later class with the same last
            // name is renamed as well.
            this.conflicts.put(origName, type);
            schemaName = type.getSchemaName();
        }
        
        // The removals below keep schemaNameCache and classCache one-to-one. Whatever held the
        // final name loses its class entry, and whatever type this class had before loses its name
        // entry.
        final Class cls = type.getJavaType();
        DataType oldType;
        
        // in case of updates remove.
        oldType = (DataType) this.schemaNameCache.remove(schemaName);
        if (oldType != null) {
            this.classCache.remove(oldType.getJavaType());
        }
        
        oldType = (DataType) this.classCache.remove(cls);
        
        if (oldType != null) {
            this.schemaNameCache.remove(oldType.getSchemaName());
        }
        
        // re-add.
        this.schemaNameCache.put(schemaName, type);
        this.classCache.put(cls, type);
        
        // Each displaced type is removed from its name and added again, so it goes through
        // conflict resolution itself.
        for (final Iterator iterator = conflictingTypes.iterator(); iterator.hasNext(); ) {
            final DataType conflictingDataType = (DataType) iterator.next();
            this.schemaNameCache.remove(conflictingDataType.getSchemaName());
            this.addDataType(conflictingDataType);
        }
    }
    
    
    /**
     * This will get all of the defined types and complex subtypes. This will
     * handle cases like Collections where there are types one cannot get to
     * by going down the inheritance tree. The returned
     * Collection will be immutable. It will be a clone of the types maintained
     * by the factory.
     * @return a Collection of the all of the defined types
     * (anonymous types will not be returned because they are not
     * directly defined).
     */
    public Collection getDefinedTypes() {
        
        // oldSize starts at -1 so at least one pass runs, even with an empty cache.
        int oldSize = -1;
        int size = this.schemaNameCache.size();
        
        Map seen = null;
        
        // Enumerating types can register new ones in schemaNameCache, so passes repeat until one
        // leaves its size unchanged. Each pass starts a fresh seen map.
        while (size != oldSize) {
            oldSize = size;
            seen = new HashMap();
            
            // get a copy of the cache or else the Iterator will throw a ConcurentModificationException
            final Map clone = (Map) ((HashMap) this.schemaNameCache).clone();
            
            
            for (final Iterator iter = clone.values().iterator(); iter.hasNext(); ) {
                final DataType type = (DataType) iter.next();
                enumerateType(type, seen);
            }
            
            size = this.schemaNameCache.size();
        }
        
        // The result holds every type reached from the cache, including supertypes, components and
        // field types, keyed by schema name.
        return Collections.unmodifiableCollection((seen == null) ? this.schemaNameCache.values() : seen.values());
    }
    
    private void enumerateType(final DataType type, final Map seen) {
        if (type == null) {
            return;
        }
        
        final String schemaName = type.getSchemaName();
        
        // Keying by schema name stops cycles, such as a type whose field refers back to it. Of two
        // types with the same schema name, only the first reached is kept.
        if (seen.containsKey(schemaName)) {
            return;
        }
        
        seen.put(schemaName, type);
        
        enumerateType(type.getSuperType(), seen);
        enumerateType(type.getComponentDataType(), seen);
        
        final DataTypeField[] fields = type.getDeclaredFields();
        
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                enumerateType(fields[i].getType(), seen);
            }
        }
    }
    
    
    /**
     * Creates a DataTypeFactory for the target namespace with the default serialization policy (SER_POLICY_DEFAULT).
     * @param targetNamespace a target namespace for the factory. It may not be <code>null</code>.
     * @return a valid DataTypeFactory.
     */
    public static synchronized DataTypeFactory createInstance(final String targetNamespace) {
        // The static lock only serializes creation; each factory keeps its state in unsynchronized
        // HashMaps.
        return createInstance(targetNamespace, SER_POLICY_DEFAULT);
    }
    
    /**
     * Creates a DataTypeFactory for the target namespace with the specified serialization policy.
     * @param targetNamespace a target namespace for the factory. It may not be <code>null</code>.
     * @return a valid DataTypeFactory.
     */
    public static synchronized DataTypeFactory createInstance(final String targetNamespace, final int serializationPolicy) {
        return createInstance(targetNamespace, null, serializationPolicy);
    }
    
    /**
     * This is the method that should be used to create instances. It creates
     * and encapsulates a DataTypeFactory. It has a private constructor and
     * this is how all DataTypeFactory instances should be created.
     * @param targetNamespace a target namespace for the factory. It may not be <code>null</code>.
     * @param schemaTypes mapping from known class names to DataTypes. Null may be passed and a default will
     * be used.
     * @param serializationPolicy One of the following:
     * DataTypeFactory.SER_POLICY_REFLECTION
     * DataTypeFactory.SER_POLICY_JAVABEAN
     * DataTypeFactory.SER_POLICY_DEFAULT
     * @return a valid instance of DataTypeFactory. it will not be <code>null</code>
     */
    public static synchronized DataTypeFactory createInstance(final String targetNamespace, final Map schemaTypes, final int serializationPolicy) {
        return new DataTypeFactory(targetNamespace, schemaTypes, serializationPolicy);
    }
    
    /**
     * Gets the java classes to DataTypes.
     * @return an immutable Map. Keys are java classes and values
     * are DataTypes.
     */
    public Map getDataTypeClassMap() {
        // This is a read-only view of the live cache. It reflects later additions, and iterating
        // it while types are added can throw ConcurrentModificationException.
        return Collections.unmodifiableMap(this.classCache);
    }
    
    
    /**
     * Gets the schema types to dataTypes.
     * This would include all of the default mappings suchs as to and from
     * xsd types.
     * @return an immutable Map. Keys are java class names and values
     * are DataTypes.
     */
    public Map getSchemaDataTypeMap() {
        return Collections.unmodifiableMap(this.schemaTypes);
    }
    
    /**
     * Gimme the default serialization policy. This could be used when one
     * constructs a new DataTypeFactory and there are not known mappings.
     * @return one of the following indicating the default serialization policy
     * that should be used.
     * DataTypeFactory.SER_POLICY_REFLECTION
     * DataTypeFactory.SER_POLICY_JAVABEAN
     * DataTypeFactory.SER_POLICY_DEFAULT
     */
    public int getSerializationPolicy() {
        return this.serializationPolicy;
    }
    
    /**
     * Returns the last token from a string. The string should be in java class name
     * format.
     * @param className a dot ('.') separated string.
     * @return the last word in a string that is dot ('.') separated. There will be
     * no dots in the string that is returned.
     */
    protected static String lastNamePart(final String className) {
        // "java.util.Map$Entry" gives "MapEntry".
        return qualifyName(className, 0);
    }
    
    /**
     * This returns a String that is qualified
     * somewhat. If one called with "com.cape.foo.Bar" and the package partCount is 1
     * one would get back FooBar. If one called with "com.cape.foo.Bar" and the package
     * parts used would be 2 then one would get back CapeFooBar.
     * @param count the number of package parts to be used when using the className.
     * If count is <code>0</code> there will be no package parts used from the className.
     */
    protected static String qualifyName(final String className, final int count) throws ArrayIndexOutOfBoundsException {
        // Keeps the last count+1 dotted names: for "com.cape.foo.Bar", count 0 gives "Bar", 1
        // gives "FooBar", 3 gives "ComCapeFooBar", and 4 throws because there are only four names.
        final StringTokenizer tokens = new StringTokenizer(className, ".");
        final int len = tokens.countTokens();
        if (len <= count) {
            throw new ArrayIndexOutOfBoundsException("not enough package parts");
        } else {
            // The loop below skips len - count - 1 tokens; with len 4 and count 1 it skips "com"
            // and "cape".
            int i = len - count;
            
            //move through to the point where we want to pull out the tokens
            while (--i > 0) {
                tokens.nextToken();
            }
            
            String token;
            final StringBuffer buf = new StringBuffer(className.length());
            // append the remaining tokens without '$', each starting with an upper case letter.
            int pos = 0;
            
            while (tokens.hasMoreTokens()) {
                token = tokens.nextToken();
                int start = 0;
                int end = 0;
                // Every '$' is dropped, so "Map$Entry" becomes "MapEntry"; characters after a '$'
                // keep their case.
                do {
                    end = token.indexOf('$', start);
                    if (end == -1) {
                        end = token.length();
                    }
                    buf.append(token.substring(start, end));
                    start = end + 1;
                } while (end < token.length());
                // pos marks where the current dotted name began in buf, so only its first letter
                // is upper-cased: "foo" becomes "Foo" and "fooBar" becomes "FooBar".
                final char chr = buf.charAt(pos);
                if (Character.isLowerCase(chr)) {
                    buf.setCharAt(pos, Character.toUpperCase(chr));
                }
                pos = buf.length();
            }
            
            return buf.toString();
        }
    }
}
