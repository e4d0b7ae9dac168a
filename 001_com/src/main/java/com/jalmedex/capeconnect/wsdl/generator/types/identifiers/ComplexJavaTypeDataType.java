/*
 * Builds a class data type for a generated wrapper, reading its fields lazily from the complex
 * Java type held by the wrapper's first field. Both field caches start as the shared NO_FIELDS
 * array, and each getter compares against it by identity. On the first call a getter computes its
 * result and stores it through the superclass setters. getFields resolves the superclass through
 * the factory and joins that type's fields with the declared fields.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataTypeField;
import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.GeneratedCodeJavaType;
import com.jalmedex.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DataType implementation backed by a {@link GeneratedCodeJavaType}.
 * <p>
 * This class uses the {@link ComplexJavaType ComplexJavaType} 
 * instance to glean properties about the generated wrapper.
 *
 */
class ComplexJavaTypeDataType extends ClassDataType {

   /**
    * Marks a field array as not yet computed. Because the getters test identity with this
    * instance, a result that is still this array is computed again on the next call.
    */
   private static final DataTypeField[] NO_FIELDS = new DataTypeField[0];
   
   private final DataTypeFactory factory;
   private final GeneratedCodeJavaType javaType;
   
   public ComplexJavaTypeDataType(DataTypeFactory factory, String schemaName, GeneratedCodeJavaType javaType) {
      super(factory.getTargetNamespace(), schemaName, javaType.getJavaClass(), false);
      this.factory = factory;
      this.javaType = javaType;
      
      // Both caches start as the marker so that the first getter call builds them.
      super.setDeclaredFields(NO_FIELDS);
      super.setFields(NO_FIELDS);
   }
   
   public ComplexJavaType getComplexJavaType() {
      return this.javaType;
   }
   
   public DataTypeField[] getFields() {
      DataTypeField [] result = super.getFields();
      if (result != NO_FIELDS) return result;

      // With no superclass, or with Object as the superclass, result stays NO_FIELDS and only the
      // declared fields are joined in.
      Class superClass = getJavaType().getSuperclass();
      if (superClass != null && superClass != Object.class) {
         // The factory resolves the superclass type, whose own getFields may walk further up the
         // class chain.
         DataType superType = factory.getTypeByClass(superClass);
         result = superType.getFields();
      }
      
      result = (DataTypeField []) ArrayUtils.concatArrays(result, getDeclaredFields());
      super.setFields(result);

      return result;
   }
   
   public DataTypeField[] getDeclaredFields() {
      
      DataTypeField [] result = super.getDeclaredFields();
      if (result != NO_FIELDS) return result;
   
      try {

         // Fields are read from the complex type of the wrapper's first field, not from the
         // wrapper class itself.
         ComplexJavaType type = (ComplexJavaType)javaType.getFields()[0].getJavaType();
         JavaField[] javaFields = type.getFields();
    
         List list = new ArrayList(javaFields.length);
         Class javaClass = type.getJavaClass();
      
         for(int i=0; i<javaFields.length; i++) {
            JavaField current = javaFields[i];
            Class declaringClass = current.getDeclaringClass();
            // Inherited fields are skipped here because getFields adds them from the superclass
            // type.
            if (declaringClass != javaClass) continue;
            
            Class fieldClass = current.getFieldClass();
            // A field whose class is the type's own class maps to this instance, so the factory is
            // not asked for the class being described.
            DataType fieldType = (fieldClass == javaClass ? this : factory.getTypeByClass(fieldClass));
   
            list.add(new ClassDataTypeField(current.getName(), fieldType));
            result = (ClassDataTypeField []) list.toArray(new ClassDataTypeField[list.size()]);
         }
      
      } catch(TypesException te) {
         // Nothing is cached, so a later call tries again.
         throw new RuntimeException("Unable to read fields of " + javaType.getJavaClass().getName(), te);
      }

      // If no field matched, result is still NO_FIELDS, so the next call scans the fields again.
      super.setDeclaredFields(result);
      return result;
   }
}
