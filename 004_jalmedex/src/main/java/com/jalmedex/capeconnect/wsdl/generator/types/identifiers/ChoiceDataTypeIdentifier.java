/*
 * Maps a Java class to a ChoiceDataType in the factory's target namespace when the class is
 * assignable to the generated Choice base class; otherwise it returns null.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ChoiceDataType;

/**
 * ChoiceDataTypeIdentifier identifies Java classes which represent
 * <choice/> elements, i.e. classes assignable to
 * com.jalmedex.serialization.generated.Choice.
 */

public class ChoiceDataTypeIdentifier implements DataTypeIdentifier {

    static Class choiceClass;

    public DataType mapType(String schemaName, DataTypeFactory factory, Class clazz) {
        DataType result = null;

        // The Choice class is looked up once and cached in the static field, which all instances
        // share. The lookup happens on the first mapType call, not when the class loads.
        Class targetClass =
            (choiceClass != null) ? choiceClass :(choiceClass = classForName("com.jalmedex.serialization.generated.Choice"));
        
        if (targetClass.isAssignableFrom(clazz)) {
            result =
                 new ChoiceDataType(
                    factory.getTargetNamespace(),
                    schemaName,
                    clazz,
                    null,
                    true,
                    false,
                    null);
        }

        return result;
    }


    static Class classForName(String s) { 
        try { 
            return Class.forName(s);
        } catch (ClassNotFoundException e) { 
            // A missing class is rethrown as an Error, so mapType needs no checked exception in
            // its signature.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
