/*
 * Resolves which JAX-RPC holder class to use for a Java type, optionally scoped by an XML schema
 * type QName. A static, read-only table pairs the standard Java types and primitives with their
 * javax.xml.rpc.holders classes. Each instance builds its fallback map with that table, then
 * layers the configured type mappings on top, grouped per QName. getHolderTypeFor searches the
 * QName's map, then the fallback map, then defaults to ObjectHolder. Through getHolder, each
 * search also walks superclasses and tries a "<ClassName>Holder" naming convention. Hits are
 * written back into the maps, so later lookups for the same type resolve directly.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.config.TypeMappingConfig;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;

class JavaHoldersMapImpl implements JavaHoldersMap {

    private static Map jaxRPCMap;                   // the default mappings supplied by JAX-RPC

    private static QName ANY_QNAME;                 // QName representing any name
    private Map qnameMaps;                          // map of qname -> map (javatype -> holdertype)
    private Map anyQnameJavaMap;                    // map of anyQNAME -> map (javatype -> holdertype)
    /**
     * Loader for the configured Java and holder types and for the name-based holder guess in
     * getHolder; it is assigned first in the constructor because addToExplicitMap already needs
     * it.
     */
    private final ClassLoader appClassloader;


    // cached class objects, loaded on first use

    static Class bigDecimalClass;
    static Class bigDecimalHolderClass;
    static Class bigIntegerClass;
    static Class bigIntegerHolderClass;
    static Class booleanHolderClass;
    static Class booleanWrapperClass;
    static Class booleanWrapperHolderClass;
    static Class byteArrayClass;
    static Class byteArrayHolderClass;
    static Class byteHolderClass;
    static Class byteWrapperClass;
    static Class byteWrapperHolderClass;
    static Class calendarClass;
    static Class calendarHolderClass;
    static Class doubleHolderClass;
    static Class doubleWrapperClass;
    static Class doubleWrapperHolderClass;
    static Class floatHolderClass;
    static Class floatWrapperClass;
    static Class floatWrapperHolderClass;
    static Class integerWrapperClass;
    static Class integerWrapperHolderClass;
    static Class intHolderClass;
    static Class longHolderClass;
    static Class longWrapperClass;
    static Class longWrapperHolderClass;
    /**
     * Stop marker for the superclass walk in getHolder, so a mapping for Object is never picked up
     * through inheritance.
     */
    static Class objectClass;
    /**
     * Last-resort result in getHolderTypeFor when neither map nor the naming convention yields a
     * holder.
     */
    static Class objectHolderClass;
    static Class qNameClass;
    static Class qNameHolderClass;
    static Class shortHolderClass;
    static Class shortWrapperClass;
    static Class shortWrapperHolderClass;
    static Class stringClass;
    static Class stringHolderClass;

    static {

        // Filled once during class initialization. Each ternary below loads the class and caches
        // it in its static field. classForName turns a missing class into NoClassDefFoundError,
        // which aborts initialization of this class.
        jaxRPCMap = CollectionsFactory.createMap(31);

        // add the default mappings (according to JAX-RPC SPEC)
        jaxRPCMap.put( bigDecimalClass != null ? bigDecimalClass: (bigDecimalClass = classForName("java.math.BigDecimal")), bigDecimalHolderClass != null ? bigDecimalHolderClass: (bigDecimalHolderClass = classForName("javax.xml.rpc.holders.BigDecimalHolder")));
        jaxRPCMap.put( bigIntegerClass != null ? bigIntegerClass: (bigIntegerClass = classForName("java.math.BigInteger")), bigIntegerHolderClass != null ? bigIntegerHolderClass: (bigIntegerHolderClass = classForName("javax.xml.rpc.holders.BigIntegerHolder")));
        jaxRPCMap.put( Boolean.TYPE, booleanHolderClass != null ? booleanHolderClass: (booleanHolderClass = classForName("javax.xml.rpc.holders.BooleanHolder")));
        jaxRPCMap.put( booleanWrapperClass != null ? booleanWrapperClass: (booleanWrapperClass = classForName("java.lang.Boolean")), booleanWrapperHolderClass != null ? booleanWrapperHolderClass: (booleanWrapperHolderClass = classForName("javax.xml.rpc.holders.BooleanWrapperHolder")));
        // "[B" is the JVM name of byte[], which Class.forName accepts for array types.
        jaxRPCMap.put( byteArrayClass != null ? byteArrayClass: (byteArrayClass = classForName("[B")), byteArrayHolderClass != null ? byteArrayHolderClass: (byteArrayHolderClass = classForName("javax.xml.rpc.holders.ByteArrayHolder")));
        jaxRPCMap.put(Byte.TYPE, byteHolderClass != null ? byteHolderClass: (byteHolderClass = classForName("javax.xml.rpc.holders.ByteHolder")));
        jaxRPCMap.put( byteWrapperClass != null ? byteWrapperClass: (byteWrapperClass = classForName("java.lang.Byte")), byteWrapperHolderClass != null ? byteWrapperHolderClass: (byteWrapperHolderClass = classForName("javax.xml.rpc.holders.ByteWrapperHolder")));
        jaxRPCMap.put( calendarClass != null ? calendarClass: (calendarClass = classForName("java.util.Calendar")), calendarHolderClass != null ? calendarHolderClass: (calendarHolderClass = classForName("javax.xml.rpc.holders.CalendarHolder")));
        jaxRPCMap.put(Double.TYPE, doubleHolderClass != null ? doubleHolderClass: (doubleHolderClass = classForName("javax.xml.rpc.holders.DoubleHolder")));
        jaxRPCMap.put( doubleWrapperClass != null ? doubleWrapperClass: (doubleWrapperClass = classForName("java.lang.Double")), doubleWrapperHolderClass != null ? doubleWrapperHolderClass: (doubleWrapperHolderClass = classForName("javax.xml.rpc.holders.DoubleWrapperHolder")));
        jaxRPCMap.put(Float.TYPE, floatHolderClass != null ? floatHolderClass: (floatHolderClass = classForName("javax.xml.rpc.holders.FloatHolder")));
        jaxRPCMap.put( floatWrapperClass != null ? floatWrapperClass: (floatWrapperClass = classForName("java.lang.Float")), floatWrapperHolderClass != null ? floatWrapperHolderClass: (floatWrapperHolderClass = classForName("javax.xml.rpc.holders.FloatWrapperHolder")));
        jaxRPCMap.put( integerWrapperClass != null ? integerWrapperClass: (integerWrapperClass = classForName("java.lang.Integer")), integerWrapperHolderClass != null ? integerWrapperHolderClass: (integerWrapperHolderClass = classForName("javax.xml.rpc.holders.IntegerWrapperHolder")));
        jaxRPCMap.put(Integer.TYPE, intHolderClass != null ? intHolderClass: (intHolderClass = classForName("javax.xml.rpc.holders.IntHolder")));
        jaxRPCMap.put( Long.TYPE, longHolderClass != null ? longHolderClass: (longHolderClass = classForName("javax.xml.rpc.holders.LongHolder")));
        jaxRPCMap.put( longWrapperClass != null ? longWrapperClass: (longWrapperClass = classForName("java.lang.Long")), longWrapperHolderClass != null ? longWrapperHolderClass: (longWrapperHolderClass = classForName("javax.xml.rpc.holders.LongWrapperHolder")));
        jaxRPCMap.put( objectClass != null ? objectClass: (objectClass = classForName("java.lang.Object")), objectHolderClass != null ? objectHolderClass: (objectHolderClass = classForName("javax.xml.rpc.holders.ObjectHolder")));
        jaxRPCMap.put( qNameClass != null ? qNameClass: (qNameClass = classForName("javax.xml.namespace.QName")), qNameHolderClass != null ? qNameHolderClass: (qNameHolderClass = classForName("javax.xml.rpc.holders.QNameHolder")));
        jaxRPCMap.put(Short.TYPE, shortHolderClass != null ? shortHolderClass: (shortHolderClass = classForName("javax.xml.rpc.holders.ShortHolder")));
        jaxRPCMap.put( shortWrapperClass != null ? shortWrapperClass: (shortWrapperClass = classForName("java.lang.Short")), shortWrapperHolderClass != null ? shortWrapperHolderClass: (shortWrapperHolderClass = classForName("javax.xml.rpc.holders.ShortWrapperHolder")));
        jaxRPCMap.put( stringClass != null ? stringClass: (stringClass = classForName("java.lang.String")), stringHolderClass != null ? stringHolderClass: (stringHolderClass = classForName("javax.xml.rpc.holders.StringHolder")));
        
        // Wrapped read-only after filling, so the shared defaults cannot be altered through this
        // reference; per-instance additions and cached lookups go into the instance maps instead.
        jaxRPCMap = Collections.unmodifiableMap(jaxRPCMap);

        // Sentinel key for the fallback bucket: config entries with a blank schema type and
        // lookups that find no QName-specific holder both use the map stored under it.
        ANY_QNAME = new QName("");
    }

    public JavaHoldersMapImpl(ClassLoader anAppClassloader, TypeMappingConfigList[] aTargetProviderMappings, TypeMappingConfigList[] anApplicationMappings) throws ClassNotFoundException
    {
        appClassloader = anAppClassloader;
        qnameMaps = CollectionsFactory.createMap(11);
        anyQnameJavaMap = CollectionsFactory.createMap(11,jaxRPCMap);
        // Registered before the configs are read, so entries with a blank schema type land in this
        // same map object, which getHolderTypeFor uses as its fallback.
        qnameMaps.put(ANY_QNAME,anyQnameJavaMap);
        // Target provider mappings go in first and application mappings second, so for the same
        // QName and Java type the application's holder replaces the provider's.
        addToExplicitMap(aTargetProviderMappings);
        addToExplicitMap(anApplicationMappings);
    }
    /**
     * helper to create the intermediate maps, etc .. from the typemapping configs
     */
    private void addToExplicitMap(TypeMappingConfigList[] aTargetProviderMappings) throws ClassNotFoundException
    {
        for( int i=0; i<aTargetProviderMappings.length; i++ )
        {
            TypeMappingConfig[] _typeMappingConfigs = aTargetProviderMappings[i].getMapping();
            // Each config list carries one namespace URI, which is combined with each of its
            // schema types to form the QName keys.
            String _nsUri = aTargetProviderMappings[i].getNsUri();
            for( int j=0; j<_typeMappingConfigs.length; j++)
            {
                TypeMappingConfig _typeMappingConfig = _typeMappingConfigs[j];

                String _holderType = _typeMappingConfig.getHolder();

                // Entries with no holder name contribute nothing and are skipped before any class
                // is loaded.
                if( StringUtils.isNullOrEmpty(_holderType,true) )
                {
                    continue;
                }
                String _xmlLocalName = _typeMappingConfig.getSchemaType();
                // A blank schema type puts the mapping in the fallback bucket instead of a
                // namespace-specific one; otherwise namespace U with schema type T gives the key
                // {U}T.
                QName _key = StringUtils.isNullOrEmpty(_xmlLocalName,true) ? ANY_QNAME : new QName(_nsUri, _xmlLocalName);

                Map _javamap = (Map)qnameMaps.get(_key);
                if( _javamap == null )
                {
                    // Per-QName maps are created only when some config entry names that schema
                    // type.
                    _javamap = CollectionsFactory.createMap(3);
                    qnameMaps.put( _key, _javamap );
                }

                // Both names resolve through the application class loader; a
                // ClassNotFoundException from these loads propagates out of the constructor.
                Class _javaTypeClass = ClassUtils.classForNameOrPrimitive( _typeMappingConfig.getJavaType(),true, appClassloader);

                Class _holderClass = ClassUtils.classForNameOrPrimitive( _typeMappingConfig.getHolder(),true, appClassloader);

                // A later entry with the same Java type in the same bucket replaces an earlier
                // one.
                _javamap.put( _javaTypeClass, _holderClass );
            }
        }
    }

    /**
     * return the holder class for a java type and an xml type
     */
    public Class getHolderTypeFor(Class aJavaType, QName anXmlType)
    {
        // A QName with no configured mappings yields null here, which sends the lookup straight to
        // the fallback map below.
        Map _javaMap = (Map)qnameMaps.get(anXmlType);
        Class _result = null;
        if( _javaMap != null )
        {
            _result = getHolder(_javaMap,aJavaType);
        }
        // try any name space
        if( _result == null && _javaMap != anyQnameJavaMap )
        {
            // The identity check avoids searching the fallback map twice when the QName's own map
            // is the fallback map. After this step _javaMap always refers to the fallback map or
            // the QName's map, never null.
            _javaMap = anyQnameJavaMap;
            _result = getHolder(_javaMap,aJavaType);
        }

        if( _result == null )
        {
            // Nothing matched, so _javaMap is the fallback map at this point. The type gets
            // ObjectHolder, cached there, so later calls for it under any QName whose own map
            // lacks it return at once.
            _result = objectHolderClass != null ? objectHolderClass: (objectHolderClass = classForName("javax.xml.rpc.holders.ObjectHolder"));
            _javaMap.put( aJavaType, _result );
        }
        return _result;
    }


    /**
     * Looks up aJavaType in one map, then along its superclass chain, then by the "<name>Holder"
     * class convention; any hit is cached under aJavaType in that map, and null means all three
     * failed.
     */
    private Class getHolder(Map aJavaMap, Class aJavaType)
    {
        Class _result = (Class)aJavaMap.get(aJavaType);
        if( _result == null )
        {
            // try again with superclasses, stopping before java.lang.Object
            Class _javaType = aJavaType;
            while( _result == null )
            {
                // Example: GregorianCalendar has no entry, but its superclass Calendar maps to
                // CalendarHolder, so that holder is returned and cached under GregorianCalendar.
                // Interfaces are not consulted. For primitives and interfaces getSuperclass
                // returns null, ending the walk at once.
                _javaType = _javaType.getSuperclass();
                // Stopping before Object keeps the Object-to-ObjectHolder default from matching
                // every class here, which leaves the naming convention a chance to run.
                if( _javaType == null || _javaType.equals(objectClass != null ? objectClass: (objectClass = classForName("java.lang.Object"))) )
                {
                    break;
                }
                _result = (Class)aJavaMap.get(_javaType);
            }
            if( _result != null )
            {
                aJavaMap.put(aJavaType, _result);
            }
        }
        if( _result == null )
        {
            try
            {
                // Naming convention: for com.x.Foo this tries com.x.FooHolder through the
                // application loader; an exception while loading is swallowed and leaves the
                // result null.
                _result = Class.forName( aJavaType.getName() + "Holder", true, appClassloader );
            }
            catch( Exception anExc )
            {
            }
            if( _result != null )
            {
                aJavaMap.put(aJavaType, _result);
            }
        }
        return _result;
    }

    
    // loads a class, turning a missing class into an error

    static Class classForName(String name) {
        // Uses the loader that defined this class, not appClassloader, which suits the fixed
        // platform and JAX-RPC names passed in this file.
        try {
                return Class.forName(name);
        } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
