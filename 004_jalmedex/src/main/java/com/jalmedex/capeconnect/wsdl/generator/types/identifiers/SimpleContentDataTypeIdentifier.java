/*
 * Maps a class to a SimpleContentDataType when it has a public getContent method with no
 * parameters and a public setContent method whose single parameter is exactly getContent's return
 * type. mapType relies on isSimpleContent for that check and returns null for any other class.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.SimpleContentDataType;

import java.lang.reflect.Method;

public class SimpleContentDataTypeIdentifier
    implements DataTypeIdentifier
{

    private static final String GET_CONTENT = "getContent";
    private static final String SET_CONTENT = "setContent";

    /**
     * @see com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier#mapType(java.lang.String, com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory, java.lang.Class)
     */
    public DataType mapType(String schemaName, DataTypeFactory factory, Class cls)
    {
        DataType result = null;

        // map type only if it has both getContent and setContent methods
        if (isSimpleContent(cls))
        {
            result = new SimpleContentDataType(factory.getTargetNamespace(), schemaName, cls, null, true, false, null);
        }

        return result;
    }

    private boolean isSimpleContent(Class cls)
    {
        try
        {
            // Class.getMethod treats a null parameter-type array as no parameters, and it finds
            // only public methods, including inherited ones.
            Method getcontent = cls.getMethod(GET_CONTENT, null);
            Class content = getcontent.getReturnType();
            // The setter must take exactly the getter's return type. For example, getContent
            // returning String requires setContent(String); a setContent(Object) would not match.
            cls.getMethod(SET_CONTENT, new Class[] { content });
            return true;
        } catch (NoSuchMethodException exc)
         {
        }
        return false;
    }

}
