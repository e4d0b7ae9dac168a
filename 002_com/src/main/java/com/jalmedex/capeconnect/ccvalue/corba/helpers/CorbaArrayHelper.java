/*
 * Converts an ArrayValue into a Java array for a CORBA array or sequence type. toInstanceValue
 * first checks that the target class is a CORBA helper class and that the value is an array. It
 * then resolves the element's schema type to a Java type name through SchemaTypeRegistry and turns
 * that name into a JVM array class name with getArrayName. Finally it loads that class and hands
 * it to DefaultArrayHelper for the conversion.
 */
package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.corehelpers.DefaultArrayHelper;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CorbaArrayHelper extends DefaultArrayHelper
{
    public static final String MODULE = "common.ccvalue.corba.helpers.CorbaArrayHelper";
    public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Maps each of the eight Java primitive type names to the JVM descriptor name of its
     * one-dimensional array class, since Class.forName cannot load a primitive array from a plain
     * type name.
     */
    private static final Map primitiveArrayNames;
    static
    {
        Map _tempMap = new HashMap(10);
        _tempMap.put("byte",     "[B");
        _tempMap.put("boolean",  "[Z");
        _tempMap.put("char",     "[C");
        _tempMap.put("double",   "[D");
        _tempMap.put("float",    "[F");
        _tempMap.put("int",      "[I");
        _tempMap.put("long",     "[J");
        _tempMap.put("short",    "[S");
        
        primitiveArrayNames = Collections.unmodifiableMap(_tempMap);
    }

    private static final SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();

    public Object toInstanceValue (Class cls, CCValue ccvalue)
        throws CCValueException
    {
        // check for a helper class to see if this is a CORBA array
        if (!CorbaStubFactory.isHelper(cls))
        {
            throw new CCValueException("corba array for type with no helper class: " +
                cls);
        }
        else if (ccvalue.getTypeIndex() != 2)
        {
            throw new CCValueException("corba array helper for non-array value");
        }

		ArrayValue ccarray = (ArrayValue)ccvalue;

        String schemaName = ccarray.getPseudoComponentType();
        if (schemaName == null)
        {
            throw new CCValueException("can not get component schema type of ArrayValue: " + ccarray);
        }
        
        String componentTypeName = registry.getJavaType(schemaName);
        if (componentTypeName == null)
        {
            throw new CCValueException("can not get java type for schema type: " + schemaName);
        }
            
        Class componentType = null;
        try
        {
            // The class loaded here is the array class, not the element class: Java type "int"
            // gives "[I" and "java.lang.String" gives "[Ljava.lang.String;".
            componentType = Class.forName(getArrayName(componentTypeName));
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new CCValueException("can't create component type class: " + componentTypeName);
        }
            
        return super.toInstanceValue(componentType, ccvalue);
    }

    private String getArrayName(String componentName)
    {
        Object arrayName = primitiveArrayNames.get(componentName);
        if (arrayName == null)
        {
            // Any name missing from the primitive table is treated as a class name and wrapped in
            // the object-array descriptor form.
            arrayName = "[L" + componentName + ";";
        }
        return (String) arrayName;
    }
}
