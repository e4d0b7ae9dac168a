/*
 * Immutable holder for one operation argument: the name, the direction code and the DataType are
 * fixed in the constructor and returned unchanged by the getters.
 */
package com.jalmedex.capeconnect.wsdl.generate.impl;

import com.jalmedex.capeconnect.wsdl.generate.OperationArgument;
import com.jalmedex.capeconnect.wsdl.generate.types.DataType;

public class OperationArgumentImpl implements OperationArgument {
  final String name;
  final int direction;
  final DataType type;

  public OperationArgumentImpl(String name, int direction, DataType type) {
    this.name = name;
    this.direction = direction;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public int getDirection() {
    return direction;
  }

  public DataType getType() {
    return type;
  }
}
