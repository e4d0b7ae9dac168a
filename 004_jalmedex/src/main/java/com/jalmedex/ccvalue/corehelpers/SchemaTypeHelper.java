/*
 * Converts schema simple-type values between their Java form and a string held in a CCValue.
 * toInstanceValue turns the value's representation into text, parses that text with the parser
 * registered for the requested class, and sends any result not assignable to that class through
 * convertType. The text comes straight from a String representation, or else from a registered
 * formatter or toString. toRepresentation does the reverse: it formats an instance with the
 * formatter for its class and wraps the string in a CCValue tagged with that class. The static
 * Class fields are filled lazily by classForName on first use and reused after.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.EncodedBinary;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

public class SchemaTypeHelper implements CCValueHelper
{
    private static final String MODULE = SchemaTypeRegistry.class.getName();
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static final Logger logger = LogControl.getLogger(MODULE);

    public SchemaTypeHelper()
    {
    }

    public Object toInstanceValue(Class cls, CCValue ccvalue)
        throws CCValueException
    {
        Object result = null;

        SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();

        String toConvert;
        Object representation = ccvalue.getRepresentation();
        // The check is exact class identity, so only a String itself takes this branch;
        // stringClass is loaded the first time this line runs.
        if (representation.getClass() == ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass))
        {
            // we have a string so use it
            toConvert = (String)representation;
        }
        else
        {
            SimpleTypeFormatter formatter = registry.getSimpleFormatter(representation.getClass());
            if (formatter == null)
            {
                // fallback to toString
                toConvert = representation.toString();
            }
            else
            {
                toConvert = formatter.format(representation);
            }
        }

        // The parser is chosen by the requested class cls, not by the class of the incoming value,
        // so the text must suit the target type's parser.
        SimpleTypeParser parser = registry.getSimpleParser(cls);
        if (parser == null)
        {
            throw new CCValueException("cannot convert value of type String to value of type " + cls.getName());
        }

        try
        {
            result = parser.parse(toConvert);
        }
        catch (Exception pe)
        {
            // Any exception from the parser is rewrapped as a CCValueException that carries its
            // message and the offending text.
            throw new CCValueException("failed to parse value " + toConvert + ": " + pe.getMessage());
        }

        // A null parse result is returned unchanged; a non-assignable one goes to convertType,
        // which returns it as is when no rule there matches.
        if (result != null && !cls.isAssignableFrom(result.getClass()))
        {
            // attempt to convert to expected type
            result = convertType(cls, result);
        }

        return result;
    }

    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException
    {
        SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();
        // Lookup uses the instance's runtime class, so a type with no registered formatter is
        // rejected rather than falling back to toString.
        SimpleTypeFormatter formatter = registry.getSimpleFormatter(instance.getClass());
        if (formatter == null)
        {
            throw new CCValueException("failed to find helper for schema type: " + instance.getClass().getName());
        }

        String value = formatter.format(instance);
        CCValue result = CCValueFactory.getCCValue((Object)value, provider);
        // The wrapped value is only a string, so the original class is recorded on it to keep the
        // type information.
        result.setJavaType(instance.getClass());

        return result;
    }

    /**
        Método que tenta converter um valor de um tipo para outro, de acordo com uma
        análise simples
    */
    protected Object convertType(Class cls, Object instance)
    {
        Object result = instance;

        // Only two sources are converted: EncodedBinary to its byte[] content, and DateTimeBase to
        // the date, calendar, SQL or millisecond type asked for; anything else comes back
        // unchanged.
        if (cls == ((byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass) && result instanceof EncodedBinary)
        {
            result = ((EncodedBinary)result).getContent();
        }
        else if (result instanceof DateTimeBase)
        {
            if (cls == ((dateClass == null) ? (dateClass = classForName("java.util.Date")) : dateClass))
            {
                result = ((DateTimeBase)result).getUtilDate();
            }
            else if (cls == ((gregorianCalendarClass == null) ? (gregorianCalendarClass = classForName("java.util.GregorianCalendar")) : gregorianCalendarClass) ||
                     cls == ((calendarClass == null) ? (calendarClass = classForName("java.util.Calendar")) : calendarClass))

            {
                // Both Calendar and GregorianCalendar targets take the same value from
                // getCalendar.
                result = ((DateTimeBase)result).getCalendar();
            }
            else if (cls == ((sqlDateClass == null) ? (sqlDateClass = classForName("java.sql.Date")) : sqlDateClass))
            {
                result = ((DateTimeBase)result).getSqlDate();
            }
            else if (cls == ((sqlTimeClass == null) ? (sqlTimeClass = classForName("java.sql.Time")) : sqlTimeClass))
            {
                result = ((DateTimeBase)result).getSqlTime();
            }
            else if (cls == ((sqlTimestampClass == null) ? (sqlTimestampClass = classForName("java.sql.Timestamp")) : sqlTimestampClass))
            {
                result = ((DateTimeBase)result).getSqlTimestamp();
            }
            else if (cls == Long.TYPE || cls == ((longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass))
            {
                // Both a primitive long and a Long target get the milliseconds from getTimeMillis
                // boxed as a Long.
                result = new Long(((DateTimeBase)result).getTimeMillis());
            }
        }

        return result;
    }

    /**
     * Each cached Class stays null until the first comparison that needs it loads it through
     * classForName.
     */
    static Class stringClass;
    static Class byteArrayClass;
    static Class dateClass;
    static Class gregorianCalendarClass;
    static Class calendarClass;
    static Class sqlDateClass;
    static Class sqlTimeClass;
    static Class sqlTimestampClass;
    static Class longClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
     * lookups can sit inside plain expressions.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
