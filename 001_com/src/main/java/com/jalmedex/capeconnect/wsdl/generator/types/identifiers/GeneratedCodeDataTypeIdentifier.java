/*
 * Recognises classes that implement the generated delegating type. It asks a new JavaTypeFactory
 * for their Java type and wraps that in a ComplexJavaTypeDataType under the given schema name.
 * Unrelated classes, and classes whose Java type cannot be read, give null.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.GeneratedCodeJavaType;

public class GeneratedCodeDataTypeIdentifier implements DataTypeIdentifier {
   
   public DataType mapType(String schemaName, DataTypeFactory factory, Class cls) {
      if (!com.jalmedex.serialization.generated.GeneratedDelegatingType.class.isAssignableFrom(cls)) return null;
      
      DataType result = null;
      JavaTypeFactory javaTypeFactory = JavaTypeFactory.newInstance();
      try {
         // The cast relies on the factory returning a GeneratedCodeJavaType for delegating
         // classes.
         GeneratedCodeJavaType javaType = (GeneratedCodeJavaType)javaTypeFactory.getJavaType(cls);
         result = new ComplexJavaTypeDataType(factory, schemaName, javaType);
      } catch(TypesException te) {
         // no data type for this class
      }
      
      return result;
   }
}
