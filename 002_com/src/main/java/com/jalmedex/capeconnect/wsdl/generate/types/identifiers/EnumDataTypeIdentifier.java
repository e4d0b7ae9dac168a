/*
 * Maps any class assignable to the Enum type to an EnumDataType in the factory's namespace. Any
 * other class gets null.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.impl.EnumDataType;

public class EnumDataTypeIdentifier extends AbstractDataTypeIdentifier {
  static Class enumClass;

  public DataType mapType(String schemaName, DataTypeFactory fact, Class cl) {
    DataType result = null;
    if (enumClass == null) {
      // Resolved once on the first call; later calls reuse the cached class.
      enumClass = loadClass("com.jalmedex.xml.schema.types.Enum");
    }

    if (enumClass.isAssignableFrom(cl)) {
      result = new EnumDataType(fact.getTargetNamespace(), schemaName, cl, null);


    }

    return result;
  }


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Class.forName failures become NoClassDefFoundError, so callers see an Error rather than a
      // checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
