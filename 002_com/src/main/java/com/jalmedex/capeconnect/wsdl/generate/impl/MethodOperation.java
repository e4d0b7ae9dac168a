/*
 * Adapts a reflected Method to the Operation interface. The constructor does all the work once. It
 * maps the return type and each parameter type to a DataType through the factory and names every
 * argument, so the getters only read stored results. Equality and hashing depend only on the
 * Method and the factory.
 */
package com.jalmedex.capeconnect.wsdl.generate.impl;

import com.jalmedex.capeconnect.wsdl.generate.Operation;
import com.jalmedex.capeconnect.wsdl.generate.OperationArgument;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;

import java.lang.reflect.Method;

/**
 * Implementation of <code>Operation</code> that wraps a java.lang.reflect.Method.
 */
public class MethodOperation implements Operation {
  final Method method;
  final DataTypeFactory dataFactory;
  final OperationArgument[] arguments;
  final DataType returnType;

  public MethodOperation(DataTypeFactory factory, String className, Method method, ArgumentRetriever argRetriever) {
    dataFactory = factory;
    this.method = method;
    this.returnType = factory.getTypeByClass(method.getReturnType());

    Class[] parameters = method.getParameterTypes();
    arguments = new OperationArgument[parameters.length];

    // Arguments keep the method's parameter order, so slot i here is what getArgument(i) later
    // returns; a method with no parameters gives an empty array.
    for (int i = 0; i < parameters.length; i++) {
      DataType type = dataFactory.getTypeByClass(parameters[i]);

      // fall back to a positional name if no retriever is set or it fails
      String name;
      try {
        if (argRetriever == null) {
          name = new StringBuffer().append("arg").append(i).toString();
        } else {
          name = argRetriever.getArgumentName(className, method, i);
        }
      } catch (Exception e) {
        name = new StringBuffer().append("arg").append(i).toString();
      }

      // This constructor gives every argument direction 0.
      arguments[i] = new OperationArgumentImpl(name, 0, type);
    }
  }

  public String getName() {
    return method.getName();
  }

  public DataType getReturnType() {
    return returnType;
  }

  public int getArgumentCount() {
    return arguments.length;
  }

  public OperationArgument getArgument(int index) {
    return arguments[index];
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof MethodOperation)) {
      return false;
    } else {
      MethodOperation other = (MethodOperation) obj;
      // Both fields are compared by reference rather than with equals, so two operations match
      // only when they share the same Method object and the same factory instance.
      return method == other.method && dataFactory == other.dataFactory;
    }
  }

  public int hashCode() {
    // Sums the two hash codes and treats a null field as 0, which keeps the result consistent with
    // equals.
    return (method == null ? 0 : method.hashCode()) + (dataFactory == null ? 0 : dataFactory.hashCode());
  }
}
