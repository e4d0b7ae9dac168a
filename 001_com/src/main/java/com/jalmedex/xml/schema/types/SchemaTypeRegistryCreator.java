/*
 * Builds the one shared SchemaTypeRegistry and fills it lazily on the first request.
 * getRegistryInstance runs initRegistry once: it registers a factory-made SimpleJavaType for each
 * date, time, duration and binary class, then loads the bundled schema type maps. Later calls
 * return the same object with no further setup.
 */
package com.jalmedex.xml.schema.types;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

class SchemaTypeRegistryCreator
{
    /**
     * Created when the class loads but left empty until the first getRegistryInstance call fills
     * it; every caller gets this one instance.
     */
    private static final SchemaTypeRegistry registry = new SchemaTypeRegistry();
    private static boolean initialized = false ;
    
    static synchronized SchemaTypeRegistry getRegistryInstance() 
    { 
        if ( ! initialized ) 
        {
            // The flag is set before initRegistry runs. Java locks are reentrant, so if setup code
            // on the same thread asks for the registry again, it gets the partly filled registry
            // instead of starting setup a second time. If initRegistry throws, the flag stays set
            // and setup is not retried.
            initialized = true;
            initRegistry(); 
        }
        return registry; 
    }

    /**
     * Runs while getRegistryInstance holds the class lock, so other threads wait until both the
     * class mappings and the type maps are in place.
     */
    private static void initRegistry()
    {
        // predefined xml schema types mapped to Java types wrapper instances
        JavaTypeFactory jtf = JavaTypeFactory.getSystemInstance();

        // A TypesException from any getJavaType call skips every registration after it in this
        // block; those already made stay registered.
        try
        {
            // The same factory instance is registered for parsing and formatting.
            registry.setParserFormatterMapping( Duration.class, (SimpleJavaType)jtf.getJavaType(Duration.class) );
            registry.setParserFormatterMapping( GDay.class, (SimpleJavaType)jtf.getJavaType(GDay.class) );
            registry.setParserFormatterMapping( GMonth.class, (SimpleJavaType)jtf.getJavaType(GMonth.class) );
            registry.setParserFormatterMapping( GMonthDay.class, (SimpleJavaType)jtf.getJavaType(GMonthDay.class) );
            registry.setParserFormatterMapping( GYear.class, (SimpleJavaType)jtf.getJavaType(GYear.class) );
            registry.setParserFormatterMapping( GYearMonth.class, (SimpleJavaType)jtf.getJavaType(GYearMonth.class) );
            registry.setParserFormatterMapping( DateTime.class, (SimpleJavaType)jtf.getJavaType(DateTime.class) );
            registry.setParserFormatterMapping( CCDate.class, (SimpleJavaType)jtf.getJavaType(CCDate.class) );
            registry.setParserFormatterMapping( CCTime.class, (SimpleJavaType)jtf.getJavaType(CCTime.class) );

            registry.setParserFormatterMapping( Calendar.class, (SimpleJavaType)jtf.getJavaType(Calendar.class) );
            registry.setParserFormatterMapping( GregorianCalendar.class, (SimpleJavaType)jtf.getJavaType(GregorianCalendar.class) );
            registry.setParserFormatterMapping( java.util.Date.class, (SimpleJavaType)jtf.getJavaType(java.util.Date.class) );
            registry.setParserFormatterMapping( Timestamp.class, (SimpleJavaType)jtf.getJavaType(Timestamp.class) );
            registry.setParserFormatterMapping( java.sql.Date.class, (SimpleJavaType)jtf.getJavaType(java.sql.Date.class) );
            registry.setParserFormatterMapping( Time.class, (SimpleJavaType)jtf.getJavaType(Time.class) );

            // Binary Mappings
            registry.setParserFormatterMapping( byte[].class, (SimpleJavaType)jtf.getJavaType(byte[].class) );
            registry.setParserFormatterMapping( Base64Binary.class, (SimpleJavaType)jtf.getJavaType(Base64Binary.class) );
            registry.setParserFormatterMapping( HexBinary.class, (SimpleJavaType)jtf.getJavaType(HexBinary.class) );
        }
        catch ( TypesException e )
        {
            // ignored, the remaining default type maps are still loaded
        }

        // now load up the default type maps including {namespace=>} Java <=> Schema mappings
        registry.loadDefaultTypeMaps();
    }


}
