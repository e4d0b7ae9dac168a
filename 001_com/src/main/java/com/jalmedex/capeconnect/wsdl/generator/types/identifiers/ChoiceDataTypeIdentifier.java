/*
 * Maps a class to a ChoiceDataType when it is assignable to the generated Choice class, and
 * returns null otherwise so that other identifiers can try.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ChoiceDataType;

public class ChoiceDataTypeIdentifier implements DataTypeIdentifier {
   
   static Class choiceClass;
   
   public DataType mapType(String schemaName, DataTypeFactory factory, Class cls) {
      DataType result = null;
      
      // The Choice class is loaded once and cached in a static field. A missing class raises
      // NoClassDefFoundError, and a subclass or implementation of Choice matches.
      if ((choiceClass == null ? (choiceClass = loadClass("com.jalmedex.serialization.generated.Choice")) : choiceClass).isAssignableFrom(cls)) {
         // Creates a nillable type with no super type, no component type and no element
         // declaration.
         result = new ChoiceDataType(factory, schemaName, cls, null, true, false, null);
      }
      
      return result;
   }
   
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch(ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
}
