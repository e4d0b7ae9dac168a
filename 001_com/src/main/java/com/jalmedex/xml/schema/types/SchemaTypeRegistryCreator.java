/*
 * Builds the single shared SchemaTypeRegistry on first request. For each of a fixed list of date,
 * time and binary classes it takes a SimpleJavaType from the system JavaTypeFactory and registers
 * it as both formatter and parser. It then has the registry load its default type maps. Each Class
 * is loaded once through loadClass and cached in a static field, and callers reach the registry
 * through SchemaTypeRegistry.getInstance, which calls getRegistryInstance.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;

class SchemaTypeRegistryCreator
{
    /**
     * The registry exists from class initialization but stays empty until getRegistryInstance runs
     * initRegistry.
     */
    private static final SchemaTypeRegistry registry = new SchemaTypeRegistry();
    /**
     * Read and written only under the class lock taken by getRegistryInstance, and never reset to
     * false.
     */
    private static boolean initialized = false ;
    
    /**
     * Synchronized so only one thread fills the registry; other threads block until it is done.
     */
    static synchronized SchemaTypeRegistry getRegistryInstance() 
    { 
        if ( ! initialized ) 
        {
            // Set before initRegistry runs. Because the lock is reentrant, a nested call from the
            // same thread during loading returns the partly filled registry instead of recursing.
            // An Error thrown from initRegistry is not retried on later calls.
            initialized = true;
            initRegistry(); 
        }
        return registry; 
    }

    /**
     * Order matters: the explicit class mappings are installed before loadDefaultTypeMaps reads
     * the map files.
     */
    private static void initRegistry()
    {
        // predefined xml schema types mapped to Java types wrapper instances
        JavaTypeFactory jtf = JavaTypeFactory.getSystemInstance();

        // Each call stores one SimpleJavaType instance as both formatter and parser under the
        // class name. For example, jtf.getJavaType(Duration.class) lands in both maps under
        // "com.jalmedex.xml.schema.types.Duration". A TypesException from any call skips every
        // registration after it in this block, but loadDefaultTypeMaps still runs.
        try
        {
            // The first ternary loads and caches the Class, so the second ternary on the same line
            // finds the field set and reuses it.
            registry.setParserFormatterMapping( durationClass == null ? (durationClass = loadClass("com.jalmedex.xml.schema.types.Duration")) : durationClass, (SimpleJavaType)jtf.getJavaType(durationClass == null ? (durationClass = loadClass("com.jalmedex.xml.schema.types.Duration")) : durationClass) );
            registry.setParserFormatterMapping( gDayClass == null ? (gDayClass = loadClass("com.jalmedex.xml.schema.types.GDay")) : gDayClass, (SimpleJavaType)jtf.getJavaType(gDayClass == null ? (gDayClass = loadClass("com.jalmedex.xml.schema.types.GDay")) : gDayClass) );
            registry.setParserFormatterMapping( gMonthClass == null ? (gMonthClass = loadClass("com.jalmedex.xml.schema.types.GMonth")) : gMonthClass, (SimpleJavaType)jtf.getJavaType(gMonthClass == null ? (gMonthClass = loadClass("com.jalmedex.xml.schema.types.GMonth")) : gMonthClass) );
            registry.setParserFormatterMapping( gMonthDayClass == null ? (gMonthDayClass = loadClass("com.jalmedex.xml.schema.types.GMonthDay")) : gMonthDayClass, (SimpleJavaType)jtf.getJavaType(gMonthDayClass == null ? (gMonthDayClass = loadClass("com.jalmedex.xml.schema.types.GMonthDay")) : gMonthDayClass) );
            registry.setParserFormatterMapping( gYearClass == null ? (gYearClass = loadClass("com.jalmedex.xml.schema.types.GYear")) : gYearClass, (SimpleJavaType)jtf.getJavaType(gYearClass == null ? (gYearClass = loadClass("com.jalmedex.xml.schema.types.GYear")) : gYearClass) );
            registry.setParserFormatterMapping( gYearMonthClass == null ? (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass, (SimpleJavaType)jtf.getJavaType(gYearMonthClass == null ? (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass) );
            registry.setParserFormatterMapping( dateTimeClass == null ? (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")) : dateTimeClass, (SimpleJavaType)jtf.getJavaType(dateTimeClass == null ? (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")) : dateTimeClass) );
            registry.setParserFormatterMapping( ccDateClass == null ? (ccDateClass = loadClass("com.jalmedex.xml.schema.types.CCDate")) : ccDateClass, (SimpleJavaType)jtf.getJavaType(ccDateClass == null ? (ccDateClass = loadClass("com.jalmedex.xml.schema.types.CCDate")) : ccDateClass) );
            registry.setParserFormatterMapping( ccTimeClass == null ? (ccTimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")) : ccTimeClass, (SimpleJavaType)jtf.getJavaType(ccTimeClass == null ? (ccTimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")) : ccTimeClass) );

            // Lookups use the exact class name, so a subclass such as GregorianCalendar needs its
            // own entry besides Calendar.
            registry.setParserFormatterMapping( calendarClass == null ? (calendarClass = loadClass("java.util.Calendar")) : calendarClass, (SimpleJavaType)jtf.getJavaType(calendarClass == null ? (calendarClass = loadClass("java.util.Calendar")) : calendarClass) );
            registry.setParserFormatterMapping( gregorianCalendarClass == null ? (gregorianCalendarClass = loadClass("java.util.GregorianCalendar")) : gregorianCalendarClass, (SimpleJavaType)jtf.getJavaType(gregorianCalendarClass == null ? (gregorianCalendarClass = loadClass("java.util.GregorianCalendar")) : gregorianCalendarClass) );
            registry.setParserFormatterMapping( utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass, (SimpleJavaType)jtf.getJavaType(utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass) );
            registry.setParserFormatterMapping( timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass, (SimpleJavaType)jtf.getJavaType(timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass) );
            registry.setParserFormatterMapping( sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass, (SimpleJavaType)jtf.getJavaType(sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass) );
            registry.setParserFormatterMapping( sqlTimeClass == null ? (sqlTimeClass = loadClass("java.sql.Time")) : sqlTimeClass, (SimpleJavaType)jtf.getJavaType(sqlTimeClass == null ? (sqlTimeClass = loadClass("java.sql.Time")) : sqlTimeClass) );

            // Binary Mappings
            registry.setParserFormatterMapping( byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass, (SimpleJavaType)jtf.getJavaType(byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass) );
            // Like the byte array entry above, whose "[B" is the JVM binary name for byte[], these
            // register binary wrapper classes the same way.
            registry.setParserFormatterMapping( base64BinaryClass == null ? (base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")) : base64BinaryClass, (SimpleJavaType)jtf.getJavaType(base64BinaryClass == null ? (base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")) : base64BinaryClass) );
            registry.setParserFormatterMapping( hexBinaryClass == null ? (hexBinaryClass = loadClass("com.jalmedex.xml.schema.types.HexBinary")) : hexBinaryClass, (SimpleJavaType)jtf.getJavaType(hexBinaryClass == null ? (hexBinaryClass = loadClass("com.jalmedex.xml.schema.types.HexBinary")) : hexBinaryClass) );
        }
        catch ( TypesException e )
        {
            // ignored, the remaining default type maps are still loaded
        }

        // now load up the default type maps including {namespace=>} Java <=> Schema mappings
        registry.loadDefaultTypeMaps();
    }

    /**
     * Cached Class objects, null until loadClass first fills them inside initRegistry.
     */
    static Class byteArrayClass;
    static Class base64BinaryClass;
    static Class hexBinaryClass;
    static Class durationClass;
    static Class gDayClass;
    static Class gMonthClass;
    static Class gMonthDayClass;
    static Class gYearClass;
    static Class gYearMonthClass;
    static Class dateTimeClass;
    static Class ccDateClass;
    static Class ccTimeClass;
    static Class calendarClass;
    static Class gregorianCalendarClass;
    static Class utilDateClass;
    static Class timestampClass;
    static Class sqlDateClass;
    static Class sqlTimeClass;


    /**
     * Turns a missing class into NoClassDefFoundError, which the TypesException catch in
     * initRegistry does not stop, so it escapes getRegistryInstance.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

}
