/*
 * A JavaBean data type whose only change is reporting itself as a choice type. Both constructors
 * pass their arguments unchanged to JavaBeanDataType.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.javabean.JavaBeanDataType;

public class ChoiceDataType extends JavaBeanDataType {
   
   public ChoiceDataType(DataTypeFactory factory, String schemaName, Class cls, boolean hasDeclaration) {
      super(factory, schemaName, cls, hasDeclaration);
   }
   
   public ChoiceDataType(DataTypeFactory factory, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration, DataType componentType) {
      
      super(factory, schemaName, cls, superType, nillable, hasDeclaration, componentType);
   }
   
   /**
    * This override is the only behavior that separates it from JavaBeanDataType.
    */
   public boolean isChoice() {
      return true;
   }
}
