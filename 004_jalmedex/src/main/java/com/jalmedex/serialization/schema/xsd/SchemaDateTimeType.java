/*
 * Implements the built-in XML Schema dateTime simple type, bound to a DateTime class loaded by
 * name. It also supplies a bounds constraint whose bound values are Calendar objects. The
 * constraint converts bound text through the outer type's simple Java type, so both parts share
 * one converter. It compares parsed values by their instant in milliseconds. Class lookups are
 * cached lazily in the static fields.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.Calendar;
import java.util.Map;

import javax.xml.namespace.QName;

public class SchemaDateTimeType extends BuiltinSchemaSimpleType
{
    // Constructors

    public SchemaDateTimeType(SchemaRegistry registry, Map options)
        throws SchemaException, TypesException, SerializationException
    {
        // The DateTime class is looked up by name on first use and stored in the static field;
        // later calls reuse the cached class.
        this(registry, SchemaConstants.TYPE_DATETIME, dateTimeClass == null ? (dateTimeClass = classForName("com.jalmedex.xml.schema.types.DateTime")) : dateTimeClass, options);
    }

    /**
     * Subclasses can call this constructor to bind a different XML type and Java class while
     * keeping the dateTime bounds handling.
     */
    protected SchemaDateTimeType(SchemaRegistry registry, QName xmlType, Class simpleTypeClass,
                                 Map options)
        throws SchemaException, TypesException, SerializationException
    {
        super(registry, xmlType, simpleTypeClass, options);
    }

    public BoundsConstraint createBoundsConstraint()
        throws SchemaException
    {
        // Each constraint starts with both the minimum and maximum bound null.
        return new CalendarBoundsConstraint(getXmlType(), null, null);
    }

    // Inner classes

    class CalendarBoundsConstraint
        extends NumberBoundsConstraint
    {
        public CalendarBoundsConstraint(QName type, Calendar minValue, Calendar maxValue)
        {
            super(type, minValue, maxValue);
        }

        public Class getParsedClass()
        {
            // This uses the same lazy caching of the class as the dateTime lookup in the
            // constructor.
            return calendarClass == null ? (calendarClass = classForName("java.util.Calendar")) : calendarClass;
        }

        public Object stepParseValue(String value)
            throws SchemaException
        {
            try
            {
                // The outer type's converter is asked for a Calendar result, and the cast relies
                // on it returning one.
                Calendar cal = (Calendar) SchemaDateTimeType.this.getSimpleJavaType().
                    fromString(value, calendarClass == null ? (calendarClass = classForName("java.util.Calendar")) : calendarClass);
                return cal;
            }
            catch (TypesException ex)
            {
                // The TypesException is replaced by a SchemaException that names the type and the
                // rejected text; the original exception is not attached as its cause.
                throw new SchemaException("invalid value for " + getType() + ": " + value);
            }
        }

        public boolean lessThan(Object lbo, Object rbo)
        {
            // The comparison uses epoch milliseconds, so the zone is ignored. For example, 10:00Z
            // and 11:00+01:00 are the same instant, so neither is less than the other.
            return ((Calendar) lbo).getTime().getTime() < ((Calendar) rbo).getTime().getTime();
        }

        public boolean lessThanOrEqual(Object lbo, Object rbo)
        {
            return ((Calendar) lbo).getTime().getTime() <= ((Calendar) rbo).getTime().getTime();
        }
    }

    // Fields

    static Class dateTimeClass, calendarClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class is rethrown as NoClassDefFoundError, which is an Error, so the
            // callers above need no throws clause for it.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
