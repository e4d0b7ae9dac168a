/*
 * Maps any class assignable to the Choice type to a nillable ChoiceDataType in the factory's
 * namespace. Other classes get null, so another identifier can try them.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generate.types.impl.ChoiceDataType;

public class ChoiceDataTypeIdentifier implements DataTypeIdentifier {
  /**
   * Loaded on the first mapType call and then reused.
   */
  static Class choiceClass;


  public DataType mapType(String schemaName, DataTypeFactory fact, Class cl) {
    DataType result = null;
    if (choiceClass == null) {
      choiceClass = loadClass("com.jalmedex.xml.schema.types.Choice");
    }

    // The new type has no explicit supertype or component type, so both fall back to factory
    // lookups by Java class.
    if (choiceClass.isAssignableFrom(cl)) {
      result = new ChoiceDataType(fact.getTargetNamespace(), schemaName, cl, null, true, null);
    }

    return result;
  }


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as an Error, so mapType needs no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
