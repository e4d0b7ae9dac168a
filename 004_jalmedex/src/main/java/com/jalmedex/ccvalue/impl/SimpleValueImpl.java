package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.SimpleValue;

/**
 * A simple value: its representation is a single object, usually the text
 * of an element or a java value such as a String or a number.
 */
public class SimpleValueImpl
  extends CCValueImpl
  implements SimpleValue
{
  private Object representation;

  public SimpleValueImpl()
  {
    super();
  }

  SimpleValueImpl(String name)
  {
    super(name);
  }

  public void setRepresentation(Object value)
  {
    checkModifiable();
    this.representation = value;
    // a new representation invalidates the converted instance
    representationChanged();
  }

  public Object getRepresentation()
  {
    return this.representation;
  }

  public Class getRepresentationType()
  {
    return this.representation == null ?
      null :
      this.representation.getClass();
  }

  public boolean isNull()
  {
    return this.representation == null;
  }

  public int getTypeIndex()
  {
    // type index for simple values
    return 0;
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("SimpleValue[").append("super=").append(super.toString())
      .append(",representation=").append(this.representation)
      .append("]");
    return result.toString();
  }
}
