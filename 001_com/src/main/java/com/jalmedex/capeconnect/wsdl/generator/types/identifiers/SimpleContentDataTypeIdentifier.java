/*
 * Treats a class as simple content when it has a public no-argument getContent and a public
 * setContent taking exactly getContent's return type. Such classes are mapped to a
 * SimpleContentDataType, and other classes yield null.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.SimpleContentDataType;

import java.lang.reflect.Method;

/**
 * DataTypeIdentifier implementation to process SimpleContent objects.
 */
public class SimpleContentDataTypeIdentifier implements DataTypeIdentifier {
   
   private static final String GET_CONTENT = "getContent";
   private static final String SET_CONTENT = "setContent";
   
   public DataType mapType(String schemaName, DataTypeFactory factory, Class cls) {
      
      DataType result = null;
      
      if (this.isSimpleContent(cls)) {
         result = new SimpleContentDataType(factory.getTargetNamespace(), schemaName, cls, null, true, false, null);
      }
      
      return result;
   }
   
   private boolean isSimpleContent(Class cls) {
      try {         
         // A null parameter array means the no-argument overload.
         Method getcontent = cls.getMethod(GET_CONTENT, (Class[]) null);
         Class content = getcontent.getReturnType();                 
         // The parameter must match exactly. For example, String getContent() requires
         // setContent(String), so a setContent(Object) is not found and the class is rejected.
         cls.getMethod(SET_CONTENT, new Class[]{content});

         return true;
      } 
      
      catch (NoSuchMethodException exc) {
         return false;
      }
   }
}
