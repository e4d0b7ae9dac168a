/*
 * Converts schema-typed values through their string form, using formatters and parsers looked up
 * in the SchemaTypeRegistry singleton. Serialising formats the object to a string and records its
 * original class as the CCValue's Java type. Deserialising first turns the stored representation
 * into a string and parses it with the parser registered for the target class. It then adapts
 * schema results such as encoded binary or date-time values to the requested Java class.
 */
package com.jalmedex.ccvalue.corehelpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.DateTimeBase;
import com.jalmedex.xml.schema.types.EncodedBinary;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

public class SchemaTypeHelper implements CCValueHelper {
    
    public SchemaTypeHelper() {
    }
    
    public Object toInstanceValue(Class targetClass, CCValue inval)
                                                    throws CCValueException {
        Object result = null;
        SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();
        // The representation must be non-null, since its class is read directly.
        Object ccvalueRep = inval.getRepresentation();
        String stringRep = null;
        // A non-String representation is rendered with its registered formatter, or with
        // toString() when none exists, so every target is parsed from text.
        if (ccvalueRep.getClass() == String.class) {
            stringRep = (String) ccvalueRep;
        }
        else {
            SimpleJavaType instanceParser =
                    registry.getSimpleFormatter(ccvalueRep.getClass());
            if (instanceParser == null) {
                stringRep = ccvalueRep.toString();
            }
            else {
                try {
                    stringRep = instanceParser.asString(ccvalueRep);
                }
                catch (TypesException typeProb) {
                    throw new CCValueException("failed to convert " +
                            ccvalueRep.getClass().getName() + " to String", 
                            typeProb);
                }
            }
        }
            
        SimpleJavaType parser = registry.getSimpleParser(targetClass);
        if (parser == null) {
            throw new CCValueException("cannot convert value of type String " +
                    "to value of type " + targetClass.getName());
        }
        
        try {
            // Any parser exception is rewrapped with the input text and only the cause's message.
            result = parser.fromString(stringRep, targetClass);
        }
        catch (Exception problem) {
            throw new CCValueException("failed to parse value " + stringRep + 
                    ": " + problem.getMessage());
        }
        
        // A parsed result that does not fit the target, such as a DateTimeBase requested as
        // java.util.Date, goes through convertType; one it cannot adapt is returned unchanged.
        if ((result != null) && 
                (! targetClass.isAssignableFrom(result.getClass()))) {
            result = convertType(targetClass, result);
        }
        
        return result;
    }
    
    public CCValue toRepresentation(Object inval, CCValueProvider provider) 
                                                    throws CCValueException {
        SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();
        SimpleJavaType parser = registry.getSimpleFormatter(inval.getClass());
        if (parser == null) {
            throw new CCValueException("failed to find helper for schema " +
                    "type: " + inval.getClass().getName());
        }
        String value;
        try {
            value = parser.asString(inval);
        }
        catch (TypesException convertProb) {
            throw new CCValueException("failed to convert value of type " +
                    inval.getClass().getName() + " to string", convertProb);
        }
        // The Java type is set afterwards so the string-valued CCValue still records which class
        // produced it.
        CCValue result = CCValueFactory.getCCValue((Object) value, provider);
        result.setJavaType(inval.getClass());
        return result;
    }
    
    /**
     * Handles only EncodedBinary to byte[], and DateTimeBase to Date, Calendar, GregorianCalendar,
     * the three java.sql types, long or Long; every other pairing returns fromValue unchanged.
     * Calendar and GregorianCalendar both receive the same getCalendar() value.
     */
    protected Object convertType(Class targetClass, Object fromValue) {
        Object result = fromValue;
        if ((targetClass == byte[].class) &&
                (fromValue instanceof EncodedBinary)) {
            result = ((EncodedBinary) fromValue).getContent();
        }
        else if (fromValue instanceof DateTimeBase) {
            if (targetClass == java.util.Date.class) {
                result = ((DateTimeBase) fromValue).getUtilDate();
            }
            else if ((targetClass == java.util.GregorianCalendar.class) || 
                     (targetClass == java.util.Calendar.class)) {
                result = ((DateTimeBase) fromValue).getCalendar();
            }
            else if (targetClass == java.sql.Date.class) {
                result = ((DateTimeBase) fromValue).getSqlDate();
            }
            else if (targetClass == java.sql.Time.class) {
                result = ((DateTimeBase) fromValue).getSqlTime();
            }
            else if (targetClass == java.sql.Timestamp.class) {
                result = ((DateTimeBase) fromValue).getSqlTimestamp();
            }
            else if ((targetClass == long.class) || (targetClass == Long.class)) {
                // Both long.class and Long.class receive the getTimeMillis() value boxed as a
                // Long.
                result = new Long(((DateTimeBase) fromValue).getTimeMillis());
            }
        }
        return result;
    }
}
