/*
 * Returns a ChoiceDataType under the given schema name for any class assignable to the generated
 * Choice type, and null for every other class.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ChoiceDataType;

public class ChoiceDataTypeIdentifier implements DataTypeIdentifier {
   
   public DataType mapType(String schemaName, DataTypeFactory factory, Class cls) {
      DataType result = null;
      
      if (com.jalmedex.serialization.generated.Choice.class.isAssignableFrom(cls)) {
         result = new ChoiceDataType(factory, schemaName, cls, null, true, false, null);
      }
      
      // Null means the class is not a choice type.
      return result;
   }
}
