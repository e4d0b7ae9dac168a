package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import com.jalmedex.capeconnect.call.corba.ApplicationStubFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.corbastubs.api.CorbaStubBase;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.soap.encoding.CCSoapConstants;
import com.jalmedex.utils.exception.NestingException;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.omg.CORBA.TCKind;

/**
 * handler for CORBA enums
 */
public class CorbaEnumHelper implements CCValueHelper
{
    /**
     * Converts between a CORBA enum instance and its label as a SimpleValue string. The label is
     * the name of a static constant field, and the int-valued constant carries the same name
     * prefixed with an underscore.
     */
    private static final String MODULE = "capeconnect.ccvalue.corba.helpers.CorbaEnumHelper";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static final Logger logger = LogControl.getLogger(MODULE);

    private static final String VALUE_NAME = "value";

    private static final SchemaTypeRegistry schemaTypeRegistry = SchemaTypeRegistry.getInstance();

    public CorbaEnumHelper()
    {
    }

    /**
     * Turns a CCValue into an instance of a Java class
     *
     * @param cls  The base Java class that the instance should be assignable to.
     * @param ccvalue  The CCValue to be turned into the instance.
     * @return  The instance created.
     * @exception CCValueException  Thrown if this helper cannot make the conversion.
     */
    public Object toInstanceValue(Class cls, CCValue ccvalue)
        throws CCValueException
    {
        // With a null class the representation is returned unconverted, and no enum check is made.
        Object result = null;

        // check for a stub to see if this is a CORBA enum 
        if (cls == null)
        {
            // can't do anything with no clue about type/etc, just pass back
            result = ccvalue.getRepresentation();
        }
        else
        {
            try
            {
                CorbaStubFactory stubFactory = (ApplicationStubFactory.getInstance()).getFactory();
                if (stubFactory == null)
                    throw new CCValueException("no corba stub factory exists for this request");
                // The stub's TypeCode must be tk_enum, so other CORBA kinds are rejected before
                // any field lookup. The type index 0 check that follows guards the String cast
                // further down.
                CorbaStubHelper helper = stubFactory.getHelper(cls.getName());

                // is this really a holder/helper for TCKind enum?     
                if (((CorbaStubBase)helper).getCorbaType().kind().value() != TCKind._tk_enum)
                    throw new CCValueException("can only convert to CORBA enum classes");

                // representation is simply a string
                if (ccvalue.getTypeIndex() != 0)
                {
                    throw new CCValueException("representation should be SimpleValue");
                }

            }
            catch(CorbaStubException cse)
            {
                logger.debug("CorbaStubException creating enum: " + 
                             ((NestingException)cse).getNestedException().toString());
                // A CCValueException thrown inside this try is not caught here and propagates
                // unchanged.
                throw new CCValueException
                    (((NestingException)cse).getNestedException().toString());
            }    

            String stringValue = (String) ccvalue.getRepresentation();
    
            try
            {
                // get the field for what the string value represents
                Field valueField = cls.getDeclaredField(stringValue);
                if (!Modifier.isStatic(valueField.getModifiers()) || valueField.getType() != cls)
                {
                    throw new CCValueException("not an enum label : " + stringValue);
                }
                // The label must name a static field of type cls declared by cls itself, which is
                // read with a null target. For example, label "RED" returns the constant RED. An
                // unknown label fails with NoSuchFieldException, which is rethrown as a
                // CCValueException.
                result = valueField.get(null);
            }
            catch (NoSuchFieldException nsfe)
            {
                logger.debug("No such field : " + nsfe.toString());
                throw new CCValueException(nsfe.toString());
            }
            catch (IllegalAccessException iae)
            {
                logger.debug("IllegalAccessException : " +
                             iae.toString());
                throw new CCValueException(iae.toString());
            }
        }
        return result;
    }

    /**
     * Turns an instance of a Java class into a CCValue
     *
     * @param instance  The instance to be turned into a CCValue.
     * @return  The CCValue created.
     * @exception CCValueException  Thrown if this helper cannot make the conversion.
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException
    {
        SimpleValue sv = null;

        if (instance == null)
        {
                return provider.getNullValue();
        }
        
        String instanceClassName = instance.getClass().getName();
    
        try
        {
            CorbaStubFactory stubFactory = (ApplicationStubFactory.getInstance()).getFactory();

            if (stubFactory == null)
                throw new CCValueException("no corba stub factory exists for this request");
            CorbaStubHelper helper = stubFactory.getHelper(instance.getClass().getName());

            // is this really a holder/helper for TCKind enum?
            if (((CorbaStubBase)helper).getCorbaType().kind().value() != TCKind._tk_enum)
                throw new CCValueException("can only represent CORBA enum classes");

        }
        catch(CorbaStubException cse)
        {
            logger.debug("CorbaStubException creating enum representation: " + 
                         ((Throwable)cse).toString());
            throw new CCValueException(((Throwable)cse).toString());
        }

        sv = (SimpleValue) createCCValue(instance, provider);

        // setup the type information
        String appNamespace = CCSoapConstants.getSchemaNamespace();
        String pseudoTypeName = schemaTypeRegistry.getSchemaType(appNamespace, instanceClassName);

        if (DEBUG.isActive())
        {
            logger.debug("appNamespace : " + appNamespace);
            logger.debug("adding pseudoType: " + pseudoTypeName + " for " + instanceClassName);
        }

        sv.setJavaTypeName(instanceClassName);

        return sv;
    }

    /**
     * Calls value() for the instance's int, then maps that int back to a label through the
     * underscore-prefixed constants.
     */
    private static CCValue createCCValue(Object enumInstance, CCValueProvider provider)
        throws CCValueException
    {
        Class enumClass = enumInstance.getClass();
       
        // method to get the value of the instance
        Class[] valueArgs = new Class[0];
        Object[] valueArgsValue = new Object[0];
        int enumValue = 0;

        try
        {
            // get the int value of the instance
            Method m = enumClass.getMethod(VALUE_NAME, valueArgs);
            // Method.invoke boxes an int return value as an Integer. A value() method with any
            // other return type fails this cast with ClassCastException, not CCValueException.
            enumValue = ((Integer) m.invoke(enumInstance, valueArgsValue)).intValue();
        }
        catch (InvocationTargetException ite)
        {
            logger.debug("No such method : " + ite.toString());
            throw new CCValueException(ite.toString());
        }
        catch (NoSuchMethodException nsme)
        {
            logger.debug("No such method : " + nsme.toString());
            throw new CCValueException(nsme.toString());
        }
        catch (IllegalAccessException iae)
        {
            logger.debug("IllegalAccessException : " +
                         iae.toString());
            throw new CCValueException(iae.toString());
        }

        // get the field name representing the int value
        String valueString = getEnumValueString(enumInstance, enumClass, enumValue);
        if (valueString == null)
        {
            throw new CCValueException("cannot create representation CORBA enum classes");
        }

        return CCValueFactory.getSimpleValue(null, valueString, provider);
    }

    /**
     * Scans static final fields whose names start with '_' for one whose int equals enumValue. For
     * example, _RED = 0 matches enumValue 0 and yields "RED". The first match in getDeclaredFields
     * order wins, and the result is null when nothing matches.
     */
    private static String getEnumValueString(Object enumInstance, Class enumClass, int enumValue)
        throws CCValueException
    {
        String result = null;

        Field[] fields = enumClass.getDeclaredFields();
        if (fields != null)
        {
            Field field = null;
            int size = fields.length;
            // for each field
            for (int i=0; i<size; i++)
            {
                field = fields[i];

                if (Modifier.isFinal(field.getModifiers()) &&
                    Modifier.isStatic(field.getModifiers()))
                {
                    // make it accessible
                    field.setAccessible(true);
                    
                    String fieldName = field.getName();
                    // convention is to start field for 
                    // being used in case statement with underscore
                    if (fieldName.charAt(0) == '_')
                    {
                        // get the value of this field for this instance
                        int fieldValue = 0;
                        try
                        {
                            // The instance argument is ignored for static fields. A static final
                            // '_' field that is not an int fails this cast with
                            // ClassCastException.
                            fieldValue = ((Integer) field.get(enumInstance)).intValue();
                        }
                        catch (IllegalAccessException iae)
                        {
                            logger.debug("IllegalAccessException : " + 
                                         iae.toString());
                            throw new CCValueException(iae.toString());
                        }

                        if (fieldValue == enumValue)
                        {
                            result = fieldName;
                            break;
                        }
                    }
                }
            }
        }

        // no matching field: let the caller report it
        if (result == null)
        {
            return null;
        }

        // strip off the underscore before returning
        // these are by convention always valid identifiers

        return result.substring(1);
    }

}
